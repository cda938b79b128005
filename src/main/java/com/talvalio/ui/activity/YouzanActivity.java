/*
 * Shows a Youzan web page whose address comes from the "url" intent extra, and closes at once if
 * that extra is missing or empty. The browser's auth event decides what happens next. A logged-in
 * user starts a background login task, a silent request from a logged-out user opens the login
 * screen, and any other request starts a token-only task. Either task's YouzanToken is passed to
 * hybridView.sync in onPostExecuteTask. Each finished page gets an optional script injected. Page
 * changes, resumes and pauses are reported to AppStatistics with lastUrl shared across those
 * calls.
 */
package com.talvalio.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.http.network.YouzanNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.AppStatistics;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsStateEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanWebViewClient;

/**
 * 有赞专用Activity.
 */

public class YouzanActivity extends BaseActivityAsync {

    /**
     * Task ids go to executeAsyncTask and are dispatched in doInBackgroundTask and
     * onPostExecuteTask; any other id is left to the base class.
     */
    private static final int TASK_LOGIN_YOUZAN = 10;      //有赞登录
    private static final int TASK_INIT_YOUZAN_TOKEN = 11; //初始化有赞Token

    private YouzanBrowser hybridView;
    private TextView tvTitle;
    private String enhanceJs;                //增强js方法
    /**
     * The same mutable object is handed to every AppStatistics URL call, from page loads and from
     * onResume.
     */
    private StringBuilder lastUrl = new StringBuilder(); //记录上个页面的url地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        hybridView = (YouzanBrowser) findViewById(R.id.yz_view);

        tvTitle.setText("请稍后...");

        // Runs before loadUrl so the auth and state subscribers and the web view client are in
        // place for the very first page.
        setupYouzan();

        boolean loadOk = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                loadOk = true;
                hybridView.loadUrl(url);
            }
        }

        // finish does not return from onCreate, so the enhanceJs request below still starts even
        // when no url was given.
        if (!loadOk) {
            finish();
        }

        // 获取js代码, 用于注入代码
        AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("enhanceJs", new AppBaseSettingManager.AppBaseSettingGotCallback() {
            @Override
            public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                // The value arrives asynchronously. Pages that finish before this callback, or any
                // page when the setting is null, get no injected script.
                if (appBaseSetting != null) {
                    enhanceJs = appBaseSetting.getModelValue();
                }
            }
        });
    }

    private void setupYouzan() {
        /*
         * 自定义授权事件
         * 当页面需要进行登录授权时触发该事件。
         */
        hybridView.subscribe(new AbsAuthEvent() {
            @Override
            public void call(View webView, boolean isSilent) {
                // Logged-in users get a full Youzan login; otherwise isSilent chooses between the
                // login screen and a token-only initialisation.
                if (UserManager.isLogined()) {
                    // 用户已登录，执行有赞登录并同步用户信息
                    executeAsyncTask(TASK_LOGIN_YOUZAN);
                } else {
                    if (isSilent) {
                        // 跳转到登录界面
                        UserManager.goToLoginActivity(YouzanActivity.this);
                    } else {
                        // 不进行用户登录，只初始化Token
                        executeAsyncTask(TASK_INIT_YOUZAN_TOKEN);
                    }
                }
            }
        });
        /**
         * 页面状态变化时更新标题
         */
        hybridView.subscribe(new AbsStateEvent() {
            @Override
            public void call(View view) {
                tvTitle.setText(hybridView.getTitle());
            }
        });
        hybridView.setWebViewClient(new YouzanWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //注入代码
                if (!TextUtils.isEmpty(enhanceJs)) {
                    // The script is wrapped in try/catch so an exception thrown by the injected
                    // code is swallowed inside the page.
                    view.loadUrl("javascript:try {" + enhanceJs + "} catch (error) {}");
                }
                //统计界面跳转
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The transition is reported both when navigation starts here and again in
                // onPageFinished.
                AppStatistics.onEvent4Url(eventUUID, lastUrl, url);

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    /**
     * 页面可见时执行
     */
    @Override
    protected void onResume() {
        super.onResume();

        //统计Resume
        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onEvent4UrlPageResume(eventUUID, lastUrl);
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 页面不可见时执行
     */
    @Override
    protected void onPause() {
        super.onPause();

        //统计Pause
        AppUtils.runIfGranted(new Runnable() {
            @Override
            public void run() {
                AppStatistics.onDurativeEventEnd(eventUUID, MainApplication.getStringById(R.string.event_cxyapp_e_webview_url));
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_youzan_detail);
    }

    @Override
    protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
        Object result;
        // Both Youzan calls run off the main thread; their results reach onPostExecuteTask.
        switch (taskId) {
            case TASK_LOGIN_YOUZAN:
                result = YouzanNetManager.login();
                break;
            case TASK_INIT_YOUZAN_TOKEN:
                result = YouzanNetManager.initToken();
                break;
            default:
                result = super.doInBackgroundTask(taskId, params);
                break;
        }

        return result;
    }

    @Override
    protected void onPostExecuteTask(int taskId, Object[] params, Object result) throws NormalException {
        super.onPostExecuteTask(taskId, params, result);
        switch (taskId) {
            case TASK_LOGIN_YOUZAN:
            case TASK_INIT_YOUZAN_TOKEN: {
                // Both tasks are expected to return a YouzanToken, so they share one branch that
                // syncs the browser session.
                YouzanToken token = (YouzanToken) result;
                // 调用sync方法进行用户同步
                hybridView.sync(token);
                break;
            }

            default:
                break;
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.ll_toolbar_left) {
            //关闭
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1002 means login succeeded, so the login task is retried; any other result for
        // request 103 closes the page.
        if (requestCode == 103) {
            boolean isLoginSuccess = (resultCode == 1002);
            if (isLoginSuccess) {
                //登录成功
                executeAsyncTask(TASK_LOGIN_YOUZAN);
            } else {
                //登录取消
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // pageGoBack returns false when the browser has no history left, and only then does the
        // activity itself close.
        if (hybridView == null || !hybridView.pageGoBack()) {
            //hybridView无后退历史时，执行默认处理。
            super.onBackPressed();
        }
    }

}
