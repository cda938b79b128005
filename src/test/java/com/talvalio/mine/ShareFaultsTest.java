package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static com.talvalio.mine.ShareTest.answer;
import static com.talvalio.mine.ShareTest.findWebView;
import static com.talvalio.mine.ShareTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

/**
 * Rules: the share permissions refused, channels of apps not installed dropped, a failed share told
 * to the page, the favorite's own text, "more" through the system's chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFaultsTest extends GatewayTest {

    private static final String SHOP = "{\"commandId\":\"%s\",\"data\":{\"type\":\"urlPlatform\",\"title\":\"积分商城\","
            + "\"url\":\"http://m.example/points/shop.html\",\"content\":\"每日签到领积分\",\"shareChannel\":\"%s\"}}";

    @Test
    public void refusedPermissionsMissingAppsFailedShareFavoriteAndMore() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        Activity main = openMineTab(host);
        host.tap((View) AppHost.findText(main.getWindow().getDecorView(), "积分商城").getParent());
        Activity page = host.start(host.nextStarted());
        WebView web = findWebView(page.getWindow().getDecorView());
        BaseJsInterface bridge = (BaseJsInterface) shadowOf(web).getJavascriptInterface("myjavascript");

        // the user refuses the permissions sharing needs: nothing is shared, the page is told
        bridge.callAppFromH5("share", String.format(SHOP, "1", "sinaBlog"), "onShared");
        deny(page);
        assertEquals("1", String.valueOf(answer(web, "onShared").get("status")));
        assertEquals("分享权限不足", answer(web, "onShared").get("message"));
        assertEquals(0, ShareAction.getShared().size());

        // WeChat is not on the device: its channel is dropped, so there is nothing to share to
        bridge.callAppFromH5("share", String.format(SHOP, "2", "weiXin"), "onShared");
        AppHost.idle();
        assertEquals("分享渠道不可识别或当前未安装该应用", answer(web, "onShared").get("message"));

        // the share itself fails: the page hears it failed
        ShareAction.setNextResult(ShareAction.Result.ERROR);
        bridge.callAppFromH5("share", String.format(SHOP, "3", "sinaBlog"), "onShared");
        host.allowPermissions(page);
        assertEquals(SHARE_MEDIA.SINA, last(ShareAction.getShared()).platform);
        Map<String, Object> answer = answer(web, "onShared");
        assertEquals("1", String.valueOf(answer.get("status")));
        assertEquals("分享失败", answer.get("message"));

        // WeChat installed now: a favorite succeeds with its own text
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);
        ShareAction.setNextResult(ShareAction.Result.SUCCESS);
        bridge.callAppFromH5("share", String.format(SHOP, "4", "wechatFavorite"), "onShared");
        AppHost.idle();
        assertEquals("积分商城\n每日签到领积分", last(ShareAction.getShared()).title);
        assertEquals("收藏成功", answer(web, "onShared").get("message"));

        // the app from settings, "more" picked on the board: the system's chooser with title, text and link
        host.tap(main.findViewById(R.id.ib_setup));
        Activity setup = host.start(host.nextStarted());
        int shared = ShareAction.getShared().size();
        ShareAction.setNextBoardChoice(SHARE_MEDIA.MORE);
        host.tap(setup.findViewById(R.id.tv_share));
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.MORE), ShareAction.getLastBoard());
        assertEquals(shared, ShareAction.getShared().size());
        Intent chooser = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(setup.getString(R.string.share_title) + "\n" + setup.getString(R.string.share_content) + "\n"
                + setup.getString(R.string.share_url), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The system's permission dialog, answered "deny". */
    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AppHost.idle();
    }
}
