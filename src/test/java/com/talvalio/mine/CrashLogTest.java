package com.talvalio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.drarinor.applib.utils.FileUtil;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An uncaught exception while the app runs leaves a crash log, then goes on to the runtime's handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest extends GatewayTest {

    /** What reached the runtime's own last handler, which the app's crash handler hands on to. */
    private static final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void before() throws Exception {
        Thread.UncaughtExceptionHandler runtime = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            handedOn.add(e);
            runtime.uncaughtException(thread, e);
        });
    }

    @Test
    public void crashIsLoggedWithItsStackThenHandedOnAndWithoutStorageOnlyHandedOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the device's storage
        AppHost host = new AppHost(gateway);
        host.launch();
        File dir = FileUtil.getCrashLogDir();

        crash(new IllegalStateException("car list broke"));
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("CrashLog_\\d{8}_\\d{6}\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.startsWith("java.lang.IllegalStateException: car list broke"));
        assertTrue(log.contains("at com.talvalio.mine.CrashLogTest"));
        assertEquals("car list broke", handedOn.get(0).getMessage());
        System.out.println("crash log " + logs[0].getName() + ":\n" + log.substring(0, log.indexOf('\n', 60)));

        // no external storage: no log, and the crash still goes on to the runtime
        for (File f : logs) {
            assertTrue(f.delete());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        crash(new NullPointerException("no car"));
        assertEquals(0, dir.listFiles().length);
        assertEquals("no car", handedOn.get(1).getMessage());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A thread of the app dies of this exception. */
    private static void crash(RuntimeException e) throws InterruptedException {
        int before = handedOn.size();
        Thread thread = new Thread(() -> {
            throw e;
        }, "worker");
        thread.start();
        thread.join(10000);
        assertEquals(before + 1, handedOn.size());
    }
}
