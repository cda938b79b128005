package com.talvalio.example;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GatewayStub;

/** The README's start: the app from its launcher under Robolectric, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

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
    public void run() {
        new AppHost(gateway).launch();
    }
}
