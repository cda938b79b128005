/*
 * Hosts one chat conversation: it reads the peer id from the "userId" extra, attaches or reuses an
 * EaseChatFragment (a ChatFragment when new) in the container, and forces a Chinese locale when
 * the device language is not Chinese. The fragment is kept in a static field shared by all
 * instances, so back presses and the saved expInfo value go through the fragment of the most
 * recently created screen. On destroy, activityInstance and ChatUtil's chat fragment instance are
 * cleared together. A new intent for a different peer finishes this screen and starts a fresh one
 * instead of reusing it.
 */
package com.hyphenate.cxyycdchatui.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.hyphenate.cxyycdchatui.R;
import com.hyphenate.cxyycdchatui.helper.ChatUtil;
import com.hyphenate.cxyycdchatui.runtimepermissions.PermissionsManager;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;

import java.util.Locale;

public class ChatActivity extends BaseActivity {
    private static final String TAG = "ChatActivity";

    /**
     * Set in onCreate and cleared in that screen's onDestroy, so it holds the last created chat
     * screen or null.
     */
    public static ChatActivity activityInstance = null;

    //聊天页面的fragment
    private static EaseChatFragment chatFragment;

    //对方用户名
    String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);

        // Runs after BaseActivity.onCreate, so this transparent color replaces the white one set
        // there.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent), null);

        activityInstance = this;
        //get user id or group id
        toChatUsername = getIntent().getExtras().getString("userId");
        // Requires extras with a non-null "userId". onNewIntent compares the raw extra against
        // this lowercased value, ignoring case.
        toChatUsername = toChatUsername.toLowerCase();

        // A recreated screen reuses the fragment restored by the fragment manager; otherwise each
        // ChatActivity instance creates its own fragment and gives it its extras.
        EaseChatFragment restored = savedInstanceState == null ? null
                : (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored != null){
            chatFragment = restored;
        } else {
            chatFragment = new ChatFragment();

            //pass parameters to chat fragment
            chatFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }
        LogUtils.d(TAG, "ChatActivity:toChatUsername="+toChatUsername);

        // Any language code that does not begin with "zh", for example "en", switches to
        // Locale.CHINA; "zh" variants keep the device setting.
        if (!Locale.getDefault().getLanguage().startsWith("zh")) {
            setLanguage(Locale.CHINA);
        }
        //清空旧的图片缓存文件
        ImageCacheUtil.clearOldFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Changes both the process-wide default locale and this activity's resource configuration. A
     * failure is only logged, which leaves the screen in its current language.
     */
    public void setLanguage(@NonNull Locale l) {
        try {
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Locale.setDefault(l);
            config.locale = l;
            getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance, for example one started from onNewIntent, may already have replaced
        // activityInstance before this one is destroyed; this check stops the old screen from
        // clearing the newer screen's references.
        if (activityInstance == this) {
            ChatUtil.setChatFragmentInstance(null);
            activityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        // The match ignores case: a current "abc" and an extra "ABC" keep this screen. A missing
        // extra gives null, which never matches, so the screen is restarted.
        if (toChatUsername.equalsIgnoreCase(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the static fragment, which is the one from the most recently created chat screen.
        chatFragment.onBackPressed();
        EasyUtils.isSingleActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the value goes into the same bundle; onRestoreInstanceState reads
        // it back under the same key.
        outState.putString("expInfo", chatFragment.mExpInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, by which point chatFragment refers to the restored or newly added
        // fragment, so the value lands on the fragment now shown.
        chatFragment.mExpInfo = savedInstanceState.getString("expInfo");
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to the shared PermissionsManager instance.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only BaseActivity's fan-out runs here, which passes the result to every fragment and
        // nested child fragment.
        super.onActivityResult(requestCode, resultCode, data);

    }

}
