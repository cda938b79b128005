package com.talvalio.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the app from its launcher under Robolectric, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends GatewayTest {

    @Test
    public void run() {
        new AppHost(gateway).launch();
    }
}
