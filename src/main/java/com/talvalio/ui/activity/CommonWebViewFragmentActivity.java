/*
 * Hosts one web-view fragment for the URL passed in the launching intent and gives each instance
 * its own fragment tag taken from a static counter. The fragment is built only inside the callback
 * of WebviewManager.prepareToShow, so it does not exist until that callback runs. Activity results
 * and back-key presses are passed to whichever fragment is registered under this instance's tag.
 * For pages opened from a notification, a back navigation that the fragment finishes either
 * launches the next intents or the main screen, then closes this activity.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.AppUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.base.BaseWebViewFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.ui.webview.common.BaseWebViewManager;

/**
 * H5页面的中间容器页
 *
 */
public class CommonWebViewFragmentActivity extends BaseFragmentActivity {
    private FrameLayout flContent;
    private FragmentManager mFragmentManager;
    //该页所对应的fragment的tag
    private String webViewFragmentTag = "";
    //Fragment URL打开了多次,用于更新tag
    public static int tagIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview_fragment);
        flContent = (FrameLayout) findViewById(R.id.layout_fragmentContainer);
        mFragmentManager = getSupportFragmentManager();
        // The tag is the counter's decimal value, because the empty string is concatenated with an
        // int. For example, the third instance created in a process gets "2". The counter is
        // static, so tags stay distinct across instances, but it starts again at zero when the
        // process restarts.
        webViewFragmentTag += tagIndex;
        tagIndex ++;

        // Everything that needs the URL runs inside this callback. Until it fires, the tag lookups
        // in onActivityResult and handleGoBack may find no fragment.
        WebviewManager.prepareToShow(this, new AsyncCallBack() {
            @Override
            public void onFinish() {
                View tipTv = findViewById(R.id.tv_loading);
                if (tipTv != null) {tipTv.setVisibility(View.GONE);}

                Intent intent = getIntent();
                String url = intent.getStringExtra("url");
                boolean isNotification = intent.getBooleanExtra("isPush", false);//判断是否是通知栏过来的，如果是，需要在后退时考虑导航到新的页面
                boolean isNeedHideTitleLayout = getIntent().getBooleanExtra(Constants.IntentKey.IS_NEED_HIDE_TITLE_LAYOUT, false);
                BaseWebViewFragment baseWebViewFragment = new BaseWebViewFragment.Builder()
                        .setFragmentManager(mFragmentManager)
                        .setFragmentTag(webViewFragmentTag)
                        .setContainerLayoutId(R.id.layout_fragmentContainer)
                        .setUrl(url)
                        .setFromPush(isNotification)
                        .setNeedHideTitleLayoutAfterEnter(isNeedHideTitleLayout)
                        .create();

                if (isNotification) {
                    baseWebViewFragment.setOnGoBackEventFinishCallback(new BaseWebViewFragment.OnGoBackEventFinishCallback() {
                        @Override
                        public void onFinish(boolean canProcessGoBackInFragment) {
                            // The redirect happens only when the fragment reports that it handled
                            // the back event itself; otherwise this callback does nothing.
                            if (canProcessGoBackInFragment) {
                                AppManager.initAppIfNeed(CommonWebViewFragmentActivity.this, null);
                                //当通知栏过来时，如果后退时有指定的页面要导航的话，需要把后退的拦截下来，转向到指定的页面
                                Intent[] intentArr = BaseWebViewManager.getNextIntents(CommonWebViewFragmentActivity.this);
                                // Several intents go through startActivities so that they form one
                                // back stack, and a single intent is started directly. With none,
                                // the main screen is started only when MainActivity.isRunning is
                                // false. In every case this activity finishes afterwards.
                                if (intentArr.length > 1) {
                                    startActivities(intentArr);
                                } else if(intentArr.length == 1) {
                                    startActivity(intentArr[0]);
                                } else {
                                    if (!MainActivity.isRunning) {
                                        WebviewManager.startApp(CommonWebViewFragmentActivity.this, MainActivity.class);
                                    }
                                }
                                CommonWebViewFragmentActivity.this.finish();
                            }
                        }
                    });
                }
            }
        });

        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), null);
    }

    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_webViewV2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is not passed to super; it goes only to the tagged fragment and is dropped if
        // no fragment is found.
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.getBaseWebViewFragmentByTag(mFragmentManager, webViewFragmentTag);
        if (baseWebViewFragment != null) {
            baseWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts. Repeats from a held key are ignored here but are still
        // consumed by the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleGoBack();
        }
        // Back keys are consumed here; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void handleGoBack() {
        // If nothing is registered under the tag, for example when back is pressed before
        // prepareToShow's callback has built the fragment, the activity simply finishes.
        BaseWebViewFragment baseWebViewFragment = BaseWebViewFragment.getBaseWebViewFragmentByTag(mFragmentManager, webViewFragmentTag);
        if (baseWebViewFragment != null) {
            baseWebViewFragment.onClickBack();
        } else {
            finish();
        }
    }
}
