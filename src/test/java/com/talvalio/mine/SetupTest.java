package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static com.talvalio.mine.MineSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.MineCommands;

/** Settings from the Mine tab: clear the cache, about us, check for an update and download it. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest extends GatewayTest {

    @Test
    public void setupClearsTheCacheShowsAboutAndDownloadsTheNewVersion() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.storeSettings();
        Activity main = openMineTab(host);
        // 3 MB the app has cached
        File cached = new File(main.getCacheDir(), "pages.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }

        host.tap(main.findViewById(R.id.ib_setup));
        Activity setup = host.start(host.nextStarted());
        assertEquals("SetupActivity", setup.getClass().getSimpleName());
        TextView cacheInfo = setup.findViewById(R.id.tv_cache_info);
        assertTrue(AppHost.waitFor(() -> cacheInfo.getText().toString().matches("3\\.\\d M"), 20));

        // clear the cache: confirmed, gone, "0 M"
        host.tap(setup.findViewById(R.id.ll_cache_clean));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppHost.waitFor(() -> "0 M".equals(cacheInfo.getText().toString()), 20));
        assertFalse(cached.exists());
        // once more with nothing cached: the app says so and asks nothing
        Dialog confirm = ShadowDialog.getLatestDialog();
        host.tap(setup.findViewById(R.id.ll_cache_clean));
        assertTrue(AppHost.toasts().contains("当前还没产生缓存"));
        assertTrue(confirm == ShadowDialog.getLatestDialog());

        // about us: version and the hot line of the settings
        host.tap(setup.findViewById(R.id.tv_about));
        Activity about = host.start(host.nextStarted());
        assertEquals("AboutUsActivity", about.getClass().getSimpleName());
        assertTrue(text(about, R.id.text_version).startsWith("6.8.0("));
        assertEquals("4000000000", text(about, R.id.tv_hotlinePhone));
        // turned: the screen is made again and still shows the same
        about = host.screens.get(host.screens.size() - 1).recreate().get();
        assertEquals("4000000000", text(about, R.id.tv_hotlinePhone));

        // message settings
        host.tap(setup.findViewById(R.id.tv_push_conf));
        assertEquals("MsgConfigActivity", shadowOf(setup).getNextStartedActivity().getComponent().getClassName()
                .replaceAll(".*\\.", ""));

        // check for an update: 6.9.0 on the gateway, "update" downloads it from there and asks to install it
        host.tap(setup.findViewById(R.id.tv_check_update));
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().isShowing(), 20));
        Dialog newVersion = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) newVersion.findViewById(R.id.tv_msg)).getText().toString());
        newVersion.findViewById(R.id.btn_confirm).performClick();
        AppHost.idle();
        Intent download = startedService(setup, DownloadService.class);
        String url = download.getStringExtra("appUpdate");
        assertEquals(MineCommands.of(gateway).urlOf(MineCommands.FILES_PATH + "ycd-6.9.0.apk"), url);
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        File apk = new File(setup.getCacheDir(), "ycd-6.9.0.apk");
        assertArrayEquals(MineCommands.of(gateway).files.get("ycd-6.9.0.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(setup.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.drarinor.violation.ycd.fileprovider/cache/ycd-6.9.0.apk", install.getData().toString());
        System.out.println("downloaded " + apk.length() + " bytes from " + url + ", install " + install.getData());
    }

    /** The last start of this service that the app asked the system for (earlier ones of others skipped). */
    static Intent startedService(Activity activity, Class<?> service) {
        Intent found = null;
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }
}
