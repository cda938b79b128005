/*
 * Hosts the app's five-tab home screen: a non-swipeable ViewPager of five fragments under a bottom
 * bar whose slots, titles, colours and icons can come from server navigation items. Startup runs
 * in stages: onCreate either starts the splash screen or calls onLaunchPrepared directly,
 * onLaunchPrepared fetches base settings asynchronously, and the first settings callback builds
 * the fragments in initData while later callbacks push new URLs into existing tabs.
 * currentFragmentIndex holds the 1-based tab number and is read by showFragment, the pager
 * listener, updateBarItemUI, back handling and result routing; the pager position is always one
 * less. EventBus events are relayed through a weakly referencing handler and dispatched by event
 * id on the main thread.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.OpsUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.drarinor.cxystatistics.base.EventBizBean;
import com.umeng.socialize.UMShareAPI;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.base.BaseFragmentActivityAsync;
import com.talvalio.base.IMainFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.ScreenShotListenManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.GetBlocksTask;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.SnackAd;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.ChannelShortcutItemManager;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.NaviBarItemManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.ui.fragment.HomePageWebViewFragment;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.fragment.TabMineFragment;
import com.talvalio.ui.fragment.TabsBaseFragment;
import com.talvalio.ui.webview.HomePageCxWebViewFragment;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.Utils;
import com.talvalio.widget.viewpager.MyViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Background work is requested by task id through executeAsyncTask; the doInBackgroundTask and
 * onPostExecuteTask overrides below handle the two navigation-bar task ids and hand every other id
 * to the base class.
 */
public class MainActivity extends BaseFragmentActivityAsync {
    private static final String TAG = "MainActivity";
    /**
     * Saved-state key for the 1-based tab number, read back in onCreate so a recreated activity
     * returns to the same tab.
     */
    private static final String PAGE_STATE_INTENT_KEY_CURRENTFRAGMENTINDEX = "currentFragmentIndex";
    /**
     * Saved-state key for the splash flag; restoring it lets a recreated activity skip the splash
     * screen and go straight to onLaunchPrepared.
     */
    private static final String PAGE_STATE_INTENT_KEY_ISSPLASHDISPLAYED = "isSplashDisplayed";
    private ViewGroup vRoot;
    /**
     * 1-based tab number of the visible page, -1 until a tab is chosen; updateBarItemUI does
     * nothing while it is zero or below, and initData treats any value other than -1 as a tab to
     * restore.
     */
    private int currentFragmentIndex = -1;
    /**
     * Holds the stored flag as read before onLaunchPrepared writes true, so it is false only
     * during the very first launch; checkNotificationPermission skips its prompt in that case.
     */
    public boolean isEverLaunchApp;
    /**
     * Last fragment selected through showFragment or the pager listener; onRestart forwards to it
     * only when it is the Tab1Fragment.
     */
    private BaseFragment targetFragment;
    /**
     * One-shot guard so checkUpgradeStatus schedules at most one upgrade dialog per activity
     * instance, however many new-version events arrive.
     */
    private boolean upgradeDialogDisplayed = false;
    /**
     * Tab requested by the launch intent, TAB1 by default; a restored currentFragmentIndex
     * overrides it in initData, and updateBarItemUI reports the bar event of this tab once.
     */
    private int firstIndexShouldShow = TAB1;

    /**
     * Tab numbers are 1-based: fragments.get(tab - 1) and vp.setCurrentItem(tab - 1) both rely on
     * this offset.
     */
    public static final int TAB1 = 1;
    public static final int TAB2 = 2;
    public static final int TAB3 = 3;
    public static final int TAB4 = 4;
    public static final int TAB5 = 5;
    /**
     * Serves both as the tab count and as the number of the last ("mine") tab, since it equals
     * TAB5; onClick maps the mine container to it.
     */
    public static final int TAB_NO = 5;

    /**
     * Task id that reloads the cached navigation items; onPostExecuteTask treats its result the
     * same way as the network task.
     */
    private static final int TASK_LOAD_NAVI_BAR_ITEM_LOCAL = 10;
    /**
     * Task id for fetching navigation items from the network, started once in initData.
     */
    private static final int TASK_LOAD_NAVI_BAR_ITEM = 11;
    /**
     * Created with the activity on its thread's looper; used for the delayed splash reveal, the
     * delayed upgrade dialog and posted icon fallbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Navigation bar configuration; an empty list means all five tabs are shown with built-in
     * titles and icons, while a non-empty list shows only the slots that have a matching item.
     */
    private List<NaviBarItem> barItems = new ArrayList<>();
    /**
     * Set once the first-tab bar event has been reported, so redrawing the bar does not report it
     * again.
     */
    private boolean isFirstTabEventReported = false;
    /**
     * False until the first settings callback has run initData; onResume and setupBySetting use it
     * to tell whether fragments and the pager adapter exist yet.
     */
    private boolean isInited = false;
    private ScreenShotListenManager screenShotListenManager;
    /**
     * Created lazily in the settings callback and then reused, so later settings overwrite fields
     * on the same object before it is handed to Tab1Fragment.
     */
    private Tab1Fragment.Tab1AppBaseSettingHolder tab1SettingHolder;//首页配置
    /**
     * Tab 2-4 URLs and page event ids are filled by setupBySetting and read by newFragment when
     * the tabs are first built and by the update branch when settings change.
     */
    private String tab2Url;
    private String tab3Url;
    private String tab4Url;
    private String tab2PageEventId;
    private String tab3PageEventId;
    private String tab4PageEventId;

    /**
     * Static handle set in initData and cleared in onDestroy, so getInstance returns null before
     * initialisation finishes and after destruction.
     */
    public static MainActivity instance;
    public static boolean isRunning;

    /**
     * Receives EventBus events forwarded by eventReceived and dispatches them to the activity by
     * event id.
     */
    static class EventBusHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep a destroyed activity alive; a cleared
         * reference makes handleMessage drop the message.
         */
        WeakReference<MainActivity> mActivity;

        public EventBusHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final MainActivity activity = mActivity.get();
            // Drops the event when the activity is gone or finishing, because every branch below
            // touches its views or fragments.
            if (activity != null && !activity.isFinishing()) {
                // The handler was created in onCreate on the main thread, so runOnUiThread here
                // runs the block at once rather than queueing it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyEvent event;
                        // A message without an object still gets a MyEvent, so the id comparisons
                        // below have an event to read from.
                        if (msg.obj == null) {
                            event = new MyEvent();
                        } else {
                            // The cast relies on eventReceived being the only sender, and it only
                            // ever posts MyEvent objects.
                            event = (MyEvent) msg.obj;
                        }
                        // Event ids are matched exactly, except App_AppBaseSetting, which is
                        // compared ignoring case.
                        if ("App_LaunchPrepared".equals(event.getEventId())) {
                            activity.onLaunchPrepared();
                        } else if ("App_LaunchFinish".equals(event.getEventId())) {
                            Intent intent = activity.getIntent();
                            // Deep-link handling runs only when the app was launched by a scheme
                            // and that scheme is one of the listed direct schemes; the scheme is
                            // re-read from the intent for each comparison.
                            if (MyAppUtils.isLaunchAppByScheme(intent)
                                    && ("cwz.direct".equals(MyAppUtils.getSchemeFromIntent(intent)) ||
                                    "cxycom.direct".equals(MyAppUtils.getSchemeFromIntent(intent)) ||
                                    "ybwz.direct".equals(MyAppUtils.getSchemeFromIntent(intent)) ||
                                    "cwzlite.direct".equals(MyAppUtils.getSchemeFromIntent(intent)) ||
                                    "ycd.direct".equals(MyAppUtils.getSchemeFromIntent(intent)) ||
                                    "cwzliteios.direct".equals(MyAppUtils.getSchemeFromIntent(intent))
                                    || "cxyNews.direct".equals(MyAppUtils.getSchemeFromIntent(intent))
                                    || "csh.direct".equals(MyAppUtils.getSchemeFromIntent(intent))
                            )) {
                                JumpManager.handleLaunchAppByScheme(activity, intent);
                            }
                        } else if ("App_MessageChanged".equals(event.getEventId())) {
                            // Message and block changes only refresh the mine badge and the Tab1
                            // message count.
                            activity.updateMsgCount();
                        } else if ("App_UpdateBlocks".equals(event.getEventId())) {
                            activity.updateMsgCount();
                        } else if ("App_HasNewVersion".equals(event.getEventId())) {
                            // The badge's hide-on-empty behaviour depends on the upgrade tag, so
                            // it is redrawn before the upgrade dialog check.
                            activity.updateMsgCount();
                            activity.checkUpgradeStatus();
                        } else if ("App_LoginStateChanged".equals(event.getEventId())) {
                            // A login change re-fetches the mine blocks, updates statistics, and
                            // copies login cookies into the web views.
                            activity.onLoginStateChanged();
                            AppStatistics.onLoginStateChanged();
                            BaseWebViewManager.synLoginCookies(activity);
                        } else if ("App_MessageChangedFromIM".equals(event.getEventId())) {
                            MessageManager.syncIMMsgUnreadCount(activity);
                        } else if ("App_AppBaseSetting".equalsIgnoreCase(event.getEventId())) {
                            // Re-running setupBySetting after initialisation pushes new URLs into
                            // the existing tabs instead of rebuilding them.
                            activity.setupBySetting();
                        }
                    }
                });
            }
        }
    }


    /**
     * Handles taps on the bottom bar containers; taps arriving too soon after the previous one, as
     * judged by isFastClick, are ignored.
     */
    public void onClick(View view) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        int tabIndex;
        switch (view.getId()) {
            case R.id.vg_tab1:
                tabIndex = TAB1;
                break;
            case R.id.vg_tab2:
                tabIndex = TAB2;
                break;
            case R.id.vg_tab3:
                tabIndex = TAB3;
                break;
            case R.id.vg_tab4:
                tabIndex = TAB4;
                break;
            // The mine container maps to TAB_NO, which has the same value as TAB5.
            case R.id.vg_tab_mine:
                tabIndex = TAB_NO;
                break;
            default:
                // Any other view id yields -1, so nothing is reported and no tab is switched.
                tabIndex = -1;
        }
        if (tabIndex != -1) {
            // Reports the zero-based position together with the container's tag, which
            // updateBarItemUI set to the tab's event id; a tap on the third tab reports position 3
            // - 1 = 2.
            onEvent(getString(R.string.dynamics_event_homepage_bottom_bar), tabIndex - TAB1, (String) view.getTag());
        }
        if (tabIndex > 0) {
            // clickByUser is true so a TabsBaseFragment gets clickEvent; when the tapped tab is
            // already current showFragment returns early, yet onSelected below still runs, so
            // re-tapping a tab still notifies its fragment.
            showFragment(tabIndex, true);
            // The cast assumes every tab fragment implements IMainFragment; getTabFragment returns
            // null before the fragments exist, which the null check covers.
            IMainFragment fragment = (IMainFragment) getTabFragment(tabIndex);
            if (fragment != null) {
                fragment.onSelected();
            }
        }
    }

    private BadgeView bvTabMine;

    private MyViewPager vp;
    /**
     * Slot i holds the fragment for tab i + 1; VpAdapter keeps a reference to this same list, so
     * clearing or refilling it changes what the adapter serves.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Set in onDestroy so the delayed splash-reveal runnable does not touch the views of a
     * destroyed activity.
     */
    private boolean mIsDestroy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores state after recreation: tab number, splash flag, and any BaseFragment instances
        // the FragmentManager has already re-attached.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(PAGE_STATE_INTENT_KEY_CURRENTFRAGMENTINDEX)) {
                currentFragmentIndex = savedInstanceState.getInt(PAGE_STATE_INTENT_KEY_CURRENTFRAGMENTINDEX);
            }
            if (savedInstanceState.containsKey(PAGE_STATE_INTENT_KEY_ISSPLASHDISPLAYED)) {
                AppManager.setSplashDisplayed(savedInstanceState.getBoolean(PAGE_STATE_INTENT_KEY_ISSPLASHDISPLAYED));
            }
            // Collects restored fragments so initData can reuse them when exactly TAB_NO are found
            // instead of creating duplicates.
            for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                Fragment fragment = getSupportFragmentManager().getFragments().get(i);
                if (fragment instanceof BaseFragment) {
                    fragments.add((BaseFragment) fragment);
                }
            }
        }
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setContentView(R.layout.activity_main);
        // Notification channels are created before anything else so they exist even if the
        // activity exits immediately below.
        disposeAndroidONotifyBar();
        // An exit request closes the app before the event handler, EventBus registration or views
        // are set up.
        if (exitApp(getIntent())) {
            MainApplication.exitApp(this);
            return;
        }
        // The handler must exist before registration, because eventReceived posts to it as soon as
        // events start arriving.
        eventBusHandler = new EventBusHandler(this);
        EventUtil.registerEventManger(this);
        getIntentData(getIntent());
        findView();

        // Cached navigation items are preloaded so onLaunchPrepared can decide tab visibility
        // before the network fetch in initData completes.
        List<NaviBarItem> localBarItems = NaviBarItemManager.getAll();
        if (localBarItems.size() > 0) {
            barItems.addAll(localBarItems);
        }
        String dataString = getIntent().getDataString();

        //App快捷方式扫码
        boolean isLaunchFromAppShortcut = false;
        // A data string starting with "shortcut" marks a launch from an app shortcut, which skips
        // the splash screen.
        if (!TextUtils.isEmpty(dataString) && dataString.startsWith("shortcut")) {
            isLaunchFromAppShortcut = true;
        }
        // When the splash is skipped or already shown, setup starts right away; otherwise it waits
        // for the App_LaunchPrepared event, presumably sent once the splash screen finishes, and
        // the main UI is hidden meanwhile.
        if (isLaunchFromAppShortcut || AppManager.isSplashDisplayed()) {
            onLaunchPrepared();
        } else {
            // Hides the background, bar and pager, then restores them after 500 ms unless the
            // activity was destroyed, so the main UI is not drawn while SplashActivity is
            // starting.
            vRoot.setBackgroundColor(getResources().getColor(R.color.transparent));
            findViewById(R.id.ll_tab).setVisibility(View.GONE);
            vp.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mIsDestroy) {
                        vRoot.setBackgroundColor(getResources().getColor(R.color.uni_bg));
                        findViewById(R.id.ll_tab).setVisibility(View.VISIBLE);
                        vp.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
            startActivity(new Intent(this, SplashActivity.class));
        }
        // The launch-type statistic is sent only for ACTION_MAIN intents, with the intent data
        // string as its attribute, or "main" when there is none.
        Intent actIntent = getIntent();
        if (actIntent != null) {
            if (!TextUtils.isEmpty(actIntent.getDataString())) {
                if (Intent.ACTION_MAIN.equals(actIntent.getAction())) {
                    AppStatistics.onEvent(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1(actIntent.getDataString()));
                }
            } else {
                if (Intent.ACTION_MAIN.equals(actIntent.getAction())) {
                    AppStatistics.onEvent(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1("main"));
                }
            }
        }
    }

    /**
     * On Android O and later it registers two channels, one at high and one at low importance; it
     * runs on every onCreate, and registering a channel id that already exists does not reset the
     * importance the user chose.
     */
    private void disposeAndroidONotifyBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(Constants.APP_CHANNEL_ID,Constants.APP_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            NotificationChannel otherChannel = new NotificationChannel(Constants.OTHER_CHANNEL_ID,Constants.OTHER_CHANNEL_NAME,NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(otherChannel);
        }
    }

    /**
     * Runs once the splash stage is over: reads the first-launch flag and then sets it, requests
     * settings (initData follows in their callback), decides which tabs are visible, redraws the
     * bar, moves the pager and starts screenshot listening.
     */
    private void onLaunchPrepared() {
        isEverLaunchApp = SPManager.get("isEverLaunchApp", false);
        if (!isEverLaunchApp) {
            SPManager.set("isEverLaunchApp", true);
        }
        setupBySetting();
        setTabShowableIfNeed();//确定展示哪些Tab
        updateBarItemUI();
        // currentFragmentIndex was just set by setTabShowableIfNeed to the first visible tab, so
        // the pager moves to that tab.
        vp.setCurrentItem(currentFragmentIndex - 1, true);
        addScreenShortListen();
    }

    /**
     * On each screenshot it reports the top activity's page event id, class name and message
     * through a background AsyncTask; nothing is reported when no top activity info is available.
     */
    private void addScreenShortListen() {
        screenShotListenManager = ScreenShotListenManager.newInstance(this);
        screenShotListenManager.setListener(
                new ScreenShotListenManager.OnScreenShotListener() {
                    @Override
                    public void onShot(String imagePath) {
                        MainApplication.TopActivityInfo topActivityInfo = MainApplication.getContext().getTopActivityInfo();
                        if (topActivityInfo != null) {
                            new AsyncTask<MainApplication.TopActivityInfo, Void, Void>() {
                                @Override
                                protected Void doInBackground(MainApplication.TopActivityInfo... params) {
                                    if (params != null && params.length > 0) {
                                        AppNetManager.reportScreenShot(params[0].curPageEventId, params[0].className, params[0].msg);
                                    }
                                    return null;
                                }
                            }.execute(topActivityInfo);
                        }
                    }
                }
        );
        // 开始监听
        screenShotListenManager.startListen();
    }

    /**
     * Web views registered here are forwarded the activity's resume, pause, destroy and result
     * callbacks; null views are never added.
     */
    private List<CxWebView> needLicenseActivityLifeCWVs = new ArrayList<CxWebView>();

    public void addNeedLicenseActivityLifeCWVs(CxWebView webView) {
        if(webView != null) {
            needLicenseActivityLifeCWVs.add(webView);
        }
    }

    /**
     * True only when the intent carries an exitApp extra whose value is true; a null intent or
     * missing extra gives false.
     */
    private boolean exitApp(Intent intent) {
        return intent != null && intent.hasExtra("exitApp") && intent.getBooleanExtra("exitApp", false);
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_main);
    }

    /**
     * Settings arrive in an asynchronous callback; each known model name is copied into the Tab1
     * holder or the tab URL fields and unknown names are ignored. The first callback builds the
     * tabs through initData, and later callbacks update the fragments already built.
     */
    private void setupBySetting() {
        AppBaseSettingManager.getAppBaseSettingsInAsyncTask(new AppBaseSettingManager.AppBaseSettingsGotCallback() {
            @Override
            public void onAppBaseSettingsGot(@NonNull List<AppBaseSetting> settings) {
                if (tab1SettingHolder == null) {
                    tab1SettingHolder = new Tab1Fragment.Tab1AppBaseSettingHolder();
                }
                for (AppBaseSetting setting : settings) {
                    String modelValue = setting.getModelValue();
                    String umengEvent = setting.getUmengEvent();
                    switch (setting.getModelName()) {
                        case "syChezhutehuiName":
                            tab1SettingHolder.baiChuanTitle = modelValue;
                            break;
                        case "syChezhutehuiUrl":
                            tab1SettingHolder.baiChuanMoreUrl = modelValue;
                            break;
                        case "syChezhutehuiSwitch":
                            // Only the exact value "1" enables this, so "true", "0" or a missing
                            // value all leave it disabled.
                            tab1SettingHolder.isBaiChuanEnable = "1".equals(modelValue);
                            break;
                        case "tab2Url":
                            tab2Url = modelValue;
                            tab2PageEventId = umengEvent;
                            break;
                        case "tab3Url":
                            tab3Url = modelValue;
                            tab3PageEventId = umengEvent;
                            break;
                        case "tab4Url":
                            tab4Url = modelValue;
                            tab4PageEventId = umengEvent;
                            break;
                        case "syInnerWebUrl":
                            tab1SettingHolder.innerWebUrl = modelValue;
                            break;
                        case "h5IndexAddCar"://添加车牌
                            // An empty or null value falls back to the built-in H5 address from
                            // Constants.DefH5Index; the four cases below follow the same rule.
                            tab1SettingHolder.addCarUrl = TextUtils.isEmpty(modelValue) ? Constants.DefH5Index.getAddCar() : modelValue;
                            break;
                        case "h5IndexEditCar"://编辑车牌号
                            tab1SettingHolder.editCarUrl = TextUtils.isEmpty(modelValue) ? Constants.DefH5Index.getEditCar() : modelValue;
                            break;
                        case "h5IndexCarDtl"://查询详情
                            tab1SettingHolder.carDtlUrl = TextUtils.isEmpty(modelValue) ? Constants.DefH5Index.getCarDtl() : modelValue;
                            break;
                        case "h5IndexViolationList"://违章详情
                            tab1SettingHolder.violationListUrl = TextUtils.isEmpty(modelValue) ? Constants.DefH5Index.getViolationList() : modelValue;
                            break;
                        case "h5IndexAnnualVerification"://年检详情
                            tab1SettingHolder.annualVerificationUrl = TextUtils.isEmpty(modelValue) ? Constants.DefH5Index.getAnnualVerification() : modelValue;
                            break;
                        case "syInmobiAdEnable"://inmobi广告
                            tab1SettingHolder.isInmobiAdEnable = "1".equals(modelValue);
                            break;
                        case "syCarLogoSelectionUrl"://车型选择
                            tab1SettingHolder.carModelSelectUrl = modelValue;
                            break;
                        case "syCarCardSwitch"://车卡管理
                            // Enabled by default: any value other than "0", including null, turns
                            // it on; the same rule applies to the entrance switch below.
                            tab1SettingHolder.isCarCardEnable = !("0".equals(modelValue));
                            break;
                        case "syExpressEntranceSwitch"://左下角车管家
                            tab1SettingHolder.isSrvEnable = !("0".equals(modelValue));
                            break;
                    }
                }
                // On the first callback the tab URLs above are already set, so newFragment inside
                // initData sees them when creating the web tabs.
                if (!isInited) {
                    initData();
                } else {
                    // Later callbacks update tabs in place; a web tab keeps the fragment type it
                    // was created with, even when the new URL would make newFragment choose the
                    // other type.
                    Tab1Fragment fragment1 = (Tab1Fragment) getTabFragment(TAB1);
                    if (fragment1 != null) {
                        fragment1.onSettingHolderChanged(tab1SettingHolder);
                    }
                    BaseFragment fragment2 = getTabFragment(TAB2);
                    if (fragment2 != null) {
                        if (fragment2 instanceof HomePageCxWebViewFragment) {
                            ((HomePageCxWebViewFragment) fragment2).onUrlUpdate(tab2Url, tab2PageEventId);
                        } else if (fragment2 instanceof HomePageWebViewFragment) {
                            ((HomePageWebViewFragment) fragment2).onUrlUpdate(tab2Url, tab2PageEventId);
                        }
                    }
                    BaseFragment fragment3 = getTabFragment(TAB3);
                    if (fragment3 != null) {
                        if (fragment3 instanceof HomePageCxWebViewFragment) {
                            ((HomePageCxWebViewFragment) fragment3).onUrlUpdate(tab3Url, tab3PageEventId);
                        } else if (fragment3 instanceof HomePageWebViewFragment) {
                            ((HomePageWebViewFragment) fragment3).onUrlUpdate(tab3Url, tab3PageEventId);
                        }
                    }
                    BaseFragment fragment4 = getTabFragment(TAB4);
                    if (fragment4 != null) {
                        if (fragment4 instanceof HomePageCxWebViewFragment) {
                            ((HomePageCxWebViewFragment) fragment4).onUrlUpdate(tab4Url, tab4PageEventId);
                        } else if (fragment4 instanceof HomePageWebViewFragment) {
                            ((HomePageWebViewFragment) fragment4).onUrlUpdate(tab4Url, tab4PageEventId);
                        }
                    }
                }
                // Set only after initData, so a second callback during the first never rebuilds
                // the fragments.
                isInited = true;
            }
        });
    }

    /**
     * Prompts at most once every seven days, and never on the first launch or below KitKat; 7 * 24
     * * 60 * 60 * 1000 = 604,800,000 ms still fits in an int. Example: a stored time eight days
     * old passes the check, the dialog shows, and the current time is stored.
     */
    private void checkNotificationPermission() {
        if (!isEverLaunchApp)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!OpsUtils.isNotificationEnabled(this)) {
                long lastTime = SPManager.get("last_show_notification_permission_time", 0L);
                long now = System.currentTimeMillis();
                // A stored time of 0 means the dialog was never shown, so it shows at once.
                if (lastTime == 0 || (now - lastTime) > (7 * 24 * 60 * 60 * 1000)) {
                    AlertDialogManager.showNotificationPermissionDialog(this);
                    SPManager.set("last_show_notification_permission_time", now);
                }
            }
        }
    }

    private void getIntentData(Intent intent) {
        // A missing extra selects TAB1.
        firstIndexShouldShow = intent.getIntExtra(Constants.IntentKey.TAB_INDEX, TAB1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the splash flag and current tab so onCreate can skip the splash screen and restore
        // the tab after recreation.
        outState.putBoolean(PAGE_STATE_INTENT_KEY_ISSPLASHDISPLAYED, AppManager.isSplashDisplayed());
        outState.putInt(PAGE_STATE_INTENT_KEY_CURRENTFRAGMENTINDEX, currentFragmentIndex);
        outState.putInt(Constants.IntentKey.TAB_INDEX, currentFragmentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (exitApp(intent)) {
            MainApplication.exitApp(this);
            return;
        }
        getIntentData(intent);
        showFragment(firstIndexShouldShow);
    }

    /**
     * Runs once, from the first settings callback: publishes the static instance, starts the
     * network fetch of navigation items, builds or reuses the five fragments, configures the
     * pager, selects the first tab, then handles network, notification, upgrade, blocks, cookies
     * and any shortcut scan result.
     */
    private void initData() {
        //准备开始处理数据
        instance = this;
        isRunning = true;
        isProgressBarShowable = false;
        executeAsyncTask(TASK_LOAD_NAVI_BAR_ITEM);

        // A restored list with any count other than TAB_NO is discarded and rebuilt; exactly
        // TAB_NO restored fragments are reused in the order the FragmentManager returned them.
        if (fragments.size() != TAB_NO) {
            fragments.clear();
        }
        if (fragments.size() == 0) {
            for (int i = 0; i < TAB_NO; i++) {
                fragments.add(newFragment(i + TAB1));
            }
        }

        // Swiping is disabled, so pages change only through bar taps and code calls.
        vp.setCanSlide(false);//禁止ViewPager左右滑动
        VpAdapter adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= 16) {
            vp.setScrollBarFadeDuration(400);
        }
        // A limit of TAB_NO keeps every page alive, so switching tabs does not tear down web tab
        // content.
        vp.setOffscreenPageLimit(TAB_NO);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // showFragment sets currentFragmentIndex before moving the pager, so code-driven
                // switches match here and are skipped; only page changes not already recorded
                // update the state and report the bar event.
                if (position != (currentFragmentIndex - 1)) {
                    currentFragmentIndex = position + 1;
                    targetFragment = getTabFragment(currentFragmentIndex);
                    if (targetFragment instanceof TabsBaseFragment) {
                        ((TabsBaseFragment) targetFragment).clickEvent();
                    }
                    updateBarItemUI();
                    String tag;
                    // Positions 0 to 3 map to the first four bar containers; any other position
                    // uses the mine container's tag.
                    switch (position) {
                        case 0:
                            tag = StringUtil.nullToEmpty(barHolderTab1.vgBarRoot.getTag());
                            break;
                        case 1:
                            tag = StringUtil.nullToEmpty(barHolderTab2.vgBarRoot.getTag());
                            break;
                        case 2:
                            tag = StringUtil.nullToEmpty(barHolderTab3.vgBarRoot.getTag());
                            break;
                        case 3:
                            tag = StringUtil.nullToEmpty(barHolderTab4.vgBarRoot.getTag());
                            break;
                        default:
                            tag = StringUtil.nullToEmpty(barHolderTabMine.vgBarRoot.getTag());
                    }
                    onEvent(getString(R.string.dynamics_event_homepage_bottom_bar), position, tag);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // A tab restored from saved state takes priority over the tab requested by the intent.
        if (currentFragmentIndex != -1) {
            firstIndexShouldShow = currentFragmentIndex;
        }
        // Forcing TAB1 first means showFragment below returns early when the target is TAB1 and
        // switches pages only for tabs 2 to 5.
        currentFragmentIndex = TAB1;

        showFragment(firstIndexShouldShow, false);

        // When offline, the notification prompt waits until the network dialog is dismissed, so
        // the two dialogs do not stack.
        if (!Utils.NetworkUtils.isOnline(this)) {
            AlertDialogManager.getInstance(this).showNetworkConfirmDialog(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkNotificationPermission();
                        }
                    });
        } else {
            checkNotificationPermission();
        }

        checkUpgradeStatus();

        // Only the mine tab has resume work, so this matters only when the restored or requested
        // tab is TAB5.
        handleEachFragmentOnResume(currentFragmentIndex);
        checkAndUpdateBlocksFromNet();

        BaseWebViewManager.synLoginCookies(this);
        // A scan result passed by the shortcut launch is opened through onScanRst and reported,
        // with a null result reported as an empty string.
        if (getIntent() != null && getIntent().hasExtra("scanRst")) {
            String scanRst = getIntent().getStringExtra("scanRst");
            onScanRst(scanRst);
            AppStatistics.onEvent(new EventBizBean(getResources().getString(R.string.event_launch_app_type)).setAttr1("shortcutScan").setAttr2(scanRst == null ? "" : scanRst));
        }
    }

    private EventBusHandler eventBusHandler;

    /**
     * Binds the five bar slots to holders, attaches the badge to the mine icon and gives every
     * slot the same 0.8f press feedback.
     */
    public void findView() {
        vRoot = (ViewGroup) findViewById(R.id.ll_wholePage);
        vp = (MyViewPager) findViewById(R.id.vp_main);

        barHolderTab1 = new NaviBarHolder();
        barHolderTab1.vgBarRoot = (ViewGroup) findViewById(R.id.vg_tab1);
        barHolderTab1.ivIcon = (ImageView) findViewById(R.id.iv_tab1);
        barHolderTab1.tvTitle = (TextView) findViewById(R.id.tv_tab1);

        barHolderTab2 = new NaviBarHolder();
        barHolderTab2.vgBarRoot = (ViewGroup) findViewById(R.id.vg_tab2);
        barHolderTab2.ivIcon = (ImageView) findViewById(R.id.iv_tab2);
        barHolderTab2.tvTitle = (TextView) findViewById(R.id.tv_tab2);

        barHolderTab3 = new NaviBarHolder();
        barHolderTab3.vgBarRoot = (ViewGroup) findViewById(R.id.vg_tab3);
        barHolderTab3.ivIcon = (ImageView) findViewById(R.id.iv_tab3);
        barHolderTab3.tvTitle = (TextView) findViewById(R.id.tv_tab3);

        barHolderTab4 = new NaviBarHolder();
        barHolderTab4.vgBarRoot = (ViewGroup) findViewById(R.id.vg_tab4);
        barHolderTab4.ivIcon = (ImageView) findViewById(R.id.iv_tab4);
        barHolderTab4.tvTitle = (TextView) findViewById(R.id.tv_tab4);

        barHolderTabMine = new NaviBarHolder();
        barHolderTabMine.vgBarRoot = (ViewGroup) findViewById(R.id.vg_tab_mine);
        barHolderTabMine.ivIcon = (ImageView) findViewById(R.id.iv_tab_mine);
        barHolderTabMine.tvTitle = (TextView) findViewById(R.id.tv_tab_mine);

        // The badge is capped at 99 and hidden while its text is empty; updateMsgCount later
        // switches hide-on-empty according to the upgrade tag.
        bvTabMine = new BadgeView(this);
        bvTabMine.setBackground(9, ContextCompat.getColor(this, R.color.color_accent));
        bvTabMine.setTargetView(barHolderTabMine.ivIcon);
        bvTabMine.setMaxNumDisp(99);
        bvTabMine.setBadgeMargin(0, 2, 24, 0);
        bvTabMine.setHideOnNull(true);
        bvTabMine.setGravity(Gravity.CENTER);
        bvTabMine.setText("");

        barHolderTab1.vgBarRoot.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        barHolderTab2.vgBarRoot.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        barHolderTab3.vgBarRoot.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        barHolderTab4.vgBarRoot.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        barHolderTabMine.vgBarRoot.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
    }

    public ViewGroup getVRoot() {
        return vRoot;
    }

    /**
     * Returns whatever SnackAdManager decides about showing the masked ad over the root view.
     */
    public boolean showMaskSnackAd(SnackAd snackAd) {
        return SnackAdManager.showMaskSnackAdIfNeed(vRoot, snackAd);
    }

    /**
     * Sets the mine badge from the cached "mine_total_count" string and passes Tab1 the total
     * unread count plus the IM unread count, together with whether normal messages are unread.
     */
    public void updateMsgCount() {
        // A value that cannot be parsed is treated as 0 and clears the badge.
        int mineBlockTotal = CastUtil.cast(SPManager.get("mine_total_count", "0"), 0);
        // Hide-on-empty is turned on only when the upgrade tag is "2", and off otherwise,
        // including when the tag is null.
        bvTabMine.setHideOnNull("2".equals(MainApplication.upgradeTag));
        if (mineBlockTotal > 0) {
            bvTabMine.setBadgeCount(mineBlockTotal);
            // Counts above 99 replace the badge text with "...", e.g. 150 shows "...", and the
            // margin below is chosen from the text actually shown.
            if (mineBlockTotal > 99) {
                bvTabMine.setText("...");
            }
            bvMarginSetup(bvTabMine.getText().toString());
        } else {
            bvTabMine.setText("");
            bvMarginSetup("");
        }

        // Tab1 is updated only once its view exists, because the message count lives in that view.
        Tab1Fragment fragment1 = (Tab1Fragment) getTabFragment(TAB1);
        if (fragment1 != null && fragment1.isViewCreated()) {
            int imUnreadCount = SPManager.get("message_im_unread", 0);
            boolean normalHasNew = SPManager.getMessageNormalUnread() > 0;
            int totalUnReadCount = SPManager.get("msg_total_unread_count", 0);
            fragment1.updateMsgCount(totalUnReadCount + imUnreadCount, normalHasNew);
        }
    }

    /**
     * Takes a 1-based tab number and returns null outside 1..fragments.size(), which covers every
     * tab until initData fills the list.
     */
    public BaseFragment getTabFragment(int tabId) {
        if (tabId > 0 && tabId <= fragments.size()) {
            return fragments.get(tabId - 1);
        } else {
            return null;
        }
    }

    /**
     * Moves the badge according to text length from 0 to 3 characters, e.g. "7" gets right margin
     * 20 and "..." gets 10; longer text keeps the previous margins.
     */
    private void bvMarginSetup(String text) {
        switch (text.length()) {
            case 0: {
                bvTabMine.setBadgeMargin(0, 3, 22, 0);
                break;
            }
            case 1: {
                bvTabMine.setBadgeMargin(0, 2, 20, 0);
                break;
            }
            case 2: {
                bvTabMine.setBadgeMargin(0, 2, 14, 0);
                break;
            }
            case 3: {
                bvTabMine.setBadgeMargin(0, 2, 10, 0);
                break;
            }
        }
    }

    /**
     * Switches tabs from user or code requests and does nothing when the tab is already current;
     * the state is set before the pager moves so the page listener skips the same change.
     */
    public void showFragment(int tab, boolean clickByUser) {
        if (currentFragmentIndex == tab) {
            return;
        }
        currentFragmentIndex = tab;
        targetFragment = getTabFragment(tab);

        if (clickByUser && targetFragment instanceof TabsBaseFragment) {
            ((TabsBaseFragment) targetFragment).clickEvent();
        }
        updateBarItemUI();
        vp.setCurrentItem(tab - 1, true);
        LogUtils.d("--->", "showFragment " + tab);
    }

    /**
     * Unlike the overload above, it always switches, leaves targetFragment unchanged and never
     * fires clickEvent.
     */
    public void showFragment(int tab) {
        currentFragmentIndex = tab;
        updateBarItemUI();
        vp.setCurrentItem(tab - 1, true);
        LogUtils.d("--->", "showFragment index=" + tab);
    }

    /**
     * Builds the fragment for a 1-based tab number; tabs 2 to 4 use the CxWebView-based fragment
     * when AppUtils reports the URL supports JS API v3, and the plain web fragment otherwise;
     * unknown numbers get a default Tab1Fragment.
     */
    private BaseFragment newFragment(int tab) {
        switch (tab) {
            case TAB1:
                return Tab1Fragment.newInstance(tab1SettingHolder);
            case TAB2:
                if (AppUtils.isSupportCXYJSApiV3(tab2Url)) {
                    CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
                    pageConfig.eventId = tab2PageEventId;
                    return HomePageCxWebViewFragment.newInstance(tab2Url, pageConfig);
                } else {
                    return HomePageWebViewFragment.newInstance(tab2Url, tab2PageEventId, TAB2);
                }
            case TAB3:
                if (AppUtils.isSupportCXYJSApiV3(tab3Url)) {
                    CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
                    pageConfig.eventId = tab3PageEventId;
                    return HomePageCxWebViewFragment.newInstance(tab3Url, pageConfig);
                } else {
                    return HomePageWebViewFragment.newInstance(tab3Url, tab3PageEventId, TAB3);
                }
            case TAB4:
                if (AppUtils.isSupportCXYJSApiV3(tab4Url)) {
                    CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
                    pageConfig.eventId = tab4PageEventId;
                    return HomePageCxWebViewFragment.newInstance(tab4Url, pageConfig);
                } else {
                    return HomePageWebViewFragment.newInstance(tab4Url, tab4PageEventId, TAB4);
                }
            case TAB5:
                return new TabMineFragment();
            default:
                return new Tab1Fragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats, and it is always consumed; other
        // keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentFragmentIndex == TAB2||currentFragmentIndex==TAB3||currentFragmentIndex==TAB4) {
                BaseFragment fragment = getTabFragment(currentFragmentIndex);
                // A plain web tab shows the exit dialog only when handleGoBack returns true; any
                // other web tab fragment handles back itself through onClickBack.
                if(fragment instanceof HomePageWebViewFragment){
                HomePageWebViewFragment targetFragment = (HomePageWebViewFragment) fragment;
                if (targetFragment != null && targetFragment.isViewCreated()) {
                    if (targetFragment.handleGoBack()) {
                        AlertDialogManager.showExitDialog(this);
                    }
                }
                }else if(fragment!=null){
                    fragment.onClickBack();
                }
            } else {
                // Tabs 1 and 5 have no in-page history here, so back always asks whether to exit.
                AlertDialogManager.showExitDialog(this);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only Tab1 reacts to a restart, and only when it was the most recently selected fragment.
        if (targetFragment != null && targetFragment instanceof Tab1Fragment) {
            ((Tab1Fragment) targetFragment).activityRestart();
        }
    }

    @Override
    protected void onResume() {
        // Registered web views are resumed before super.onResume.
        if (needLicenseActivityLifeCWVs.size() > 0) {
            for (CxWebView cxWebView : needLicenseActivityLifeCWVs) {
                if (cxWebView != null) {
                    cxWebView.onResume();
                }
            }
        }
        super.onResume();
        ToastUtil.cancelToast();
        // Before initData there are no fragments or adapter, so the tab and bar refresh waits for
        // initialisation.
        if (isInited) {
            handleEachFragmentOnResume(currentFragmentIndex);
            updateBarItemUI();
            vp.setCurrentItem(currentFragmentIndex - 1, true);
        }
    }

    public void checkAndUpdateBlocksFromNet() {
        // The static loading flag stops a second fetch of the "mine" blocks from starting while
        // one is still running.
        if (!GetBlocksTask.isLoading) {
            new GetBlocksTask().execute("mine");
        }
    }

    /**
     * Only TAB5 has resume work, and only when its view exists; the other cases are empty.
     */
    private void handleEachFragmentOnResume(int tab) {
        switch (tab) {
            case TAB1:
                break;
            case TAB2:
                break;
            case TAB3:
                break;
            case TAB4:
                break;
            case TAB5:
                TabMineFragment mineFragment = (TabMineFragment) getTabFragment(TAB5);
                if (mineFragment != null && mineFragment.isViewCreated()) {
                    mineFragment.handleOnActivityResume();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        // Registered web views are paused before super.onPause.
        if (needLicenseActivityLifeCWVs.size() > 0) {
            for (CxWebView cxWebView : needLicenseActivityLifeCWVs) {
                if (cxWebView != null) {
                    cxWebView.onPause();
                }
            }
        }
        super.onPause();
    }

    /**
     * Redraws all five slots, marking slot currentFragmentIndex - 1 as selected; nothing is drawn
     * while no tab is chosen.
     */
    private void updateBarItemUI() {
        if(currentFragmentIndex<=0){
            return;
        }
        for (int i = 0; i < TAB_NO; i++) {
            updateBarItemUI(i, i == (currentFragmentIndex - 1));
        }
    }

    /**
     * @param index    作用域：[0-4]
     * @param selected 是否选中当前ui
     */
    private void updateBarItemUI(int index, boolean selected) {
        // Rejects indexes outside the documented range, so a switch below always finds a holder.
        if (index < 0 || index > 4) {
            return;
        }
        String title = "";
        String eventId = "";
        int defaultRes = -1;
        int pressRes = -1;
        int defaultTextColor = ContextCompat.getColor(this, R.color.text_gray);
        int selectedTextColor = ContextCompat.getColor(this, R.color.color_primary);
        String defPicKey = "";
        String defPicSelectedKey = "";
        NaviBarHolder holder = null;

        // With no matching item a slot uses built-in titles, event ids and drawables; with an item
        // it uses the item's title and colours and cached icon files by name, and keeps the
        // built-in drawables as fallbacks. An item with an empty event id falls back to the
        // built-in id.
        NaviBarItem item = findTargetBarItem(index);
        switch (index + TAB1) {
            case TAB1:
                if (item == null) {
                    eventId = getString(R.string.cxy_event_tab1);
                    title = getString(R.string.tab1_name);
                } else {
                    eventId = TextUtils.isEmpty(item.getEventId()) ? getString(R.string.cxy_event_tab1) : item.getEventId();
                    title = item.getTabBarTitle();
                    defPicKey = "iconTab1.png";
                    defPicSelectedKey = "iconTab1Checked.png";
                }
                defaultRes = R.drawable.rb_seletor_main_acitvity_bar_tab1_default_v2;
                pressRes = R.drawable.rb_seletor_main_acitvity_bar_tab1_press_v2;
                holder = barHolderTab1;
                break;
            case TAB2:
                if (item == null) {
                    eventId = getString(R.string.cxy_event_tab2);
                    title = getString(R.string.tab2_name);
                } else {
                    eventId = TextUtils.isEmpty(item.getEventId()) ? getString(R.string.cxy_event_tab2) : item.getEventId();
                    title = item.getTabBarTitle();
                    defPicKey = "iconTab2.png";
                    defPicSelectedKey = "iconTab2Checked.png";
                }
                defaultRes = R.drawable.rb_seletor_main_acitvity_bar_tab2_default_v2;
                pressRes = R.drawable.rb_seletor_main_acitvity_bar_tab2_press_v2;
                holder = barHolderTab2;
                break;
            case TAB3:
                if (item == null) {
                    eventId = getString(R.string.cxy_event_tab3);
                    title = getString(R.string.tab3_name);
                } else {
                    eventId = TextUtils.isEmpty(item.getEventId()) ? getString(R.string.cxy_event_tab3) : item.getEventId();
                    title = item.getTabBarTitle();
                    defPicKey = "iconTab3.png";
                    defPicSelectedKey = "iconTab3Checked.png";
                }
                defaultRes = R.drawable.rb_seletor_main_acitvity_bar_tab3_default_v2;
                pressRes = R.drawable.rb_seletor_main_acitvity_bar_tab3_press_v2;
                holder = barHolderTab3;
                break;
            case TAB4:
                if (item == null) {
                    eventId = getString(R.string.cxy_event_tab4);
                    title = getString(R.string.tab4_name);
                } else {
                    eventId = TextUtils.isEmpty(item.getEventId()) ? getString(R.string.cxy_event_tab4) : item.getEventId();
                    title = item.getTabBarTitle();
                    defPicKey = "iconTab4.png";
                    defPicSelectedKey = "iconTab4Checked.png";
                }
                defaultRes = R.drawable.rb_seletor_main_acitvity_bar_tab4_default_v2;
                pressRes = R.drawable.rb_seletor_main_acitvity_bar_tab4_press_v2;
                holder = barHolderTab4;
                break;
            case TAB5:
                if (item == null) {
                    eventId = getString(R.string.cxy_event_tab_mine);
                    title = getString(R.string.tab_mine_name);
                } else {
                    eventId = TextUtils.isEmpty(item.getEventId()) ? getString(R.string.cxy_event_tab_mine) : item.getEventId();
                    title = item.getTabBarTitle();
                    defPicKey = "iconTabMine.png";
                    defPicSelectedKey = "iconTabMineChecked.png";
                }
                defaultRes = R.drawable.rb_seletor_main_acitvity_bar_tab_mine_default_v2;
                pressRes = R.drawable.rb_seletor_main_acitvity_bar_tab_mine_press_v2;
                holder = barHolderTabMine;
                break;
        }
        if (holder == null) {
            return;
        }
        // An empty title hides the text view, leaving the icon alone.
        if (TextUtils.isEmpty(title)) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setText(title);
            holder.tvTitle.setVisibility(View.VISIBLE);
        }
        holder.ivIcon.setSelected(selected);
        if (selected) {
            if (item == null) {
                // The selected icon is loaded through DisplayNavigationGif so an animated GIF can
                // play; with no item the pressed drawable is both the image and its fallback.
                new DisplayNavigationGif<Integer>().displayNavigationGif(this, holder.ivIcon, pressRes, pressRes, true);
            } else {
                new DisplayNavigationGif<>().displayNavigationGif(this, holder.ivIcon, pressRes, ImageCacheUtil.getNavigationIconPath(defPicSelectedKey), true);
            }
            // With no item an empty colour string is passed together with the built-in selected
            // colour.
            holder.tvTitle.setTextColor(CastUtil.castColor(item == null ? "" : item.getTabBarSelectedTitleColor(), selectedTextColor));
        } else {
            if (item == null) {
                // Unselected icons load as static bitmaps with disk caching off; a cached item
                // icon shows the default drawable as placeholder and on error.
                Glide.with(this).load(defaultRes).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.ivIcon);
            } else {
                Glide.with(this).load(ImageCacheUtil.getNavigationIconPath(defPicKey)).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(defaultRes).error(defaultRes).into(holder.ivIcon);
            }
            holder.tvTitle.setTextColor(CastUtil.castColor(item == null ? "" : item.getTabBarNormalTitleColor(), defaultTextColor));
        }

        // The tag stores the event id that onClick and the pager listener report for this slot.
        holder.vgBarRoot.setTag(eventId);
        // The first draw of the slot matching firstIndexShouldShow reports its event id once; e.g.
        // with firstIndexShouldShow 1 the first full redraw reports tab 1's id.
        if (!isFirstTabEventReported && (index + TAB1) == firstIndexShouldShow) {
            onEvent(eventId);
            isFirstTabEventReported = true;
        }
    }

    /**
     * Loads a resource id or a file path into a tab icon, playing GIFs once, since the target's
     * second argument is the loop count. On failure, or with an unknown drawable type, the first
     * attempt reloads the default resource once with firstDispose false, and a second failure sets
     * the resource directly, so a fallback retries at most once.
     */
    public class DisplayNavigationGif <T> {
        public void displayNavigationGif(final Context context, final ImageView ivIcon, final int defaultIconResource, final T model, final boolean firstDispose) {
            Glide.with(context).
                    load(model).
                    diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<T, GlideDrawable>(){
                        //加载失败
                        @Override
                        public boolean onException(Exception e, T model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // The retry is posted to the handler so it starts after Glide's
                            // failure callback returns.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (firstDispose) {
                                        new DisplayNavigationGif<Integer>().displayNavigationGif(MainActivity.this, ivIcon, defaultIconResource, defaultIconResource,  false);
                                    } else {
                                        ivIcon.setImageResource(defaultIconResource);
                                    }
                                }
                            });

                            // Returning false lets Glide finish its normal failure handling on the
                            // target.
                            return false;
                        }
                        //加载成功
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // For a GIF the total play time is summed from the frame delays and
                            // logged, and false lets the target play it.
                            if (resource instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) resource;
                                GifDecoder gifDecoder = gifDrawable.getDecoder();
                                long duration = 0;
                                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                    duration += gifDecoder.getDelay(i);
                                }
                                Log.e(TAG, "动画时长" + duration);
                            } else if (resource instanceof GlideBitmapDrawable) {
                                // A bitmap is set directly and true stops the target from handling
                                // it again.
                                ivIcon.setImageDrawable((GlideBitmapDrawable)resource);
                                return true;
                            } else {
                                // 未知类型的图片，退回默认图标
                                if (firstDispose) {
                                    new DisplayNavigationGif<Integer>().displayNavigationGif(MainActivity.this, ivIcon, defaultIconResource, defaultIconResource,  false);
                                } else {
                                    ivIcon.setImageResource(defaultIconResource);
                                }
                                return true;
                            }
                            return false;
                        }
            })
                    .into(new GlideDrawableImageViewTarget(ivIcon,1));
        }
    }

    /**
     * Plays the tab_zoom animation on an icon and its title once the icon view has been laid out.
     */
    private void setAnimation(final ImageView imageView, final TextView textView) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                Animation animationIv = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tab_zoom);
                imageView.startAnimation(animationIv);

                Animation animationTv = AnimationUtils.loadAnimation(MainActivity.this, R.anim.tab_zoom);
                textView.startAnimation(animationTv);
            }
        });
    }

    /**
     * With no navigation items all five slots are shown; otherwise a slot is visible only if an
     * item with its index exists. The current tab becomes the first visible tab, or TAB1 when none
     * is. Example: items with indexes "2" and "5" hide tabs 1, 3 and 4, making tab 2 current and
     * pager position 1.
     */
    private void setTabShowableIfNeed() {
        List<NaviBarHolder> holdersToGone = new ArrayList<>();
        List<NaviBarHolder> holdersToVisible = new ArrayList<>();
        List<Integer> fragmentNewIndex = new ArrayList<>();
        if (barItems.size() == 0) {
            holdersToVisible.add(barHolderTab1);
            holdersToVisible.add(barHolderTab2);
            holdersToVisible.add(barHolderTab3);
            holdersToVisible.add(barHolderTab4);
            holdersToVisible.add(barHolderTabMine);
        } else {
            for (int i = 0; i < TAB_NO; i++) {
                NaviBarItem item = findTargetBarItem(i);
                switch (i) {
                    case 0:
                        if (item == null) {
                            holdersToGone.add(barHolderTab1);
                        } else {
                            fragmentNewIndex.add(new Integer(TAB1));
                            holdersToVisible.add(barHolderTab1);
                        }
                        break;
                    case 1:
                        if (item == null) {
                            holdersToGone.add(barHolderTab2);
                        } else {
                            fragmentNewIndex.add(new Integer(TAB2));
                            holdersToVisible.add(barHolderTab2);
                        }
                        break;
                    case 2:
                        if (item == null) {
                            holdersToGone.add(barHolderTab3);
                        } else {
                            fragmentNewIndex.add(new Integer(TAB3));
                            holdersToVisible.add(barHolderTab3);
                        }
                        break;
                    case 3:
                        if (item == null) {
                            holdersToGone.add(barHolderTab4);
                        } else {
                            fragmentNewIndex.add(new Integer(TAB4));
                            holdersToVisible.add(barHolderTab4);
                        }
                        break;
                    case 4:
                        if (item == null) {
                            holdersToGone.add(barHolderTabMine);
                        } else {
                            fragmentNewIndex.add(new Integer(TAB5));
                            holdersToVisible.add(barHolderTabMine);
                        }
                        break;
                }
            }
        }

        // Hiding runs before showing, so each slot ends in the state chosen above.
        for (NaviBarHolder holder : holdersToGone) {
            holder.vgBarRoot.setVisibility(View.GONE);
        }
        for (NaviBarHolder holder : holdersToVisible) {
            holder.vgBarRoot.setVisibility(View.VISIBLE);
        }

        if (fragmentNewIndex.size() > 0) {
            currentFragmentIndex = fragmentNewIndex.get(0);
        } else {
            currentFragmentIndex = TAB1;
        }
        updateBarItemUI();
        vp.setCurrentItem(currentFragmentIndex - 1, true);
    }

    /**
     * Maps a 0-based slot to the item index string "1" to "5"; with duplicate indexes the first
     * item in the list wins, and a slot out of range gives null.
     */
    private NaviBarItem findTargetBarItem(int index) {
        String tabIndex;
        NaviBarItem resultItem = null;
        switch (index) {
            case 0:
                tabIndex = "1";
                break;
            case 1:
                tabIndex = "2";
                break;
            case 2:
                tabIndex = "3";
                break;
            case 3:
                tabIndex = "4";
                break;
            case 4:
                tabIndex = "5";
                break;
            default:
                tabIndex = "";
        }
        if (!TextUtils.isEmpty(tabIndex)) {
            for (NaviBarItem item : barItems) {
                if (tabIndex.equals(item.getIndex())) {
                    resultItem = item;
                    break;
                }
            }
        }
        return resultItem;
    }

    /**
     * Runs off the main thread: the local task reads cached items and the network task fetches
     * fresh ones; other ids go to the base class.
     */
    @Override
    protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
        Object resultObj;
        switch (taskId) {
            case TASK_LOAD_NAVI_BAR_ITEM_LOCAL:
                resultObj = NaviBarItemManager.getAll();
                break;
            case TASK_LOAD_NAVI_BAR_ITEM:
                resultObj = AppNetManager.getNaviBarItems();
                break;
            default:
                resultObj = super.doInBackgroundTask(taskId, params);
        }
        return resultObj;
    }

    /**
     * A null result keeps the current items, but tab visibility is still recomputed, which also
     * resets the current tab to the first visible one.
     */
    @Override
    protected void onPostExecuteTask(int taskId, Object resultObj) throws NormalException {
        switch (taskId) {
            case TASK_LOAD_NAVI_BAR_ITEM:
            case TASK_LOAD_NAVI_BAR_ITEM_LOCAL:
                List<NaviBarItem> items = (List<NaviBarItem>) resultObj;
                if (items != null) {
                    barItems.clear();
                    barItems.addAll(items);
                }
                setTabShowableIfNeed();
                break;
            default:
                super.onPostExecuteTask(taskId, resultObj);
        }
    }

    private NaviBarHolder barHolderTab1;
    private NaviBarHolder barHolderTab2;
    private NaviBarHolder barHolderTab3;
    private NaviBarHolder barHolderTab4;
    private NaviBarHolder barHolderTabMine;

    /**
     * Groups the three views of one bottom bar slot so updateBarItemUI can treat all five slots
     * alike.
     */
    private class NaviBarHolder {
        ViewGroup vgBarRoot; // 底部导航元素的视图根容器
        ImageView ivIcon;
        TextView tvTitle;
    }

    /**
     * Marks the activity destroyed for delayed runnables, clears the static handle, unregisters
     * from EventBus, destroys registered web views and stops screenshot listening, then clears
     * channel shortcut items after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        mIsDestroy = true;
        isRunning = false;
        instance = null;
        EventUtil.unRegisterEventManger(this);
        if (needLicenseActivityLifeCWVs.size() > 0) {
            for (CxWebView cxWebView : needLicenseActivityLifeCWVs) {
                if (cxWebView != null) {
                    cxWebView.onDestory();
                }
            }
        }
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
        super.onDestroy();
        ChannelShortcutItemManager.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Schedules at most one upgrade dialog, only on Wi-Fi and only when an upgrade tag is set; the
     * tag is read as an int with default 2, and only 0 and 1 show the dialog, 100 ms later. The
     * flag is set before posting, so repeated events cannot queue two dialogs.
     */
    public void checkUpgradeStatus() {
        if (MainApplication.upgradeTag != null && !upgradeDialogDisplayed && MyAppUtils.getNetType(this) == ConnectivityManager.TYPE_WIFI) {
            switch (Utils.CastUtils.cast(MainApplication.upgradeTag, 2)) {
                case 0: {
                    upgradeDialogDisplayed = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogManager.showUpgradeDialog(MainActivity.this, MainApplication.upgradeUrl,
                                    MainApplication.upgradeTag, MainApplication.upgradeImgUrl, MainApplication.upgradeContent);
                        }
                    }, 100);
                    break;
                }
                case 1: {
                    upgradeDialogDisplayed = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogManager.showUpgradeDialog(MainActivity.this, MainApplication.upgradeUrl,
                                    MainApplication.upgradeTag, MainApplication.upgradeImgUrl, MainApplication.upgradeContent);
                        }
                    }, 100);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a web tab (2 to 4) is current the result goes only to that fragment and the steps
        // below are skipped.
        if(currentFragmentIndex == TAB2||currentFragmentIndex == TAB3||currentFragmentIndex == TAB4){
            getTabFragment(currentFragmentIndex).onActivityResult(requestCode, resultCode,data);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
            if (needLicenseActivityLifeCWVs.size() > 0) {
                for (CxWebView cxWebView : needLicenseActivityLifeCWVs) {
                    if (cxWebView != null) {
                        cxWebView.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            // Results are passed to the share SDK only while initData's isRunning flag is set.
            if (isRunning) {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
            switch (requestCode) {
                // 100 carries a scan result in the "result" extra; 107 refreshes Tab1's car list
                // and scrolls it to the top; 110 only refreshes; 106 applies a city change only
                // with result code 1004; 104 updates the mine tab's header.
                case 100:
                    if (data != null && data.getExtras() != null) {
                        String result = data.getExtras().getString("result");
                        onScanRst(result);
                    }
                    break;
                case 107:
                    updateTab1FragmentCarList();
                    scrollTab1FragmentCarListToFirstPosition();
                    break;
                case 110:
                    updateTab1FragmentCarList();
                    break;
                case 106:
                    if (resultCode == 1004) {
                        notifyTab1FragmentCityChange(data);
                    }
                    break;
                case 104:
                    updateTabMineFragmentHeadUi(resultCode, data);
                    break;
            }
        }
    }

    /**
     * A non-empty result is opened in a web view; an empty or null one shows a toast instead.
     */
    private void onScanRst(String result) {
        if (!TextUtils.isEmpty(result)) {
            WebviewManager.enter(this, result);
        } else {
            ToastUtil.toastShort(this, "请扫描蓝鲸二维码");
        }
    }

    private void notifyTab1FragmentCityChange(Intent data) {
        Tab1Fragment fragment = (Tab1Fragment) getTabFragment(TAB1);
        // The city is stored only when data is present and Tab1's view exists; otherwise the
        // change is dropped.
        if (data != null && fragment != null && fragment.isViewCreated()) {
            LocationSPManager.set("userCityName", data.getStringExtra("city"));
            LocationSPManager.set("userCityCode", data.getStringExtra("cityCode"));
            LocationSPManager.set("userCityAreaCode", data.getStringExtra("areaCode"));
            fragment.onCityChanged(true);
        }
    }

    private void updateTabMineFragmentHeadUi(int resultCode, Intent data) {
        TabMineFragment fragment = (TabMineFragment) getTabFragment(TAB5);
        if (fragment != null && fragment.isViewCreated()) {
            // A RESULT_OK reply with a cached header path updates the header from that file; any
            // other reply refreshes the header without one.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("headCacheFilePath")) {
                fragment.updateHeadUI(data.getStringExtra("headCacheFilePath"));
            } else {
                fragment.updateHeadUI();
            }
        }
    }

    private void scrollTab1FragmentCarListToFirstPosition() {
        Tab1Fragment fragment = (Tab1Fragment) getTabFragment(TAB1);
        if (fragment != null && fragment.isViewCreated()) {
            fragment.scrollCarListToFirstPosition();
        }
    }

    private void updateTab1FragmentCarList() {
        Tab1Fragment fragment = (Tab1Fragment) getTabFragment(TAB1);
        if (fragment != null && fragment.isViewCreated()) {
            fragment.updateCarList(false);
        }
    }

    /**
     * POSTING delivers on the poster's thread, so the event is queued to the main-thread handler
     * before any UI work.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void eventReceived(MyEvent event) {
        Message message = eventBusHandler.obtainMessage();
        message.obj = event;
        eventBusHandler.sendMessage(message);
    }

    private void onLoginStateChanged() {
        // A login change re-fetches the mine blocks.
        checkAndUpdateBlocksFromNet();
    }

    @Nullable
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Serves the activity's fragments list, position i being tab i + 1; FragmentPagerAdapter
     * reuses fragments the FragmentManager already holds for a position and calls getItem only for
     * positions it lacks.
     */
    class VpAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public VpAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
            // Notifies observers so the count matches the list passed in.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * Always false: this activity never reports swiping as enabled to its base class.
     */
    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

}
