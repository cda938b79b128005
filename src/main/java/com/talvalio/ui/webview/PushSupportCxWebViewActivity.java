/*
 * Web view activity for notification launches that, when its page is closed, starts the screens
 * named in its launch intent so the user lands on an app screen rather than leaving it.
 * onCreateBiz reads the "isPush" flag and runs prepareToShow, whose callback fires at once to
 * initialise data and the web view. For push launches it installs a lifecycle listener whose back
 * handling calls closeViews and then finishes. closeViews is also reached from onDestroy, and
 * hadClosed lets it act only once.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;

import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.talvalio.common.manager.AppManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;

public class PushSupportCxWebViewActivity extends CommonCxWebViewActivity {

    /**
     * Read from the "isPush" extra in onCreateBiz; only when true does the web view get the back
     * handler that restores other screens.
     */
    private boolean isFromPush;
    private CxyProgressDialog pd;
    /**
     * One-shot guard: both the back handler and onDestroy call closeViews, and only the first call
     * may start follow-up screens.
     */
    private boolean hadClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("-->", "PushSupportCxWebViewActivity  onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("-->", "PushSupportCxWebViewActivity  onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("-->", "PushSupportCxWebViewActivity  onPause");
    }

    @Override
    protected boolean onCreateBiz(Bundle savedInstanceState) {
        // Defaults to false, so a launch without this extra behaves like an ordinary common web
        // view page.
        isFromPush = getIntent().getBooleanExtra("isPush",false);
        // prepareToShow invokes this callback synchronously, so initData and the web view's
        // onCreate have run before onCreateBiz returns true.
        prepareToShow(new AsyncCallBack() {
            @Override
            public void onFinish() {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                PushSupportCxWebViewActivity.this.initData();
                if (cxWv != null) {
                    cxWv.onCreate();
                }

                // 推送启动的页面(需要缓存上一个界面，且该页面不需要下拉分享功能)
                if (isFromPush) {
                    cxWv.setLifecycleListener(new WebViewLifecycleListener() {
                        /**
                         * webView标题栏点击后退后
                         */
                        @Override
                        public boolean onFinish() {
                            // closeViews must run before finish(): getNextIntents returns an empty
                            // array for a finishing activity, so calling it afterwards would drop
                            // every follow-up screen.
                            closeViews();
                            PushSupportCxWebViewActivity.this.finish();
                            return super.onFinish();
                        }
                    });
                }
            }
        });

        return true;
    }


    /**
     * 关闭当前页面，通过内存缓存的intent栈重新进入上一页面
     */
    private void closeViews() {
        // A second call, for example from onDestroy after the back handler already ran, does
        // nothing.
        if (hadClosed) {
            return;
        }
        hadClosed = true;

        AppManager.initAppIfNeed(this, null);
        Intent[] intents = BaseWebViewManager.getNextIntents(this);
        LogUtils.i("-->", "closeViews " + intents.length);
        // With two or more intents, startActivities opens them in array order, leaving the last on
        // top. A single intent gets CLEAR_TASK and NEW_TASK so it replaces the whole task. With
        // none, the main screen starts only when MainActivity.isRunning is false.
        if (intents.length > 1) {
            startActivities(intents);
        } else if (intents.length == 1){
            Intent intent = intents[0];
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (!MainActivity.isRunning){
            startApp(MainActivity.class);
        }
    }

    /**
     *  开始显示界面之前做的一些准备工作
     */
    private void prepareToShow(final AsyncCallBack prepareFinishedCB) {
        Intent intent = getIntent();
        // The callback runs immediately on the calling thread; a null callback makes preparation a
        // no-op.
        if (prepareFinishedCB != null) {
            prepareFinishedCB.onFinish();
        }
    }

    /**
     *  拉主界面
     *  @param pClass
     */
    private void startApp(Class pClass) {
        // The application context is used, which is why FLAG_ACTIVITY_NEW_TASK is added before
        // starting; this activity then finishes itself.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), pClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // If the activity is already finishing here, getNextIntents yields no intents, so only the
        // MainActivity.isRunning fallback can start anything.
        closeViews();
        super.onDestroy();

    }

    private void show() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
    }
}
