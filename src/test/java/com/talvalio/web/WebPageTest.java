package com.talvalio.web;

import com.talvalio.example.GatewayTest;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.WebCommands;

/**
 * A test of the web pages: the gateway stand-in with the H5 pages and settings it serves (WebCommands), and
 * WebViews that record what the app loads into them and binds to them (RecordingWebView).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
abstract class WebPageTest extends GatewayTest {

    static WebCommands web;

    @BeforeClass
    public static void webCommands() {
        web = WebCommands.of(gateway);
    }
}
