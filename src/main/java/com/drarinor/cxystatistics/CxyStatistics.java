/*
 * Public facade of the statistics module: each entry point checks its arguments, logs and drops
 * invalid events, and forwards the rest to StatisticsManager, AdMonitorManager or SessionManager.
 * Call init first, because until then ModuleContext has no IBaseInfoSync and its getters return
 * empty values or throw. Durative events are opened with onDurativeEventStart and closed with
 * onDurativeEventEnd using the same UUID and event id. onSystemExit resets the behaviour counter
 * and asks StatisticsManager to save data, which reports back through the callback.
 */
package com.drarinor.cxystatistics;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.cxystatistics.base.EventBizBean;
import com.drarinor.cxystatistics.base.IBaseInfoSync;
import com.drarinor.cxystatistics.base.IOnDataSavedCallback;
import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.manager.AdMonitorManager;
import com.drarinor.cxystatistics.manager.SessionManager;
import com.drarinor.cxystatistics.manager.StatisticsManager;
import com.drarinor.cxystatistics.util.LogUtils;

/**
 * 统计入口
 */
public class CxyStatistics {
    private static final String TAG = "CxyStatistics";

    /**
     * 当前数据行为数
     */
    public static int curBehaviorCount = 0;

    /**
     * 初始化
     *
     * @param baseInfoSync 基础信息同步器
     */
    public static void init(@NonNull IBaseInfoSync baseInfoSync) {
        ModuleContext.init(baseInfoSync);
    }

    /**
     * 统计打点，调用方请优先使用此接口
     *
     * @param eventBizBean 事件对象
     */
    public static void onEvent(EventBizBean eventBizBean) {
        if (eventBizBean == null) {
            LogUtils.e(TAG, EventBizBean.class.getSimpleName() + "对象为空，事件丢弃");
            return;
        }
        StatisticsManager.onEvent(eventBizBean);
    }

    /**
     * 在调用方无法使用{@code onEvent(EventBizBean eventBizBean)}时使用
     *
     * @param event    事件id
     * @param eventUid 事件唯一标识
     * @param attr1    值
     */
    public static void onEvent(String event, String eventUid, String attr1) {
        // Both the event id and the uid must be non-empty; attr1 is passed through even if it is
        // null or empty.
        if (TextUtils.isEmpty(event)) {
            LogUtils.e(TAG, "事件id为空，事件丢弃");
            return;
        }
        if (TextUtils.isEmpty(eventUid)) {
            LogUtils.e(TAG, "当前点击位置在容器内的相对索引位置错误，0-based，事件丢弃");
            return;
        }
        StatisticsManager.onEvent(event, eventUid, attr1);
    }

    /**
     * 持续时长类事件开始
     *
     * @param eventBizBean 事件对象
     */
    public static void onDurativeEventStart(EventBizBean eventBizBean) {
        if (eventBizBean == null) {
            LogUtils.e(TAG, EventBizBean.class.getSimpleName() + "对象为空，事件丢弃");
            return;
        }
        StatisticsManager.onDurativeEventStart(eventBizBean);
    }

    /**
     * 在调用方无法使用{@code onDurativeEventStart(EventBizBean eventBizBean)}时使用，
     *
     * @param eventUUID 事件唯一标示符，若当前事件为持续时长类事件（如音乐播放、视频播放事件），其他为空
     * @param eventId   事件id
     */
    public static void onDurativeEventStart(String eventUUID, String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            LogUtils.e(TAG, "事件id为空，事件丢弃");
            return;
        }
        // Note the parameter order: UUID first, id second; the built bean is checked again and
        // forwarded through the bean overload.
        onDurativeEventStart(new EventBizBean(eventId).setEventUUID(eventUUID));
    }

    /**
     * 仅当持续时长类事件调用此接口
     *
     * @param eventId   事件id
     * @param eventUUID 事件唯一标示符
     */
    public static void onDurativeEventEnd(String eventUUID, String eventId) {
        // Only a null UUID is rejected here, so an empty UUID still reaches StatisticsManager; the
        // id must be non-empty.
        if (eventUUID == null || TextUtils.isEmpty(eventId)) {
            LogUtils.e(TAG, "事件id为空，事件丢弃");
            return;
        }
        StatisticsManager.onDurativeEventEnd(eventUUID, eventId);
    }

    /**
     * 注册一个view，以被监听广告点击
     *
     * @param view              被注册的view
     * @param adAdMonitorAttr   广告监控属性
     */
    public static void regAdView(View view, AdMonitorManager.AdMonitorAttr adAdMonitorAttr) {
        // There are no null checks here; the view and its attributes go straight to
        // AdMonitorManager.
        AdMonitorManager.regAdView(view, adAdMonitorAttr);
    }

    /**
     * 广告点击
     *
     * @param view 被点击的view
     */
    public static void onAdClick(View view) {
        AdMonitorManager.onAdClick(view);
    }

    /**
     * sessionId更新
     */
    public static void sessionIdUpdate() {
        SessionManager.sessionIdUpdate();
    }

    /**
     * 系统退出
     *
     * @param onDataSavedCallback 数据保存回调
     */
    public static void onSystemExit(IOnDataSavedCallback onDataSavedCallback) {
        // The counter is cleared before the exit flush is started.
        curBehaviorCount = 0;
        StatisticsManager.onExit(onDataSavedCallback);
    }
}
