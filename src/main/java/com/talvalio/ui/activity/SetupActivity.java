/*
 * Settings screen. It shows an update badge and the size of the cache, and handles the rows for
 * policies, notifications, update check, cache cleaning, about, sharing and store rating. The
 * cache size is computed on a background task; while it runs, the progress view is visible. That
 * visibility also serves as a busy flag: a tap on clean during the count only shows a wait toast.
 * Cleaning asks for confirmation first. Success shows the empty text directly; failure counts the
 * cache again. The update, share and rating rows stop early when offline. Activity results are
 * passed to the share SDK.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.manager.DialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.manager.DataCleanManager;
import com.talvalio.common.manager.NetWorkManager;
import com.talvalio.share.ShareHelper;
import com.talvalio.share.ShareManager;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyAppUtils;

import java.util.Locale;

/**
 * 设置Activity；
 *
 */
public class SetupActivity extends BaseActivityAsync {
    /**
     * Used both as the label shown for an empty or tiny cache and as the marker the clean row
     * compares against.
     */
    private static final String EMPTY = "0 M";

    private View pbLoading;
    private TextView tvCacheInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getResources().getString(R.string.activity_setup);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_setup);
        AppUtils.setStatusBarColor(this,ContextCompat.getColor(this,android.R.color.transparent),findViewById(R.id.in_title));
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        // Puts a badge on the check-update row, aligned to the right and centred vertically.
        BadgeView badgeView = new BadgeView(this);
        badgeView.setTargetView(findViewById(R.id.tv_check_update));
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        badgeView.setBadgeMargin(0, 0, 38, 0);
        badgeView.setHideOnNull(true);
        badgeView.setPadding(DisplayUtils.dip2px(this, 7), 0, DisplayUtils.dip2px(this, 7), 0);

        // Any upgradeTag other than "2", including null, shows "NEW"; "2" gives empty text.
        badgeView.setText("2".equals(MainApplication.upgradeTag) ? "" : "NEW");

        tvCacheInfo = (TextView) findViewById(R.id.tv_cache_info);
        pbLoading = findViewById(R.id.pb_loading);

        calculateCacheSize();
    }

    private void calculateCacheSize() {
        // Showing the progress view marks a count as running; the ll_cache_clean branch checks
        // this before allowing a clean.
        if (pbLoading.getVisibility() != View.VISIBLE) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        new DataCleanManager.CalculateCacheSizeTask(new DataCleanManager.OnCalculatedCallback() {
            @Override
            public void onFinish(long result) {
                // Runs when the task completes; the spinner is hidden before the size is shown,
                // which re-enables cleaning.
                pbLoading.setVisibility(View.GONE);
                tvCacheInfo.setText(format(result));
            }
        }).execute();
    }

    /**
     * Anything under 1 MiB shows as "0 M". Otherwise bytes are shifted to KB; under 1 GiB the
     * result is KB/1024 with an "M" suffix, and above that it is shifted to MB and shown as
     * MB/1024 with a "G" suffix. Examples: 5,242,880 bytes becomes 5120 KB and then "5.0 M";
     * 3,221,225,472 bytes becomes 3072 MB and then "3.0 G". The shifts truncate, and the default
     * locale can print a comma as the decimal mark.
     */
    private String format(long byteValue) {
        if (byteValue < 1048576L) {
            return EMPTY;
        }
        byteValue >>= 10; // byte to KB
        if (byteValue < 1048576L) {
            return String.format(Locale.getDefault(), "%1$.1f M", byteValue / 1024f);
        }
        byteValue = (byteValue >> 10); // KB to MB
        return String.format(Locale.getDefault(), "%1$.1f G", byteValue / 1024f);
    }

    public void onClick(View v) {
        // Drops taps that follow another too quickly, so a double tap cannot open two screens or
        // start two tasks.
        if (CommonUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                finish();
                break;
            case R.id.tv_userPolicy:
                BaseWebViewManager.enter(this, "http://api.example/user_protocol.html");
                break;
            case R.id.tv_privacyPolicy:
                BaseWebViewManager.enter(this, "http://api.example/secret_protocol.html");
                break;
            case R.id.tv_push_conf:
                onEvent(R.string.umeng_event_me_setting_new_message);
                startActivity(new Intent(this, MsgConfigActivity.class));
                break;
            case R.id.tv_check_update:
                onEvent(R.string.umeng_event_me_setting_check_update);
                // A false result means there is no network, and the handler ends without starting
                // the check.
                if (!NetWorkManager.ifOutlineThenToast()) {
                    return;
                }
                ToastUtil.toastShort(this, R.string.begin_updating);
                MyAppUtils.checkForUpdate(this, 0, true);
                break;
            case R.id.ll_cache_clean:
                // Three cases, in order: a count is still running, the cache text equals EMPTY, or
                // a confirmation dialog is shown before cleaning.
                if (pbLoading.getVisibility() == View.VISIBLE) { // 缓存计算时
                    ToastUtil.toastFree(R.string.wait_a_minute);
                } else if (EMPTY.equals(tvCacheInfo.getText())) { // 缓存为空时提示
                    ToastUtil.toastFree("当前还没产生缓存");
                } else {
                    CXDialog.OnDialogClickListener listener = new CXDialog.OnDialogClickListener() {
                        @Override
                        public void onClickConfirm(View v) {
                            // The clean runs only after the user confirms; cancelling does
                            // nothing.
                            DataCleanManager.CacheCleanTask task = new DataCleanManager.CacheCleanTask(SetupActivity.this, new DataCleanManager.OnCleanFinishCallback() {
                                @Override
                                public void onFinish(boolean isSuccess, String msg) {
                                    if (isSuccess) {
                                        // On success the label is set to EMPTY without counting
                                        // again, so a second tap gives the empty-cache toast.
                                        tvCacheInfo.setText(EMPTY);
                                    } else {
                                        ToastUtil.toastFree(msg);
                                        // On failure the size is counted again, so the label
                                        // matches what is still on disk.
                                        calculateCacheSize(); // 清除失败时，重新计算一次缓存大小
                                    }
                                }
                            });
                            task.execute();
                        }

                        @Override
                        public void onClickCancel(View v) { }
                    };

                    DialogManager.showMdDialog(this,
                            getString(R.string.cache_clean),
                            getString(R.string.cache_clean_confirm_msg), listener);
                }
                break;
            case R.id.tv_about:
                onEvent(R.string.umeng_event_me_setting_about_us);
                Intent intent = new Intent(this, AboutUsActivity.class);
                intent.putExtra("currentFragment", 4);
                startActivity(intent);
                break;
            case R.id.tv_share:
                onEvent(R.string.umeng_event_me_setting_share);
                if (!NetWorkManager.ifOutlineThenToast()) {
                    return;
                }
                // The callback's message is shown as a toast for any result code.
                new ShareHelper(this).setCallback(new ShareManager.ShareCallback() {
                    @Override
                    public void callback(int rspCode, String rspMsg, SHARE_MEDIA type) {
                        ToastUtil.toastFree(rspMsg);
                    }
                }).share();
                break;
            case R.id.tv_support:
                onEvent(R.string.umeng_event_me_setting_encourage);
                if (!NetWorkManager.ifOutlineThenToast()) {
                    return;
                }
                try {
                    // Opens this package's page through a market: URI. If no app can handle it,
                    // startActivity throws, and the catch logs it and shows a toast.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (Exception e) {
                    LogUtils.e("", e);
                    ToastUtil.toastShort(this, MainApplication.getStringById(R.string
                            .have_not_install_app_market));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes results to UMShareAPI so the share SDK receives replies from the apps it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_setup);
    }
}
