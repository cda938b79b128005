/*
 * Runs the launch screen. A first run on Android 6.0+ without the read permissions goes straight
 * to WelcomeActivity; otherwise the necessary permissions are requested, and then either a cached
 * promotional image or a server-fetched advert is shown while AppManager initialises the app.
 * Entry needs the init callback to set isAutoLoginFinished, and then either the minimum display
 * time (6 s, or 9 s in API-ad mode) to pass or a skip. The flags are shared by UI clicks, the
 * async ad task, the download task and the countdown, so whichever of init and skip finishes
 * second performs the entry. Clicking an ad or promotion opens a web page with request code 116,
 * and its result resumes entry through delayToEnter(true).
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CircleProgressView;
import com.drarinor.cxystatistics.manager.AdMonitorManager;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.http.network.AdNetManager;
import com.talvalio.model.Advert;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.manager.ActivitesManager;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.MyAppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 启动页
 * 申请必要权限后展示启屏图片或api广告，等待应用初始化完成后进入应用。
 */

public class SplashActivity extends BaseActivityAsync implements View.OnClickListener {

    protected static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Task code passed to executeAsyncTask and matched in doInBackgroundTask, onPostExecuteTask
     * and onPostExecuteTaskError; any other code falls through to the base class.
     */
    private static final int TASK_SET_SPLASH_API_AD = 30;

    /**
     * Ring on the skip control; setCircleProgress only ever raises its value.
     */
    private CircleProgressView cProgress;

    //默认启动页停留六秒
    private final static long MIN_SPLASH_DISP_TIME = 6 * 1000;

    /**
     * Share of the 0–100 ring granted when initialisation completes; the countdown fills the
     * remaining 80 starting from this value.
     */
    private static final int AUTO_LOGIN_WEIGHT = 20;
    /**
     * When false, setupSplashImg makes the root background transparent.
     */
    private boolean spBmCache = false;//从sp中是否缓存了启屏图片
    /**
     * Also makes delayToEnter and its posted runnable skip entry until onActivityResult forces it.
     */
    private boolean isJumpWeb = false;//是否跳转了web页,防止多次点击启动多个web
    /**
     * Set by the skip button, by a missing promotion, or by an empty or failed API ad request.
     * When the init callback finds it set, it enters after 600 ms instead of waiting out the
     * minimum time.
     */
    private boolean isSkiped = false;//是否跳过了显示动画
    /**
     * Set only by the two completing init callbacks. The automatic entry paths check it, so they
     * cannot enter before init reports back. The skip button does not check it.
     */
    private boolean isAutoLoginFinished = false;
    /**
     * When false, enter() opens WelcomeActivity instead of sending App_LaunchFinish.
     */
    private boolean isEverEnterMain = false;//应用之前是否曾经进入过
    /**
     * True only when the spAdEnable setting is exactly "1". It decides which image view is shown,
     * whether the ad task fetches anything, and whether the minimum display time is 6 s or 9 s.
     */
    private boolean isSplashFromApiAd = false;//是否api请求落地的广告
    /**
     * Set in onDestroy so an init callback arriving afterwards skips loading the cached image with
     * Glide.
     */
    private boolean mIsDestroy=false;

    /**
     * Created at most once, so repeated delayToEnter calls never post a second entry; enter()
     * removes it from the handler.
     */
    private Runnable delayToEnterRunnable;
    private MyCountDownTask mCountDownTimer;
    private ViewGroup vgRoot;
    private ImageView ivApiAd;
    private ImageView ivSplashGif;
    @Nullable
    private static Handler mHandler = new Handler();
    /**
     * Promotion loaded in setupSplashImg; if it is null or not marked shown, clicks on the image
     * and the root do nothing.
     */
    private Activities splashActivities;
    /**
     * Written by the background download and read in its onPostExecute; cleared in onDestroy.
     */
    private File splashGifFile;
    /**
     * Reference point for the minimum display time measured in delayToEnter.
     */
    private long startDispTime;
    /**
     * Advert from the ad task; clicks on the ad view open its landing URL only once it is set.
     */
    private Advert apiAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.setSplashDisplayed(true);
        mIsDestroy=false;
        MyAppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setSubActivityBeforeOnResume(this, getResources().getString(R.string.activity_splash));
        setContentView(R.layout.activity_splash);
        vgRoot = findViewById(R.id.root);
        ivApiAd = findViewById(R.id.iv_apiad_splash);
        ivSplashGif = findViewById(R.id.iv_splash_gif);

        // The intro flag defaults to true. On Android 6.0+ it stays true only while the read
        // permissions are missing. Once they are granted, or on older versions, it is cleared for
        // good, and later launches skip this branch.
        boolean isFirstInstalled = SPManager.get("isplayPermissionIntro", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!MyAppUtils.lacksPermissions(this, AppManager.permissionsREAD)) {
                SPManager.set("isplayPermissionIntro", false);
                isFirstInstalled = false;
            }
        } else {
            SPManager.set("isplayPermissionIntro", false);
            isFirstInstalled = false;
        }
        // A first run hands over to WelcomeActivity and finishes, so no permission request or
        // splash happens here.
        if (isFirstInstalled) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            checkPermission(new OnPermissionCheckCallback() {
                @Override
                public void onFinish(boolean isAllowed, String[] permissions, int[] grantResults) {
                    // The splash starts only when every necessary permission is granted. Otherwise
                    // the app exits 500 ms after showing the toast.
                    if (isAllowed) {
                        startSplash();
                    } else {
                        ToastUtil.toastFree("很抱歉，缺少必要的权限，应用将退出");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainApplication.exitApp(SplashActivity.this);
                            }
                        }, 500);
                    }
                }
            }, AppManager.getAppNecessaryPermissions());
        }

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the navigation bar is hidden again after returning from a web
        // page.
        super.onResume();
        /*===隐藏导航栏===*/
        MyAppUtils.hideNavigationBar(this, true);
    }

    private void startSplash() {

        // Missing setting or any value other than "1" keeps image mode.
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("spAdEnable");
        if (setting != null) {
            if ("1".equals(setting.getModelValue())) {
                isSplashFromApiAd = true;
            }
        }
        LogUtils.d("-->", "startSplash isSplashFromApiAd=" + isSplashFromApiAd);

        startDispTime = System.currentTimeMillis();
        /*===设置侦听器===*/
        vgRoot.setOnClickListener(SplashActivity.this);
        ivSplashGif.setOnClickListener(SplashActivity.this);
        /*---如果上一次保存的版本号不是当前版本号，则代入新功能使用指南界面---*/
        isEverEnterMain = (SPManager.get("function_scroller_played_version", -2) == AppUtils.getAppVersionCode(this));

         /*---设置"跳过"按钮---*/
        setupProgress();
        isProgressBarShowable = false;
        // Captured before init runs, so the callback can tell whether activation happened during
        // this launch and request the ad only in that case.
        final boolean isActivated = UserManager.isActivated();

        // For an activated user the ad is requested now, in parallel with init.
        if (isActivated) {//请求api广告
            executeAsyncTask(TASK_SET_SPLASH_API_AD);
        }
        /*---设置开启广告页面---*/
        LogUtils.timeCost(TAG, LogUtils.CostStatus.START, "开始");
        // In API-ad mode the splash image is hidden and the ad view waits for the request;
        // otherwise the ad view is hidden and the cached promotion is set up.
        if (isSplashFromApiAd) {
            ivSplashGif.setVisibility(View.GONE);
        } else {
            /*===隐藏api广告===*/
            ivApiAd.setVisibility(View.GONE);
            setupSplashImg();
        }
        /*===等待激活或请求接口===*/
        AppManager.initAppIfNeed(this, new AppManager.OnAppInitCallback() {
            @Override
            public void onActivateOrTokenUpdateFinish(boolean isSuccess, String msg) {
                super.onActivateOrTokenUpdateFinish(isSuccess, msg);
                // Reloads the cached image with isImmediately true, so a cached GIF that
                // setupSplashImg skipped is shown now.
                if (!isSplashFromApiAd && !mIsDestroy) {
                    initSplash(true);//强制选择展示
                }
                if (!isActivated) {//如果之前没激活过则发通知修改
                    EventUtil.sendEvent(new MyEvent("App_LaunchPrepared"),false);
                    // The request in startSplash was skipped for an unactivated user, so the ad is
                    // requested now that activation has run.
                    executeAsyncTask(TASK_SET_SPLASH_API_AD);
                }
                if(!isSuccess){
                    ToastUtil.toastFree(msg);
                }
                // Set before branching, so onPostExecuteTask, onPostExecuteTaskError and
                // setupSplashImg can enter by themselves if they finish later.
                isAutoLoginFinished = true;
                // If a skip came first, entry follows after 600 ms. Otherwise the ring gets its 20
                // % init share and delayToEnter waits out the minimum time.
                if (isSkiped) {
                    ivApiAd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enter();
                        }
                    },600);
                } else {
                    setCircleProgress(AUTO_LOGIN_WEIGHT);
                    delayToEnter(false);
                }
            }

            @Override
            public void onNoNeedInit() {
                // Same completion handling as the activation case, but without reloading the
                // image, repeating the ad request or showing a toast.
                super.onNoNeedInit();
                EventUtil.sendEvent(new MyEvent("App_LaunchPrepared"),false);
                isAutoLoginFinished = true;
                if (isSkiped) {
                    ivApiAd.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enter();
                        }
                    },600);
                } else {
                    setCircleProgress(AUTO_LOGIN_WEIGHT);
                    delayToEnter(false);
                }
            }

            @Override
            public void onCacheTokenSet() {
                // Only announces that launch data is ready. It leaves isAutoLoginFinished unset,
                // so entry still waits for one of the other callbacks.
                super.onCacheTokenSet();
                EventUtil.sendEvent(new MyEvent("App_LaunchPrepared"),false);
            }
        });


    }


    private void setupProgress() {
        // Shows the skip control with an empty ring and no text; clicks on its container reach the
        // skip case in onClick.
        View rlJump = findViewById(R.id.fl_progress);
        cProgress = findViewById(R.id.cp_jump);
        cProgress.setProgress(0);
        cProgress.setShowProgressTxt(false);
        rlJump.setVisibility(View.VISIBLE);
        rlJump.setOnClickListener(this);
    }

    /**
     * 如果自动登录、自动更新devicetoken完成，且启屏毕后延迟进入应用
     */
    private void delayToEnter(boolean forceEnter) {
        // Without force, an open web page blocks entry; onActivityResult later calls again with
        // force.
        if (isJumpWeb && !forceEnter) {//已经启动了WEB，不再进入主页面
            return;
        }
        // Init not done yet, so the init callback will call here again. A forced call clears
        // isJumpWeb so that later call is not blocked.
        if (!isAutoLoginFinished) {
            if(forceEnter){
                //放开，让自动登陆那里进来
                isJumpWeb=false;
            }
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Example: in image mode, with init finishing 2 s after startDispTime, totalTime is 6000 −
        // 2000 = 4000 ms, so entry is posted 4 s later.
        if (nowTime < startDispTime + getMinSplashDispTime() && !forceEnter) {
            final long totalTime = startDispTime + getMinSplashDispTime() - nowTime;
            // The null checks stop repeated calls from posting a second runnable or starting a
            // second countdown.
            if (delayToEnterRunnable == null) {
                delayToEnterRunnable = new Runnable() {

                    public boolean isConsumed = false;

                    @Override
                    public void run() {
                        isConsumed = true;
                        // A web page opened during the wait suppresses this entry;
                        // onActivityResult enters instead.
                        if (!isJumpWeb) {
                            enter();
                        }
                    }
                };
                mHandler.postDelayed(delayToEnterRunnable, totalTime);
            }
            if (mCountDownTimer == null) {
                // Ticks every 100 ms across the same remaining time as the posted runnable.
                mCountDownTimer = new MyCountDownTask(this, totalTime, 100) {
                    @Override
                    public void onTick(@Nullable WeakReference<Activity> activityRef, long millisUntilFinished) {
                        if (activityRef != null) {
                            SplashActivity activity = (SplashActivity) activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                // Maps elapsed time onto 20–100. With totalTime 4000 and 1000 ms
                                // left, percent is 0.75 and the ring shows 20 + 80 × 0.75 = 80.
                                float percent = 1 - (float) millisUntilFinished / totalTime;
                                int realPercent = (int) (AUTO_LOGIN_WEIGHT + (100 - AUTO_LOGIN_WEIGHT) * percent);
                                activity.setCircleProgress(realPercent);
                            } else {
                                // Stops ticking once the activity is gone or finishing.
                                cancel();
                            }
                        }
                    }

                    @Override
                    public void onFinish(@Nullable WeakReference<Activity> activityRef) {
                        if (activityRef != null) {
                            SplashActivity activity = (SplashActivity) activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                activity.setCircleProgress(100);
                            }
                        }

                    }
                };
                mCountDownTimer.start();
            }
        } else {
            // The minimum time has already passed, or entry was forced after returning from a web
            // page: enter at once.
            enter();
        }
    }

    /**
     * Only raises the ring, so a late setCircleProgress(20) cannot pull back progress the
     * countdown has already made; synchronized so the read, compare and set act as one step.
     */
    private synchronized void setCircleProgress(int percent) {
        int per = cProgress.getProgress();
        if (per < percent)
            cProgress.setProgress(percent);
    }

    /**
     * Shows the file whose path setupSplashImg's download saved. A saved non-GIF URL is shown on
     * any call; a GIF, or an empty saved URL, is shown only when isImmediately is true, as in the
     * init callback.
     */
    private void initSplash(boolean isImmediately) {
        String splashGifFilePath = SPManager.get("splashGif", "");
        String splashUrl = SPManager.get("splashUrl", "");
        if (!TextUtils.isEmpty(splashGifFilePath)) {
            File splashGifFile = new File(splashGifFilePath);
            if (splashGifFile.exists()) {
                spBmCache = true;
                if (!TextUtils.isEmpty(splashUrl)&&!splashUrl.endsWith(".gif")) {
                    Glide.with(this).load(splashGifFilePath).into(ivSplashGif);
                }
                else if(isImmediately){
                    Glide.with(this).load(splashGifFilePath).into(ivSplashGif);
                }
            }
        }
    }



    private long getMinSplashDispTime() {
        // API-ad mode gives 6000 × 1.5 = 9000 ms; image mode gives 6000 ms.
        return isSplashFromApiAd ? (long) (MIN_SPLASH_DISP_TIME * 1.5f) : MIN_SPLASH_DISP_TIME;
    }

    @Override
    protected Object doInBackgroundTask(int taskCode, Object[] args) throws NormalException {
        if (taskCode == TASK_SET_SPLASH_API_AD) {
            // Only API-ad mode fetches. Otherwise null is returned, which onPostExecuteTask
            // ignores because isSplashFromApiAd is false.
            if (isSplashFromApiAd) {
                List<Advert> list = AdNetManager.getAdInfo("1");
                // Only the first advert is used; an empty list gives null.
                if (list.size() > 0) {
                    return list.get(0);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return super.doInBackgroundTask(taskCode, args);
    }

    @Override
    protected void onPostExecuteTask(int taskCode, Object[] params, Object result) throws NormalException {
        super.onPostExecuteTask(taskCode, params, result);
        if (taskCode == TASK_SET_SPLASH_API_AD) {
            LogUtils.timeCost(TAG, LogUtils.CostStatus.STEP, "完成api广告加载：" + result);
            if (result != null) {
                /*===设置背景色===*/
                vgRoot.setBackgroundResource(R.color.white);
                apiAd = (Advert) result;
                // The 0.1 thumbnail shows a reduced-size version while the full image loads.
                Glide.with(this).load(apiAd.getImgUrl()).thumbnail(0.1f).into(ivApiAd);

                findViewById(R.id.iv_splash_bottom).setVisibility(View.VISIBLE);
                ivApiAd.setVisibility(View.VISIBLE);
                AppStatistics.regAdView(ivApiAd, new AdMonitorManager.AdMonitorAttr().setPlaceEventId(getString(R.string.dynamics_event_splash_ad)).setIndexInfo("0").setAdTag(getString(R.string.event_cxyapp_e_youxin_splashClick)).setShowRptUrls(apiAd.getShowRptUrls()).setClickRptUrls(apiAd.getClickRptUrls()));
            } else {
                // No ad in API-ad mode leaves nothing to show. The splash counts as skipped and
                // enters after 600 ms if init is done; otherwise the init callback sees isSkiped
                // and enters.
                if (isSplashFromApiAd) {
                    isSkiped = true;
                    if (isAutoLoginFinished) {
                        ivApiAd.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               enter();
                            }
                        },600);
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecuteTaskError(int taskCode, Object[] params, Exception e) {
        super.onPostExecuteTaskError(taskCode, params, e);
        if (taskCode == TASK_SET_SPLASH_API_AD) {
            // Unlike an empty result, a failed request marks a skip in either mode.
            isSkiped = true;
            if (isAutoLoginFinished) {
                ivApiAd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enter();
                    }
                },600);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_progress:
                // The skip button enters at once, without checking isAutoLoginFinished.
                isSkiped = true;
                enter();
                break;
            case R.id.iv_apiad_splash:
                if (isJumpWeb) {
                    return;
                }
                // The click does nothing until an ad has loaded. Request code 116 returns through
                // onActivityResult to force entry.
                if (apiAd != null) {
                    String url = apiAd.getLandingUrl();
                    BaseWebViewManager.enter(this,url,null,BaseWebViewManager.PageType.COMMON,116);
                    AppStatistics.onAdClick(v);
                    onEvent(R.string.dynamics_event_splash_ad, 0, getString(R.string.event_cxyapp_e_youxin_splashClick));
                    isJumpWeb = true;
                }
                break;
            case R.id.iv_splash_gif:
            case R.id.root:
                if (isJumpWeb) {
                    return;
                }
                // Requires the promotion to exist and be marked shown.
                if (splashActivities == null || isFinishing()||!splashActivities.getIsShow()) {
                    return;
                }
                // Logged-in users get the online URL and others the offline URL. The click is
                // recorded even when the URL lacks "http" and no page opens.
                if (UserManager.isLogined()) {//若是老客户则打登陆用链接
                    if (!TextUtils.isEmpty(splashActivities.getActivityUrlOnLine())) {
                        String url = splashActivities.getActivityUrlOnLine();
                        AppStatistics.onAdClick(v);
                        onEvent(R.string.dynamics_event_splash_ad, 0, splashActivities.getUmengEvent());
                        if (!TextUtils.isEmpty(url) && url.contains("http")) {
                            WebviewManager.enterWithRequestCode(this, url, 116);
                            isJumpWeb = true;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(splashActivities.getActivityUrlOffLine())) {
                        String url = splashActivities.getActivityUrlOffLine();
                        AppStatistics.onAdClick(v);
                        onEvent(R.string.dynamics_event_splash_ad, 0, splashActivities.getUmengEvent());
                        if (!TextUtils.isEmpty(url) && url.contains("http")) {
                            WebviewManager.enterWithRequestCode(this, url, 116);
                            isJumpWeb = true;
                        }
                    }
                }
                break;
        }
    }

    private void enter() {
        // Once finish() has been called, later calls return at once, so the several entry paths
        // cannot run this twice.
        if (isFinishing()) return;
        setCircleProgress(100);
        // App_LaunchFinish is sent only when WelcomeActivity is not opened.
        if (!jumpToWelcomeIfNeed()) {
                EventUtil.sendEvent(new MyEvent("App_LaunchFinish"),false);
        }
        // Cancels the countdown and the pending runnable so neither triggers a second entry.
        if (mCountDownTimer!=null) mCountDownTimer.cancel();
        if ( mHandler != null && delayToEnterRunnable != null)
            mHandler.removeCallbacks(delayToEnterRunnable);
        // isRunning is inherited. If it is false, the activity does not finish here and
        // jumpToWelcomeIfNeed opens nothing.
        if (isRunning)
            finish();
    }

    private boolean jumpToWelcomeIfNeed() {
        if (!isRunning) {
            return false;
        }
        // A stored version that differs from the current version code sends the user to
        // WelcomeActivity.
        if (!isEverEnterMain) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 从本地缓存中获取文件
     * 获取启动页的图片
     */
    private void setupSplashImg() {
        // Looks up the promotion stored under "activity_splash"; without it, or without an icon
        // URL, control falls to the cleanup below.
        splashActivities = ActivitesManager.getActivites("activity_splash");
        if (splashActivities != null) {
            // Passing false defers cached GIFs to the init callback's initSplash(true).
            initSplash(false);
            if(!spBmCache) {
                vgRoot.setBackgroundResource(R.color.transparent);
            }
            if (!TextUtils.isEmpty(splashActivities.getActivityIconUrl())) {
                AppStatistics.regAdView(ivSplashGif, new AdMonitorManager.AdMonitorAttr().setPlaceEventId(getString(R.string.dynamics_event_splash_ad)).setIndexInfo("0").setAdTag(splashActivities.getUmengEvent()).setShowRptUrls(splashActivities.getShowRptUrls()).setClickRptUrls(splashActivities.getClickRptUrls()));
                final String url = splashActivities.getActivityIconUrl();
                if (!TextUtils.isEmpty(url)) {
                    new AsyncTask<String, Void, Void>() {

                        @Override
                        protected Void doInBackground(String... splashUrl) {
                            try {
                                // Glide downloads the URL and the blocking get() returns the file;
                                // a failure is logged and leaves splashGifFile null.
                                splashGifFile = Glide.with(MainApplication.getContext()).load(splashUrl[0])
                                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            } catch (Exception e) {
                                LogUtils.e(TAG, e);

                            }
                            // Both the path and the URL are saved so that initSplash can show the
                            // file and tell whether it is a GIF.
                            if (splashGifFile != null) {
                                SPManager.set("splashGif", splashGifFile.getPath());
                                SPManager.set("splashUrl", splashUrl[0]);
                            }
                            return null;

                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (!isFinishing()) {
                                if (splashGifFile != null) {
                                    // Non-GIF downloads are shown at once; GIFs are left for
                                    // initSplash(true).
                                    if(!url.endsWith(".gif")) {
                                        Glide.with(SplashActivity.this).load(SPManager.get("splashGif", "")).into(ivSplashGif);
                                    }
                                }
                            }
                        }
                    }.execute(url);

                    // Returning here skips the cleanup and the skip below, so entry waits for the
                    // minimum time.
                    return;
                }
            }
        }
        //无图片,则删除
        final String path = SPManager.get("splashGif", "");
        // The stale cached file is deleted. The saved path remains, but initSplash shows nothing
        // because the file no longer exists.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            FileUtil.delFiles(new File(path));
        }
        // With nothing to show the splash counts as skipped: entry happens here if init is done,
        // otherwise the init callback enters after 600 ms.
        isSkiped = true;
        if (isAutoLoginFinished) {
            enter();
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        ComponentName componentName = null;
        try {
            // Any exception from starting the service is logged and null is returned instead of
            // being thrown.
            componentName = super.startService(service);

        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return componentName;
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_splash);
    }

    @Override
    public boolean keyBackEvent(KeyEvent event) {
        // Returns true for every key event passed in, reporting it as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 116 is the request code used by both click paths. Forcing entry here enters at once
            // if init is done; otherwise it clears isJumpWeb so the init callback can enter.
            case 116:
                delayToEnter(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        splashGifFile = null;
        // Seen by the init callback so it won't load the image after destruction.
        mIsDestroy=true;
        super.onDestroy();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }


}
