package com.talvalio.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.alipay.euler.andfix.patch.PatchManager;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.FutureTask;

import stubs.GatewayStub;
import stubs.MineCommands;

/** Each start's hot-fix check fetches the patch for the app's version from the gateway and hands it to AndFix. */
@RunWith(RobolectricTestRunner.class)
public class HotfixTest extends GatewayTest {

    private static final String PATCH = "ycd-6.8.0-p1.apatch";

    private MineCommands mine;
    private Map<String, Object> patch;
    private AppHost host;
    private boolean started;

    @Before
    public void seed() {
        host = new AppHost(gateway);
        PatchManager.reset();
        mine = MineCommands.of(gateway);
        patch = mine.hotfixes.get(0);
        patch.put("apatchName", PATCH);
        patch.put("apatchVersion", "1");
        patch.put("valid", "1");
    }

    @Test
    public void patchOfThisVersionIsFetchedSavedAndAppliedAndOneNotNamedApatchIsLeft() throws Exception {
        check();
        File saved = new File(MainApplication.getContext().getFilesDir(), PATCH);
        assertArrayEquals(mine.files.get(PATCH), Files.readAllBytes(saved.toPath()));
        assertEquals("1", PatchManager.getInitVersion());
        assertEquals(Collections.singletonList(saved.getPath()), PatchManager.getAddedPatches());
        assertTrue(SPManager.get("hotfixVersionJson", "").contains("\"apatchVersion\":\"1\""));
        assertEquals("6.8.0", ((Map<?, ?>) gateway.lastExchange("appgw.service.appService.getHotFixVersion").outer.get("params")).get("appVersion"));
        System.out.println("patch " + saved.getName() + " (" + saved.length() + " bytes) added: " + PatchManager.getAddedPatches());

        // a newer patch whose name does not end in apatch: left alone
        patch.put("apatchName", "ycd-6.8.0-p2.zip");
        patch.put("apatchVersion", "2");
        mine.files.put("ycd-6.8.0-p2.zip", MineCommands.fileContent("ycd-6.8.0-p2.zip", 2048));
        check();
        assertFalse(new File(MainApplication.getContext().getFilesDir(), "ycd-6.8.0-p2.zip").exists());
        assertTrue(SPManager.get("hotfixVersionJson", "").contains("\"apatchVersion\":\"1\""));
        assertEquals(1, PatchManager.getAddedPatches().size());
    }

    @Test
    public void samePatchIsNotFetchedAgainUnlessItsFileIsGoneAndAnInvalidOneIsNotApplied() throws Exception {
        int before = downloads(PATCH);
        check();
        assertEquals(before + 1, downloads(PATCH));
        check();
        assertEquals(before + 1, downloads(PATCH));
        File saved = new File(MainApplication.getContext().getFilesDir(), PATCH);
        assertTrue(saved.delete());
        check();
        assertEquals(before + 2, downloads(PATCH));
        assertTrue(saved.exists());

        // version 2, withdrawn (valid 0): fetched and kept, but not handed to AndFix
        patch.put("apatchVersion", "2");
        patch.put("valid", "0");
        int added = PatchManager.getAddedPatches().size();
        check();
        assertEquals(before + 3, downloads(PATCH));
        assertEquals(added, PatchManager.getAddedPatches().size());
        assertTrue(SPManager.get("hotfixVersionJson", "").contains("\"apatchVersion\":\"2\""));
    }

    /** The app's start from the launcher (the first one through the intro), until its hot-fix check has ended. */
    private void check() throws Exception {
        int asked = asked();
        if (started) {
            host.launchAgain();
        } else {
            host.firstStart();
            started = true;
        }
        assertTrue(AppHost.waitFor(() -> asked() > asked, 30));
        // the check runs on AsyncTask's serial executor: what is queued after it runs once it has ended
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        assertTrue(AppHost.waitFor(after::isDone, 30));
        assertEquals("once a start", asked + 1, asked());
        host.endProcess();
    }

    private static int asked() {
        return gateway.count("appgw.service.appService.getHotFixVersion");
    }

    private static int downloads(String name) {
        int n = 0;
        for (GatewayStub.Exchange e : gateway.exchanges()) {
            if (("GET " + GatewayStub.BASE_PATH + MineCommands.FILES_PATH + name).equals(e.command)) {
                n++;
            }
        }
        return n;
    }
}
