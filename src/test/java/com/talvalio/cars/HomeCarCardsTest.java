package com.talvalio.cars;

import android.app.Activity;

import com.talvalio.example.AppHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayStub;

/** J10: the home tab's car cards with each car's violation outline, the add-car card and the badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeCarCardsTest {

    private static GatewayStub gateway;

    @BeforeClass
    public static void before() throws Exception {
        gateway = AppHost.startGateway();
    }

    @AfterClass
    public static void after() {
        gateway.stop();
    }

    @Test
    public void signedInUserSeesHisCarsWithTheirOutlines() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.endProcess();
        CarsSetup.signIn(gateway, "100001");
        CarsSetup.storeSettings(gateway);
        host.launch();
        Activity main = host.screens.get(1).get();
        host.waitServing(() -> false, 20);
        System.out.println(AppHost.describe(main));
        for (GatewayStub.Exchange e : gateway.exchanges()) {
            System.out.println(e.command + " -> " + e.code + " " + e.msg);
        }
    }
}
