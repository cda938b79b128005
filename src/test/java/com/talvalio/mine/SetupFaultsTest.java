package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.util.update.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import stubs.MineCommands;

/** Update rules: already the latest, a forced update, a download that breaks off and its retry. */
@RunWith(RobolectricTestRunner.class)
public class SetupFaultsTest extends GatewayTest {

    @Test
    public void latestSaysSoForcedCannotBeCancelledBrokenDownloadKeepsNothingAndCanBeRetried() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity main = openMineTab(host);
        host.tap(main.findViewById(R.id.ib_setup));
        Activity setup = host.start(host.nextStarted());
        MineCommands mine = MineCommands.of(gateway);
        Map<String, Object> version = mine.appVersions.get(0);

        // the gateway's newest is the app's own version: the app says it is the latest, and asks nothing
        version.put("fileVersion", "6.8.0");
        Dialog before = ShadowDialog.getLatestDialog();
        host.tap(setup.findViewById(R.id.tv_check_update));
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().contains("已是最新版本"), 20));
        assertTrue(before == ShadowDialog.getLatestDialog());

        // 6.9.0 needs at least 6.9.0 to run along: a forced update, no cancel; its file is not there yet
        version.put("fileVersion", "6.9.0");
        version.put("minVersion", "6.9.0");
        byte[] file = mine.files.remove("ycd-6.9.0.apk");
        host.tap(setup.findViewById(R.id.tv_check_update));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before, 20));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本\n1. 违章查询更快\n2. 修复已知问题",
                ((TextView) forced.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("1", ((Map<?, ?>) gateway.lastExchange("appgw.service.appService.getAppNewVersionInfo").data).get("forceFlag"));

        // the download breaks off (404): nothing is kept and nothing is installed
        forced.findViewById(R.id.btn_confirm).performClick();
        AppHost.idle();
        Intent download = SetupTest.startedService(setup, DownloadService.class);
        assertNotNull(download);
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        File apk = new File(setup.getCacheDir(), "ycd-6.9.0.apk");
        assertFalse(apk.exists());
        assertNull(shadowOf(setup.getApplication()).getNextStartedActivity());

        // the file is there now: confirming again downloads it (the first download no longer blocks it)
        mine.files.put("ycd-6.9.0.apk", file);
        forced.findViewById(R.id.btn_confirm).performClick();
        AppHost.idle();
        Intent again = SetupTest.startedService(setup, DownloadService.class);
        assertNotNull(again);
        Robolectric.buildIntentService(DownloadService.class, again).create().handleIntent();
        assertEquals(file.length, apk.length());
        assertEquals(Intent.ACTION_VIEW, shadowOf(setup.getApplication()).getNextStartedActivity().getAction());
    }
}
