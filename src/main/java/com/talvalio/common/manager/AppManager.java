/*
 * Runs one-time app startup. A synchronized static entry point decides whether a runtime
 * permission prompt is needed and then calls initApp. initApp starts a batch of background tasks
 * and a service, and reports progress through an overridable OnAppInitCallback. Two static flags
 * are shared across calls: one guards against repeated init and one records splash display.
 * onAppExit clears both, so the next initAppIfNeed runs the full startup again. Tasks that depend
 * on the user start only inside the activation task's result callback; the other tasks start at
 * once without waiting for it.
 */
package com.talvalio.common.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivateOrTokenUpdateTask;
import com.talvalio.common.task.CheckUpgradeAsyncTask;
import com.talvalio.common.task.GetActivitiesTask;
import com.talvalio.common.task.GetHotfixVersionTask;
import com.talvalio.common.task.GetUserInfoTask;
import com.talvalio.common.task.InitLocalConditionTask;
import com.talvalio.common.task.LoadMessageCategoryTask;
import com.talvalio.common.task.UpdateKeyTask;
import com.talvalio.common.task.UploadMessageStatusTask;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.entity.Message;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.JniUtils;
import com.talvalio.util.MyAppUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class AppManager {
    public static final String TAG = "AppManager";

    public static String[] permissionsREAD = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 是否已经完成了初始化开屏，并且开屏引导页面已经显示出来了
     */
    private static boolean isSplashDisplayed = false;

    /**
     * 初始化被调用过一次了, 只是防止重复调用
     */
    private static boolean isInitCalled = false;

    /**
     * 如有必要，初始化App；已初始化过时通过AppManager.OnAppInitCallback.onNoNeedInit回调告知
     */
    synchronized public static void initAppIfNeed(final Context context, final OnAppInitCallback callback) {
        // The method is synchronized on the class, so only one caller can pass this check. Every
        // later caller gets onNoNeedInit and nothing else runs.
        if (isInitCalled) {
            if (callback != null) {
                callback.onNoNeedInit();
            }
            return;
        }
        // The flag is set before the permission result is known. It therefore stays set even if
        // permission is refused, until onAppExit clears it.
        isInitCalled = true;
        // Only an ICxyActivity can show the permission prompt. Any other context, including null,
        // skips straight to initApp at the end of the method.
        if (context != null && context instanceof ICxyActivity) {
            ICxyActivity activity = (ICxyActivity) context;
            // The prompt is shown when the stored flag is false or READ_PHONE_STATE is missing.
            // The flag defaults to true, so a flag that was never written does not trigger it on
            // its own. For example, with the flag true and the permission granted, the else branch
            // runs initApp directly.
            if (!SPManager.get("isplayPermissionIntro", true) || MyAppUtils.lacksPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                //获取权限
                activity.checkPermission(new OnPermissionCheckCallback() {
                    @Override
                    public void onFinish(boolean isGranted, String[] permissions, int[] grantResults) {
                        if (isGranted) {
                            // On grant the callback receives the same events as on the path with
                            // no prompt.
                            initApp(context, callback);
                        } else {
                            ToastUtil.toastFree("\u5f88\u62b1\u6b49\uff0c\u7f3a\u5c11\u5fc5\u8981\u7684\u6743\u9650\uff0c\u5e94\u7528\u5c06\u9000\u51fa");
                            //如果没有权限，关闭掉这个应用
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MainApplication.exitApp((Activity) context);
                                }
                            }, 500);
                        }
                    }
                }, getAppNecessaryPermissions());
            } else {
                initApp(context, callback);
            }
            // This return keeps the activity path from falling through to the initApp call below,
            // which would initialize twice.
            return;
        }
        initApp(context, callback);
    }

    /**
     * @return 返回最少需要保证的权限列表
     */
    public static String[] getAppNecessaryPermissions() {
        String[] strings;
        // On API 16 and above only READ_PHONE_STATE is required. Older devices also require
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 16) {
            strings = new String[]{Manifest.permission.READ_PHONE_STATE};
        } else {
            strings = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        }
        return strings;
    }

    /**
     * The image cache is initialized first. The activation/token task is then started with a
     * callback that chains the user-dependent tasks. All remaining tasks are started one after
     * another without waiting for any result.
     */
    private static void initApp(final Context context, final OnAppInitCallback callback) {
        ImageCacheUtil.init();
        // 激活的同时，顺便去更新了cachetoken
        new ActivateOrTokenUpdateTask(context)
                .setOnResultCallBack(new ActivateOrTokenUpdateTask.OnActivateOrTokenUpdateCallBack() {
                    @Override
                    public void onCacheTokenSet() {
                        // Base behaviour runs first, then the event is forwarded to the caller's
                        // callback.
                        super.onCacheTokenSet();
                        if (callback != null) {
                            callback.onCacheTokenSet();
                        }
                    }

                    @Override
                    public void callBack(boolean updateTokenOrActivateSucceed, String token) {
                        if (UserManager.isLogined()) {
                            // Pending message IDs are stored as one semicolon-separated string.
                            // For example, "a;b" becomes two Message objects with IDs a and b. A
                            // trailing ";" adds nothing, because split drops trailing empty
                            // strings.
                            String msgIds = SPManager.get("pushMsgIdsToUpload", "");
                            if (!TextUtils.isEmpty(msgIds)) {
                                String[] arr = msgIds.split(";");
                                List<Message> msgs = new ArrayList<>();
                                for (String s : arr) {
                                    Message m = new Message();
                                    m.setMsgId(s);
                                    msgs.add(m);
                                }
                                UploadMessageStatusTask task = new UploadMessageStatusTask(new UploadMessageStatusTask.OnUpdatedCallBack() {
                                    @Override
                                    public void onUpdateResult(boolean isSuccess) {
                                        // The stored list is cleared only when the upload
                                        // succeeds. After a failure the same IDs are sent again on
                                        // the next init.
                                        if (isSuccess) {
                                            SPManager.set("pushMsgIdsToUpload", "");
                                        }
                                    }
                                });
                                task.execute(msgs);
                            }
                            //获取用户信息
                            new GetUserInfoTask().execute();
                            //获取消息分类
                            new LoadMessageCategoryTask(null).execute();
                        }
                        // 检查热修复补丁
                        new GetHotfixVersionTask().execute();
                        // This fires after the follow-up tasks are started, whatever the success
                        // flag is. The flag and the token are passed through unchanged.
                        if (callback != null) {
                            callback.onActivateOrTokenUpdateFinish(updateTokenOrActivateSucceed, token);
                        }
                    }
                })
                .execute();

        // 注册推送服务
        regMsgPush();
        // 检测程序是否有更新
        new CheckUpgradeAsyncTask().execute(MyAppUtils.getAppVersion(context));
        //更新key值
        new UpdateKeyTask().execute();
        //获取配置
        new GetActivitiesTask().execute();
        //初始化local condition
        new InitLocalConditionTask().execute();
        // 请求baseSetting
        getAppBaseSetting(context);
        // 拉取 snack ad 配置项
        new SnackAdManager.LoadSnackAdConfigTask().execute();
        // Uses the application context rather than the passed context, so it also works when the
        // context argument is null.
        BaseWebViewManager.setDeviceIdCookies(MainApplication.getContext());
        BaseWebViewManager.setWebViewDebuggingEnable();
        // Fires as soon as the start calls above return, without waiting for any task result.
        if (callback != null) {
            callback.onInitSyncFinish();
        }
    }

    /**
     * 注册推送服务，每次运行应用都需要执行此初始化函数
     */
    public static void regMsgPush() {
        // Uses the application context, so the method can be called without a Context argument.
        Context context = MainApplication.getContext();
        // In a multi-process app each process runs this code, but only the main process registers
        // for push.
        if (AppUtils.isMainProcess(context)) {
            // 只主进程调用
            MiPushClient.registerPush(context,
                    "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            // Routes the push SDK's logging into LogUtils: tags go to info, logs with a throwable
            // to error, and plain logs to debug.
            Logger.setLogger(context, new LoggerInterface() {
                private static final String TAG = "MiPushLogger";

                @Override
                public void setTag(String tag) {
                    LogUtils.i(TAG, "MiPush setTag: " + tag);
                }

                @Override
                public void log(String content, Throwable t) {
                    LogUtils.e(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    LogUtils.d(TAG, content);
                }
            });
        }
    }

    /**
     * 启动卸载监听
     */
    private static void setInstallListener() {
        JniUtils jniUtils = new JniUtils();
        jniUtils.startAppListener();
    }

    /**
     * 基础设置信息获取
     */
    private static void getAppBaseSetting(Context context) {
        // Skips a null context and an Activity that is finishing. A context that is not an
        // Activity, such as the application, always starts the service.
        if (context != null && (!(context instanceof Activity) || ((Activity) context).isFinishing() == false)) {
            Intent intent = new Intent(context, GetCarContentService.class);
            intent.putExtra("command", "baseSetting");
            context.startService(intent);
        }
    }

    public static void setSplashDisplayed(boolean isDisplayed) {
        AppManager.isSplashDisplayed = isDisplayed;
    }

    public static boolean isSplashDisplayed() {
        return isSplashDisplayed;
    }

    /**
     * Resets both flags, so the next initAppIfNeed runs the full startup again and the splash
     * counts as not shown.
     */
    public static void onAppExit() {
        isSplashDisplayed = false;
        isInitCalled = false;
    }

    /**
     * Every method is an empty default, so callers override only the events they need.
     */
    public static class OnAppInitCallback {
        public void onActivateOrTokenUpdateFinish(boolean updateTokenOrActivateSucceed, String token) {
        }

        /**
         * initAppIfNeed方法同步的一些工作完成，可以进行下一步操作
         */
        public void onInitSyncFinish() {
        }

        /**
         * Forwarded from the activation task's onCacheTokenSet.
         */
        public void onCacheTokenSet() {
        }

        /**
         * 本此调用，因为AppManager.initAppIfNeed方法至始至终只执行一次，所以并没有继续执行
         */
        public void onNoNeedInit() {
        }
    }
}
