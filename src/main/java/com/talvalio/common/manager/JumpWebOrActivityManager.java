/*
 * Turns a tap on a home-page service entry into a jump: a WeChat mini program, the driving-licence
 * page, a map page, an in-app or external browser, a mask web view or a cached local page. After
 * an optional statistics event, action "6" is checked first. Next comes the licence event id with
 * action "3", then a fixed set of event ids mapped to LbsManager page types. Only after that is
 * the action code matched against the URL. The event ids are read from string resources, so
 * matching depends on their configured values.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.HomePageService;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.IntentUtils;
import com.talvalio.widget.amap.LbsManager;

/**
 * 跳转
 */
public class JumpWebOrActivityManager {
    static String TAG = "JumpWebOrActivityManager";

    public static void jumpWebOrActivity(Context context, HomePageService homePageService, String umengEventCategory, int position) {
        String umengEventId = homePageService.getUmengEventId();
        String resource_name = homePageService.getResourceName();
        String action = homePageService.getAction();
        String url = homePageService.getUrl();
        String umengEventLicenceSore = MainApplication.getStringById(R.string.umeng_config_cfw_jiazhaochafen);//查驾驶证积分事件Id
        if (!TextUtils.isEmpty(umengEventId)) {
            // The event is recorded only when the entry has an event id; position is sent as its
            // decimal string.
            AppStatistics.onEvent(umengEventCategory, position + "", umengEventId);
        }

        // Action "6" is tested before any event-id match, so it wins even if the event id would
        // select another branch.
        if ("6".equals(action)) {
            JumpManager.toWXApp(context, url);
        } else if (!TextUtils.isEmpty(umengEventId) && umengEventLicenceSore.equals(umengEventId) && "3".equals(action)) {
            // url is passed as the direct address, so a non-empty url opens as it is, and an empty
            // one falls back to the driving-licence setting.
            JumpManager.toDrivingLicenceList(context, url, false);
        } else if (MainApplication.getStringById(R.string.umeng_config_sy_violation_hot_point).equals(umengEventId) ||
                MainApplication.getStringById(R.string.event_cxyapp_e_sy_nearbyVhp).equals(umengEventId)) {
            LbsManager.enter(context, LbsManager.PageType.VIOLATION_HOTPOINT);
        } else if (MainApplication.getStringById(R.string.event_cxyapp_e_sy_nearbyPark).equals(umengEventId)) {
            LbsManager.enter(context, LbsManager.PageType.PARK);
        } else if (MainApplication.getStringById(R.string.event_cxyapp_e_sy_nearby4s).equals(umengEventId)) {
            LbsManager.enter(context, LbsManager.PageType.CAR_SERVICE);
        } else if (MainApplication.getStringById(R.string.event_cxyapp_e_sy_nearbyGas).equals(umengEventId)) {
            LbsManager.enter(context, LbsManager.PageType.GAS);
        } else if (MainApplication.getStringById(R.string.event_cxyapp_e_sy_nearby_traffic).equals(umengEventId)) {
            LbsManager.enter(context, LbsManager.PageType.TRAFFIC);
        } else {
            // Any url that contains "http" anywhere passes, which includes https addresses. An
            // action with no matching case does nothing.
            if (!TextUtils.isEmpty(url) && url.contains("http")) { //链接中含有http
                switch (action == null ? "" : action) {
                    case "1": // 跳转到内部浏览器
                        WebviewManager.enter(context, url);
                        break;
                    case "5": //跳转到maskWebView
                        if (context instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) context;
                            // The mask web view is attached only while MainActivity is not
                            // finishing. From any other context this action does nothing.
                            if (!mainActivity.isFinishing()) {
                                BaseWebViewManager.showMaskWeb(mainActivity.getVRoot(), url);
                            }
                        }
                        break;
                    case "2":   //跳转到外部浏览器
                        jumpToOutBrowser(context, url);
                        break;
                    case "4":   //跳转到缓存页面
                        if (TextUtils.isEmpty(resource_name)) {
                            LogUtils.e(TAG, "can't get the local resource name");
                            return;
                        }
                        if (resource_name.contains(".zip")) {
                            // The text before the first ".zip" becomes a folder holding
                            // index.html. For example, "pkg.zip" gives "pkg/index.html". Names
                            // without ".zip" are ignored.
                            String localPath = resource_name.split("\\.zip")[0] + "/index.html";
                            WebviewManager.enter(context, localPath);
                        }
                        break;
                    default:
                        break;
                }
            } else {//没有http链接时，只处理本地缓存页面
                // Without an http url, only the cached-page action is acted on; every other action
                // is dropped.
                if ("4".equals(action)) //跳转到缓存页面
                {
                    if (TextUtils.isEmpty(resource_name)) {
                        LogUtils.e(TAG, "can't get the local resource name");
                        return;
                    }
                    if (resource_name.contains(".zip")) {
                        String localPath = resource_name.split("\\.zip")[0] + "/index.html";
                        WebviewManager.enter(context, localPath);
                    }
                }
            }
        }
    }

    /**
     * 跳转到外面系统浏览器
     *
     * @param context
     * @param url
     */
    public static void jumpToOutBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent jump_browser_intent = new Intent(Intent.ACTION_VIEW, uri);
        // The browser intent is started only when some activity can resolve it; otherwise nothing
        // happens and nothing is logged.
        if (IntentUtils.isActivityIntentAvailable(context, jump_browser_intent)) {
            context.startActivity(jump_browser_intent);
        }
    }

}
