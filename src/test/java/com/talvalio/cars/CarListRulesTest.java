package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvalio.common.task.CheckCarExistTask;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.common.task.LoadCarsViolationOutlineTask;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.ViolationOutlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;


/**
 * Rules: the local cars and outlines follow the gateway's records (handled violations, a car
 * removed elsewhere, a car whose data became incomplete), CheckCarExistTask asks the gateway on a
 * local miss, and a refused (expired) token leaves what the app has.
 */
@RunWith(RobolectricTestRunner.class)
public class CarListRulesTest extends GatewayTest {

    @Test
    public void carsAndOutlinesFollowTheGatewayAndARefusedTokenKeepsThem() throws Exception {
        String token = new AppHost(gateway).logIn("100001");
        assertTrue(loadCars());
        assertEquals(2, CarManager.getCars().size());
        loadOutlines();
        assertEquals("1", ViolationOutlineManager.getByCarId("200001").getWaitHandleCount());
        assertEquals("3", ViolationOutlineManager.getByCarId("200001").getTotalDegree());
        assertEquals("2", ViolationOutlineManager.getByCarId("200002").getWaitHandleCount());
        assertEquals("200", ViolationOutlineManager.getByCarId("200002").getTotalFine());

        // one of the second car's violations is handled at the traffic office
        gateway.state().violationsOf("京B67890").get(0).put("status", "1");
        loadOutlines();
        ViolationOutline second = ViolationOutlineManager.getByCarId("200002");
        assertEquals("1", second.getWaitHandleCount());
        assertEquals("100", second.getTotalFine());
        assertEquals("2", second.getTotalDegree());
        // and the other one: nothing waits, the left button is only a line of text
        gateway.state().violationsOf("京B67890").get(1).put("status", "1");
        loadOutlines();
        second = ViolationOutlineManager.getByCarId("200002");
        assertEquals("0", second.getWaitHandleCount());
        assertEquals("", second.getBtnLActionUrl());

        // the second car is removed on another phone: gone from the list, its outline with it
        gateway.state().cars.remove(gateway.state().car("200002"));
        assertTrue(loadCars());
        assertEquals(1, CarManager.getCars().size());
        loadOutlines();
        assertNull(ViolationOutlineManager.getByCarId("200002"));

        // the first car's data became incomplete: the gateway cannot tell, the last outline stays
        gateway.state().car("200001").put("isCorrect", "2");
        loadOutlines();
        assertEquals("1", ViolationOutlineManager.getByCarId("200001").getWaitHandleCount());
        gateway.state().car("200001").put("isCorrect", "1");

        // a car added on another phone is found by asking the gateway; an unknown one is not
        Map<String, Object> added = new LinkedHashMap<>(gateway.state().car("200001"));
        added.put("carId", "200009");
        added.put("carNumber", "京Q9W8E7");
        gateway.state().cars.add(added);
        Object[] found = checkExists("200009");
        assertEquals(true, found[0]);
        assertEquals("京Q9W8E7", ((Car) found[1]).getCarnumber());
        assertEquals(2, CarManager.getCars().size());
        assertEquals(false, checkExists("299999")[0]);

        // the token has expired: the list is refused and the app keeps its cars and outlines
        gateway.state().expireToken(token);
        assertFalse(loadCars());
        assertTrue(AppHost.waitFor(() -> "4001".equals(gateway.lastExchange("appgw.service.car.queryCarInfoList").code), 5));
        assertEquals(2, CarManager.getCars().size());
        loadOutlines();
        assertEquals("1", ViolationOutlineManager.getByCarId("200001").getWaitHandleCount());
    }

    private static boolean loadCars() throws Exception {
        return new LoadCarListTask().execute("").get(20, TimeUnit.SECONDS);
    }

    private static void loadOutlines() throws Exception {
        new LoadCarsViolationOutlineTask().execute("").get(20, TimeUnit.SECONDS);
        AppHost.idle();
    }

    private static Object[] checkExists(String carId) throws Exception {
        Object[] answer = new Object[2];
        new CheckCarExistTask(carId, (isExist, car) -> {
            answer[0] = isExist;
            answer[1] = car;
        }).execute();
        assertTrue(AppHost.waitFor(() -> answer[0] != null, 20));
        return answer;
    }
}
