package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarinor.applib.utils.DateUtil;
import com.talvalio.common.task.LoadCarListTask;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.manager.CarLimitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;


/**
 * Rules: each day's flag lands on its date (the gateway's seven days from today against the
 * app's date keys), a last letter counts as the rule says, a city without a rule limits no one, a
 * day-old result is asked again, and a refused query leaves the kept result alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CarLimitRulesTest extends GatewayTest {

    @Test
    public void eachDaysFlagLandsOnItsDateAndStaleOrRefusedResultsAreHandled() throws Exception {
        String token = new AppHost(gateway).logIn("100001");
        addCar("200005", "京Q12343");   // tail 3
        addCar("200006", "津C8H2QD");   // ends in a letter: counts as 0
        assertTrue(new LoadCarListTask().execute("").get(20, TimeUnit.SECONDS));

        // Tianjin: 3 and 8 on Mondays, 5 and 0 on Wednesdays
        Date today = new Date();
        String todayKey = DateUtil.format(today, DateUtil.FORMAT_SHORT);
        CarLimitResult tianjin = AppNetManager.getCityLimit("天津");
        assertEquals("天津", tianjin.cityName);
        assertEquals(4, tianjin.limitContent.size());
        CarLimitManager.resetCarLimts(tianjin, todayKey);
        Map<String, Map<String, String>> daily = CarLimitManager.getDaliyLimts(CarLimitManager.getLimtByCity("天津"));
        assertEquals(4, daily.size());
        for (int i = 0; i < 7; i++) {
            Date d = DateUtil.getDate(today, i);
            String key = DateUtil.format(d, DateUtil.FORMAT_SHORT);
            int weekday = weekday(d);
            String wednesday = weekday == Calendar.WEDNESDAY ? "1" : "0";
            assertEquals(key, wednesday, daily.get("京B67890").get(key));
            assertEquals(key, wednesday, daily.get("京A12345").get(key));
            assertEquals(key, wednesday, daily.get("津C8H2QD").get(key));
            assertEquals(key, weekday == Calendar.MONDAY ? "1" : "0", daily.get("京Q12343").get(key));
        }
        assertEquals("外环线以内道路（不含外环线）", CarLimitManager.getLimtByCity("天津").limitComment.get(1).content);
        // kept for today and for every car: no need to ask again today, but tomorrow
        assertFalse(CarLimitManager.needQuery("天津", today, daily));
        assertTrue(CarLimitManager.needQuery("天津", DateUtil.getDate(today, 1), daily));

        // a city without a rule: every day free, and a note saying so
        CarLimitResult langfang = AppNetManager.getCityLimit("廊坊");
        CarLimitManager.resetCarLimts(langfang, todayKey);
        assertFalse(CarLimitManager.getDaliyLimits("京Q12343").containsValue("1"));
        assertEquals(7, CarLimitManager.getDaliyLimits("京Q12343").size());
        assertEquals("廊坊暂无尾号限行", CarLimitManager.getLimtByCity("廊坊").limitComment.get(0).content);
        assertEquals(0, CarLimitManager.getLimtByCity("天津").limitContent.size());

        // a result kept yesterday covers today up to the sixth day only
        String yesterdayKey = DateUtil.format(DateUtil.getDate(today, -1), DateUtil.FORMAT_SHORT);
        CarLimitManager.resetCarLimts(AppNetManager.getCityLimit("天津"), yesterdayKey);
        Map<String, String> kept = CarLimitManager.getDaliyLimits("京Q12343");
        assertTrue(kept.containsKey(yesterdayKey));
        assertNull(kept.get(DateUtil.format(DateUtil.getDate(today, 6), DateUtil.FORMAT_SHORT)));
        assertTrue(CarLimitManager.needQuery("天津", today, CarLimitManager.getDaliyLimts(CarLimitManager.getLimtByCity("天津"))));

        // the token has expired: the query comes back without a result, the kept one stays
        gateway.state().expireToken(token);
        CarLimitResult refused = AppNetManager.getCityLimit("天津");
        // (the stand-in records an exchange once its answer is out)
        assertTrue(AppHost.waitFor(() -> "4001".equals(gateway.lastExchange("appgw.service.car.queryCarLimitInfo").code), 5));
        assertNull(refused.limitContent);
        assertEquals(4, CarLimitManager.getLimtByCity("天津").limitContent.size());
    }

    private static void addCar(String carId, String plate) {
        Map<String, Object> car = new LinkedHashMap<>(gateway.state().car("200001"));
        car.put("carId", carId);
        car.put("carNumber", plate);
        gateway.state().cars.add(car);
    }

    private static int weekday(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DAY_OF_WEEK);
    }
}
