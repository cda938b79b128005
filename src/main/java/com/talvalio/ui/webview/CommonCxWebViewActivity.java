/*
 * Hosts a full-screen CxWebView, loading the page from the "url" extra with an optional serialized
 * PageConfig. It forwards the activity's lifecycle, back key, activity results and EventBus events
 * to that view. Subclasses can take over creation through onCreateBiz and supply their own
 * JavaScript bridge through genJsInterface.
 */
package com.talvalio.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.EventUtil;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.ui.webview.common.CxWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * WebView通用类
 */
public class CommonCxWebViewActivity extends BaseActivity {
    protected CxWebView cxWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and cxWv looked up before super.onCreate runs, so the field is already
        // assigned while the base class runs its own onCreate.
        setContentView(R.layout.activity_fragment_common_cxwebview);
        cxWv = (CxWebView) findViewById(R.id.cwv);
        super.onCreate(savedInstanceState);
        // Returning true from onCreateBiz skips initData and cxWv.onCreate, but event registration
        // below still happens.
        if (!onCreateBiz(savedInstanceState)) {
            initData();
            if (cxWv != null) {
                cxWv.onCreate();
            }
        }
        EventUtil.registerEventManger(this);
    }

    @Override
    protected void setStatusBar() {
        AppUtils.setStatusBarColor4WebViewActivity(this, ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Hook for subclasses; the default false keeps the standard URL loading.
     */
    protected boolean onCreateBiz(Bundle savedInstanceState) {
        return false;
    }

    protected void initData() {
        Intent intent = getIntent();
        String intentString = intent.getDataString();
        String url = intent.getStringExtra("url");
        if (intent.hasExtra("webPageConfig")) {

            // A missing or null config leaves the view's own settings untouched.
            CxWebView.PageConfig pageConfig = (CxWebView.PageConfig) intent.getSerializableExtra("webPageConfig");
            if (pageConfig != null) {
                cxWv.setPageConfig(pageConfig);
            }
        }
        cxWv.start(url, genJsInterface());
        // The intent's data string is resolved as a possible shortcut; when a target URL comes
        // back, it is loaded into the same view and replaces the page from the "url" extra.
        BaseWebViewManager.findShortcutTargetUrl(CommonCxWebViewActivity.this, intentString, new BaseWebViewManager.OnUrlPrepared() {

            /**
             * @param targetUrl 要跳转的网址
             */
            @Override
            public void callback(String targetUrl) {
                cxWv.loadUrl(targetUrl);
            }
        });

    }

    /**
     * Override to give the page a different bridge; it is called once, from initData.
     */
    protected BaseJsInterface genJsInterface() {
        return new BaseJsInterface(this, cxWv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cxWv != null) {
            cxWv.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cxWv != null) {
            cxWv.onPause();
        }
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_webViewV3);
    }

    @Override
    public boolean keyBackEvent(KeyEvent event) {
        // Back is always consumed while the view exists and is handled by the view's onClickBack
        // instead of the default behaviour.
        if (cxWv != null) {
            cxWv.onClickBack();
            return true;
        }
        return super.keyBackEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cxWv != null) {
            cxWv.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * ASYNC mode delivers the event on a background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void eventReceived(MyEvent myEvent) {
        if (cxWv != null) {
            cxWv.onReceivedEvent(myEvent);
        }
    }

    @Override
    public void finish() {
        if (cxWv != null) {
            cxWv.finish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (cxWv != null) {
            cxWv.onDestory();
        }
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate, which happens even when
        // onCreateBiz took over.
        EventUtil.unRegisterEventManger(this);
    }
}
