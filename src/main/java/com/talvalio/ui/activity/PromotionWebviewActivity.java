/*
 * Hosts a promotional web page in a see-through window and tracks whether it is on screen.
 * onCreate finds the views, then attaches a BaseWebViewFragment to the WebView with the intent's
 * "url" extra, and sets the public static isShowing flag, which onDestroy clears. The close button
 * starts hidden and appears when the page finishes, fails, or after five seconds, whichever comes
 * first. The Back key goes to the fragment's own back handling and does not close the page. finish
 * and onDestroy both tell SnackAdManager that the mask ad is no longer showing.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.BaseWebViewFragment;
import com.talvalio.model.manager.SnackAdManager;

/**
 * 推广广告容器页
 *
 */
public class PromotionWebviewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "PromotionWebviewActivity";

    private FragmentManager mFragmentManager;
    private BaseWebViewFragment fragment;

    /**
     * Static, so other classes can read it without an instance; it is true from the end of
     * onCreate until onDestroy.
     */
    public static boolean isShowing;

    private View rlWhole;
    private ImageButton ibClose;
    private WebView wbBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar transparent so the ad can cover the whole screen.
        AppUtils.setStatusBarColor(this,ContextCompat.getColor(this,android.R.color.transparent));
        setSubActivityBeforeOnResume(this, getResources().getString(R.string.activity_promotion));
        setContentView(R.layout.activity_promotion_webview);
        mFragmentManager = getSupportFragmentManager();

        // initView must run before showFragment: showFragment passes wbBody to the fragment, and
        // its listener uses ibClose.
        initView();
        showFragment();

        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_maskAdPageOld);
    }

    private void showFragment() {
        String url = getIntent().getStringExtra("url");
        // The "isPush" extra is passed on as the fragment's clear-cache flag; it is false when the
        // extra is missing.
        boolean clearCache = getIntent().getBooleanExtra("isPush",false);
        fragment = BaseWebViewFragment.setBaseWebViewFragmentToFragmentManager(mFragmentManager,wbBody,url,clearCache,false);

        // Shows the close button once loading ends, whether it succeeds or fails, so the user can
        // leave even if the page does not load.
        fragment.setWebViewLifecycleListener(new BaseWebViewFragment.WebViewLifecycleListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (ibClose.getVisibility() != View.VISIBLE) {
                    ibClose.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (ibClose.getVisibility() != View.VISIBLE) {
                    ibClose.setVisibility(View.VISIBLE);
                }

                // Returns the base listener's result, so showing the button adds to the default
                // error handling and does not replace it.
                return super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    private void initView() {
        rlWhole = findViewById(R.id.rl_whole);
        ibClose = (ImageButton) findViewById(R.id.ib_close);
        wbBody = (WebView) findViewById(R.id.wb_body);

        wbBody.getBackground().mutate();
        // Clears the WebView background so the layout beneath shows through transparent parts of
        // the page.
        wbBody.setBackgroundColor(Color.TRANSPARENT);
        wbBody.getBackground().setAlpha(0x00);

        ibClose.setOnClickListener(this);
        // onClick only acts on ib_close, so taps on the root view are taken and ignored rather
        // than passed on.
        rlWhole.setOnClickListener(this);

        ibClose.setVisibility(View.GONE);
        // Fallback that shows the close button after 5000 ms even if the page never reports finish
        // or error. The isRunning and isFinishing checks skip the update once the page is closing.
        ibClose.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isRunning && !isFinishing()) {
                    if (ibClose.getVisibility() != View.VISIBLE) {
                        ibClose.setVisibility(View.VISIBLE);
                    }
                }
            }
        },5000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing the flag here covers a close through the button, and onDestroy clears it again
        // for any other teardown.
        SnackAdManager.setMaskSnackAdShowing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for Back and never calls super for it, so Back never closes this page; only
        // the close button does. Only the first Back event is handled, not the repeats while the
        // key is held. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                handleGoBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理返回操作；
     *
     * @return true-表示指定当前activity色返回操作执行；false-表示当前Activity不接管返回操作
     */
    public boolean handleGoBack() {
        // Looks the fragment up in the manager instead of using the field. With no fragment
        // present it returns true; onKeyDown ignores the result either way.
        BaseWebViewFragment temp = BaseWebViewFragment.getBaseWebViewFragmentInCurrentFragmentManaget(mFragmentManager);
        if(temp != null) {
            return temp.handleGoBack();
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the web fragment, for example from a file chooser the page
        // opened. super is not called.
        BaseWebViewFragment temp = BaseWebViewFragment.getBaseWebViewFragmentInCurrentFragmentManaget(mFragmentManager);
        if (temp != null) {
            temp.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;

        SnackAdManager.setMaskSnackAdShowing(false);
    }
}
