/*
 * Edits four notification switches (push, show detail, voice, vibration), cached locally through
 * SPManager and synced with the server. On open, the cached values are shown while a background
 * task loads the server values into the cache. One second after that load, switches the user has
 * not touched are refreshed from the cache, and the ones the user changed keep the user's value.
 * The push switch starts or stops the push service at once. Every switch is written to the cache
 * and sent to the server when the page finishes; a failed save shows a toast.
 */
package com.talvalio.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.thirdparty.SwitchView;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.manager.PushServiceManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppNetManager;

import java.util.Map;

/**
 * 消息配置页面
 */
public class MsgConfigActivity extends BaseActivityAsync {

    /**
     * Task ids for the base class's executeAsyncTask / doInBackgroundTask dispatch.
     */
    public static final int TASK_LOAD_MSG_CONF = 10;
    public static final int TASK_SAVE_MSG_CONF = 11;

    private SwitchView svPush, svShowDetail;
    private SwitchView svVoice, svVibration;
    // Switch states shown before the server load, used to keep the user's changes made meanwhile.
    private boolean[] shownStates;

    /**
     * The order is push, showDetail, voice, vibration. shownStates and the views array in
     * onPostExecuteTask rely on this same index order.
     */
    private boolean[] switchStates() {
        return new boolean[]{svPush.isOpened(), svShowDetail.isOpened(), svVoice.isOpened(),
                svVibration.isOpened()};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Activity在onResume之前需要做的事情
        String title = getResources().getString(R.string.activity_msg_config);
        setSubActivityBeforeOnResume(this, title);
        setContentView(R.layout.activity_msg_config);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        findViews();
        setupViews();
    }

    private void findViews() {
        svPush = (SwitchView) findViewById(R.id.sv_push_switch);
        svShowDetail = (SwitchView) findViewById(R.id.sv_showdetail_switch);
        svVoice = (SwitchView) findViewById(R.id.sv_voice_switch);
        svVibration = (SwitchView) findViewById(R.id.sv_vibration_switch);
    }

    private void setupViews() {
        // The server load runs in the background while the cached values are shown at once. When
        // the load finishes, the cache is overwritten and the switches the user has not changed
        // are refreshed from it.
        executeAsyncTask(TASK_LOAD_MSG_CONF);
        updateUIWithLocal();
        // The snapshot is taken after the cached values are applied and before the listeners
        // exist. It is the baseline the delayed refresh compares against to detect the user's
        // changes.
        shownStates = switchStates();
        // Unlike the other switches, push acts immediately: it changes the service and the cached
        // status without waiting for finish().
        svPush.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                //此处需要reset本地配置 并且开启Push服务
                PushServiceManager.startPushService();
                SPManager.storePushStatus(SPManager.PushStatus.ON);
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                //此处需要reset本地配置 并且关闭Push服务
                PushServiceManager.stopPushService();
                SPManager.storePushStatus(SPManager.PushStatus.OFF);
            }
        });

        // Show-detail and voice only flip and log an event here. Their values reach the cache and
        // server only in finish().
        svShowDetail.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_setting_new_message_setting_detail_switch));
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_setting_new_message_setting_detail_switch));
            }
        });

        svVoice.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                ((SwitchView) view).toggleSwitch(true);
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_setting_new_message_setting_voice_switch));
            }

            @Override
            public void toggleToOff(View view) {
                ((SwitchView) view).toggleSwitch(false);
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_setting_new_message_setting_voice_switch));
            }
        });

    }

    private void updateUIWithLocal() {

        // Push comes from the stored status value. The other three default to true when never
        // stored.
        boolean push = (SPManager.getPushStatus() == SPManager.PushStatus.ON);
        boolean showDetail = SPManager.get("push_show_detail", true);
        boolean voice = SPManager.get("push_voice", true);
        boolean vibration = SPManager.get("push_vibration", true);

        // 本地设置不一致时更新UI
        if (svPush.isOpened() ^ push)
            svPush.setOpened(push);
        if (svShowDetail.isOpened() ^ showDetail)
            svShowDetail.setOpened(showDetail);
        if (svVoice.isOpened() ^ voice)
            svVoice.setOpened(voice);
        if (svVibration.isOpened() ^ vibration)
            svVibration.setOpened(vibration);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_toolbar_left:
                this.finish();
                break;
        }
    }

    /**
     * 根据当前用户设置，设置本地配置信息
     */
    private void updateLocal() {
        // Runs before the save task starts, so the cache holds exactly the values sent to the
        // server.
        SPManager.storePushStatus(svPush.isOpened() ? SPManager.PushStatus.ON : SPManager.PushStatus.OFF);
        SPManager.set("push_show_detail", svShowDetail.isOpened());
        SPManager.set("push_voice", svVoice.isOpened());
        SPManager.set("push_vibration", svVibration.isOpened());
    }

    /**
     * 退出时保存当前设置，并同步服务器
     */
    @Override
    public void finish() {
        //更新本地数据
        updateLocal();
        // The four Booleans are passed in the order doInBackgroundTask reads them as params[0..3].
        // The task is started before super.finish(), so it completes after the page is closing.
        executeAsyncTask(false, TASK_SAVE_MSG_CONF, svPush.isOpened(),
                svShowDetail.isOpened(), svVoice.isOpened(), svVibration.isOpened());
        super.finish();
    }

    @Override
    protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
        switch (taskId) {
            // Loads the server map and overwrites the cache without touching the UI. Each of the
            // four keys must be present, or get() returns null and booleanValue() throws.
            case TASK_LOAD_MSG_CONF:
                /**
                 * 从服务器加载配置
                 */
                Map<String, Boolean> response = AppNetManager.loadPushConfig();
                // 更新本地缓存
                SPManager.storePushStatus(response.get("push_status").booleanValue() ? SPManager.PushStatus.ON : SPManager.PushStatus.OFF);
                SPManager.set("push_show_detail", response.get("push_show_detail").booleanValue());
                SPManager.set("push_voice", response.get("push_voice").booleanValue());
                SPManager.set("push_vibration", response.get("push_vibration").booleanValue());
                return null;
            // The result is the save call's return value, which onPostExecuteTask casts and
            // unboxes as a Boolean.
            case TASK_SAVE_MSG_CONF:
                return AppNetManager.savePushConfig((Boolean) params[0], (Boolean) params[1],
                        (Boolean) params[2], (Boolean) params[3]);
        }
        // Unknown task ids go to the base class.
        return super.doInBackgroundTask(taskId, params);
    }

    @Override
    protected void onPostExecuteTask(int taskId, Object[] params, Object object)
            throws NormalException {
        super.onPostExecuteTask(taskId, params, object);
        switch (taskId) {
            // The switches the user has not changed are refreshed one second after the load
            // completes, using the values doInBackgroundTask just cached.
            case TASK_LOAD_MSG_CONF:
                /**
                 * 隐藏进度条，本地数据更新
                 */
                isProgressBarShowable = false;
                // 延时更新UI
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Example: voice was shown on (shownStates true) and the user turned it
                        // off during the load (current false). updateUIWithLocal sets it back to
                        // the server's on, but current differs from shownStates and the view now
                        // differs from current, so the loop restores off. Switches left untouched
                        // keep the server value.
                        boolean[] current = switchStates();
                        updateUIWithLocal();
                        SwitchView[] views = {svPush, svShowDetail, svVoice, svVibration};
                        for (int i = 0; i < views.length; i++) {
                            if (current[i] != shownStates[i] && views[i].isOpened() != current[i])
                                views[i].setOpened(current[i]);
                        }
                    }
                }, 1000);
                break;
            case TASK_SAVE_MSG_CONF:
                // The result is unboxed, so the save must return a non-null Boolean. False asks
                // the user to reopen the page to retry.
                if (!(Boolean) object) {
                    ToastUtil.toastFree("消息配置同步失败，请重新进入该页面");
                }
                break;
        }
    }

    @Override
    protected void onPostExecuteTaskError(int taskId, Object[] params, Exception e) {
        super.onPostExecuteTaskError(taskId, params, e);
        switch (taskId) {
            case TASK_LOAD_MSG_CONF:
                // On a failed load, only the progress flag is cleared. The switches keep their
                // cached values and no delayed refresh is scheduled.
                isProgressBarShowable = false;
                break;
        }
    }

    @Override
    public String setPageEventId() {
        // Page event id used by the base activity.
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_msgSetup);
    }
}
