package com.talvalio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarinor.applib.widget.thirdparty.SwitchView;
import com.talvalio.R;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubs.MessageCommands;

/** Mine -> settings -> message settings: four switches loaded from the gateway, stored and sent on leaving. */
@RunWith(RobolectricTestRunner.class)
public class MsgConfigTest extends GatewayTest {

    @Test
    public void switchesShowTheSavedSettingsAndTheChangesAreStoredAndSent() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        String deviceId = UserManager.getUser().getDeviceId();
        // saved earlier without the vibration flag (the harmless mistake: a missing flag reads as on)
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("switch", "1");
        saved.put("detailSwitch", "0");
        saved.put("sound", "1");
        MessageCommands.of(gateway).pushConfigs.put(deviceId, saved);
        Activity main = host.launchAgain();
        assertNotNull(MiPushClient.getRegisteredAppId());

        host.click(main.findViewById(R.id.vg_tab_mine));
        Thread.sleep(450); // the app's guard against double taps counts the wall clock's 400 ms
        host.click(AppHost.findShown(main.getWindow().getDecorView(), R.id.ib_setup));
        Activity setup = host.start(host.nextStarted());
        host.click(setup.findViewById(R.id.tv_push_conf));
        Activity conf = host.start(host.nextStarted());
        SwitchView push = conf.findViewById(R.id.sv_push_switch);
        SwitchView detail = conf.findViewById(R.id.sv_showdetail_switch);
        SwitchView voice = conf.findViewById(R.id.sv_voice_switch);
        SwitchView vibration = conf.findViewById(R.id.sv_vibration_switch);
        assertTrue(AppHost.waitFor(() -> !detail.isOpened(), 10));
        assertTrue(push.isOpened());
        assertTrue(voice.isOpened());
        assertTrue(vibration.isOpened());

        // push off stops the push service at once; voice off is kept for leaving
        host.click(push);
        assertNull(MiPushClient.getRegisteredAppId());
        host.click(voice);
        host.click(conf.findViewById(R.id.ll_toolbar_left));
        assertTrue(conf.isFinishing());
        assertTrue(AppHost.waitFor(() -> MessageCommands.of(gateway).pushConfigs.get(deviceId) != saved, 10));
        Map<String, String> sent = MessageCommands.of(gateway).pushConfigs.get(deviceId);
        assertEquals("{switch=0, detailSwitch=0, sound=0, shake=1}", sent.toString());
        assertEquals(SPManager.PushStatus.OFF, SPManager.getPushStatus());
        assertFalse(SPManager.get("push_show_detail", true));
        assertFalse(SPManager.get("push_voice", true));
        assertTrue(SPManager.get("push_vibration", false));
    }
}
