package com.talvalio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.database.TalvaLioDatabaseHelper;
import com.talvalio.example.GatewayTest;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.http.network.BaseNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Car;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.protocol.ProtocolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gateway protocol, and the app's database. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends GatewayTest {

    @Test
    public void anEnvelopedRequestAndAKeyUpdate() {
        // activate: sealed with the shipped key, opened by the gateway, its answer stored by the app
        assertTrue(AppNetManager.activate("udid-1", "device-1"));
        assertEquals("1.8.1", gateway.lastExchange("appgw.service.app.activate").keyVersion);
        assertEquals(gateway.state().devices.get("device-1").accountId, UserManager.getUser().getAccountId());
        assertNotNull(gateway.state().validToken(UserManager.getToken()));

        // a new key: stored by the app, and the next request goes out and comes back under it
        assertTrue(ProtocolUtil.getLatestKey());
        assertEquals(gateway.state().latestKeyVersion, SPManager.getCheck());
        assertNotEquals("1.8.1", SPManager.getCheck());
        BaseResponse checked = BaseNetManager.post(null, "appgw.service.account.checkToken");
        assertEquals("1000", checked.getCode());
        assertEquals(SPManager.getCheck(), gateway.lastExchange("appgw.service.account.checkToken").keyVersion);
    }

    @Test
    public void aBadKeyAndAnInvalidTokenComeBackAsTheirCodes() {
        UserManager.setToken("no-such-token", UserManager.USER_LEVEL_GUEST);
        assertEquals(ProtocolUtil.INVALID_TOKEN, BaseNetManager.post(null, "appgw.service.account.checkToken").getCode());

        SPManager.setCheck("0.0.1");
        assertEquals(ProtocolUtil.HTTP_ERROR1, BaseNetManager.post(null, "appgw.service.account.checkToken").getCode());
    }

    @Test
    public void theDatabaseHasItsTablesAndStoresCars() throws Exception {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = TalvaLioDatabaseHelper.getHelper().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        assertTrue(tables.containsAll(java.util.Arrays.asList("Car", "Message", "Province", "City", "User")));

        Car car = new Car();
        car.setCarId("c-1");
        car.setCarnumber("京A12345");
        assertTrue(CarManager.resetCars(Collections.singletonList(car)));
        assertEquals("c-1", CarManager.getCarIdByCarNumber("京A12345"));
        assertEquals(1, CarManager.getCars().size());
    }
}
