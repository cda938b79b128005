package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.Json;

/** Share a page (the page's share command) and the app (settings) through the share SDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends GatewayTest {

    @Test
    public void pageAndAppAreSharedWithWhatTheyAskAndTheResultComesBack() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        Activity main = openMineTab(host);
        // WeChat is on the device
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(weChat);

        // the points shop page from its block; the page asks to share itself to WeChat moments
        host.tap((View) AppHost.findText(main.getWindow().getDecorView(), "积分商城").getParent());
        Activity page = host.start(host.nextStarted());
        assertEquals("CommonCxWebViewActivity", page.getClass().getSimpleName());
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("http://m.example/points/shop.html", web.getUrl());
        BaseJsInterface bridge = (BaseJsInterface) shadowOf(web).getJavascriptInterface("myjavascript");
        ShareAction.setNextResult(ShareAction.Result.SUCCESS);
        bridge.callAppFromH5("share", "{\"commandId\":\"7\",\"data\":{\"type\":\"urlPlatform\",\"title\":\"积分商城\","
                + "\"url\":\"http://m.example/points/shop.html\",\"content\":\"每日签到领积分\",\"icon\":\"\","
                + "\"shareChannel\":\"wenXinCircle\",\"transportMap\":{\"from\":\"points\"}}}", "onShared");
        host.allowPermissions(page);
        ShareAction.Shared shared = last(ShareAction.getShared());
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform);
        assertEquals("积分商城\n每日签到领积分", shared.title);
        assertEquals("http://m.example/points/shop.html", shared.url);
        assertEquals("每日签到领积分", shared.description);
        Map<String, Object> answer = answer(web, "onShared");
        assertEquals("0", Json.str(answer.get("status")));
        Map<String, Object> transport = Json.map(Json.map(answer.get("data")).get("transportMap"));
        assertEquals("wenXinCircle", transport.get("shareChannel"));
        assertEquals("100001", transport.get("accountId"));
        assertEquals("points", transport.get("from"));

        // a channel the app does not know: nothing is shared, the page is told why
        int sharedBefore = ShareAction.getShared().size();
        bridge.callAppFromH5("share", "{\"commandId\":\"8\",\"data\":{\"type\":\"urlPlatform\",\"title\":\"积分商城\","
                + "\"url\":\"http://m.example/points/shop.html\",\"shareChannel\":\"fooBook\"}}", "onShared");
        AppHost.idle();
        answer = answer(web, "onShared");
        assertEquals("1", Json.str(answer.get("status")));
        assertEquals("分享渠道不可识别或当前未安装该应用", answer.get("message"));
        assertEquals(sharedBefore, ShareAction.getShared().size());

        // the app, from settings: the board of the installed channels, WeChat picked, shared
        host.tap(main.findViewById(R.id.ib_setup));
        Activity setup = host.start(host.nextStarted());
        ShareAction.setNextBoardChoice(SHARE_MEDIA.WEIXIN);
        ShareAction.setNextResult(ShareAction.Result.SUCCESS);
        host.tap(setup.findViewById(R.id.tv_share));
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.MORE), ShareAction.getLastBoard());
        shared = last(ShareAction.getShared());
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals(setup.getString(R.string.share_title), shared.title);
        assertEquals(setup.getString(R.string.share_url), shared.url);
        assertEquals(setup.getString(R.string.share_content), shared.description);
        assertTrue(AppHost.toasts().contains("分享成功"));
        System.out.println("shared: " + ShareAction.getShared());
    }

    static ShareAction.Shared last(List<ShareAction.Shared> shared) {
        return shared.get(shared.size() - 1);
    }

    /** What the app last handed the page's callback: javascript:callback('{json}'). */
    static Map<String, Object> answer(WebView web, String callback) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:" + callback + "('";
        assertTrue(url, url.startsWith(prefix));
        return Json.map(Json.parse(url.substring(prefix.length(), url.length() - 2)));
    }

    static WebView findWebView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
