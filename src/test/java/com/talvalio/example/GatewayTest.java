package com.talvalio.example;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.GatewayStub;

/**
 * A test class that runs the app against the gateway stand-in: the stand-in starts once before the class's
 * tests (waiting while another run on this machine holds its port) and stops after them.
 */
public abstract class GatewayTest {

    protected static GatewayStub gateway;

    @BeforeClass
    public static void startGatewayStandIn() throws Exception {
        gateway = AppHost.startGatewayWhenFree();
    }

    @AfterClass
    public static void stopGatewayStandIn() {
        gateway.stop();
    }
}
