/*
 * Collects analytics events in memory as UserBehavior records and saves them in batches to the
 * local database. Each record is stamped with platform, product, user, location and session data
 * from ModuleContext. onEvent and onDurativeEventEnd pass records to addBehaviorInRam, which
 * starts an AddEventTask on the shared pool once the buffer passes a threshold and no save is
 * running. When a save finishes, uploadEventIfNeed starts an UploadEventTask if the device is
 * online. Duration events wait in durativeBehaviorsTmp from start until a matching end, and onExit
 * flushes the buffer and lets ReportAdEvent persist its pending ad reports.
 */
package com.drarinor.cxystatistics.manager;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.drarinor.cxystatistics.CxyStatistics;
import com.drarinor.cxystatistics.base.EventBizBean;
import com.drarinor.cxystatistics.base.IOnDataSavedCallback;
import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.database.entityManager.UserBehaviorManager;
import com.drarinor.cxystatistics.network.ReportAdEvent;
import com.drarinor.cxystatistics.task.UploadEventTask;
import com.drarinor.cxystatistics.util.AppUtils;
import com.drarinor.cxystatistics.util.DateUtil;
import com.drarinor.cxystatistics.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatisticsManager {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss SSS";
    /**
     * Compared with a strict greater-than in addBehaviorInRam, so with 9 a save starts when the
     * tenth buffered event arrives. With the debug value 1, it starts on the second event.
     */
    public static final int SAVE_LOCAL_DB_SIZE = 9;	// 保存到本地的大小，每达到此值，保存到本地数据库
    public static final int SAVE_LOCAL_DB_SIZE_DEBUG = 1;	// 保存到本地的大小，每达到此值，保存到本地数据库（测试用，方便看保存效果）
    public static final int UPLOAD_SRV_SIZE = 10;	// 上传服务大小

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final long MAX_UPLOAD_SRV_TIME_STEP = 5 * 60 * 1000;
    public static final long MAX_UPLOAD_SRV_TIME_STEP_DEBUG = 1000;

    /**
     * Pool sized from the CPU count. On 4 cores it keeps 5 core threads and up to 9 in total, and
     * reclaims extra idle threads after 1 second. Up to 128 tasks can wait in the queue; beyond
     * that, with every thread busy, ThreadPoolExecutor's default policy rejects the task with
     * RejectedExecutionException.
     */
    public static Executor ASYNCTASK_LOCAL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(Runtime.getRuntime()
            .availableProcessors() + 1, Runtime.getRuntime()
            .availableProcessors() * 2 + 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128));

    /**
     * Events not yet written to the database. AddEventTask removes only the events it has
     * written.
     */
    private static List<UserBehavior> behaviors = Collections.synchronizedList(new ArrayList<UserBehavior>());

    /**
     * Duration events that have started but not ended, matched by event id plus UUID. It is a
     * plain ArrayList with no synchronization.
     */
    private static List<UserBehavior> durativeBehaviorsTmp = new ArrayList<>();

    public static void uploadEventIfNeed()
    {
        // Returns early if an upload is already running or there is no network. This method runs
        // after each local save, so events saved while offline are sent after a later save.
        if(UploadEventTask.isWorking)
        {
            return;
        }

        if(!AppUtils.isNetWorkOnline(ModuleContext.getExternalApplicationContext()))
        {
            return;
        }

        UploadEventTask uploadEventTask = new UploadEventTask();
        uploadEventTask.execute();
    }


    public static UserBehavior getDefaultBehavior()
    {
        // Fills in only the fields shared by every event, with the event time formatted by
        // DATE_FORMAT. Callers then set the event id, type and attributes.
        UserBehavior behavior = new UserBehavior();
        behavior.setPlatform(ModuleContext.getPlatform());	// 平台
        behavior.setPlatformUnionId(ModuleContext.getPlatformUnionId());	// 服务商标识Id
        behavior.setPlatformVersion(ModuleContext.getPlatformVersion());	// 平台版本号
        behavior.setChannel(ModuleContext.getChannel());	// 渠道号
        behavior.setProductId(ModuleContext.getProductId());	// 应用Id
        behavior.setProductVersion(ModuleContext.getProductVersion());	// 应用版本号
        behavior.setEventTime(DateUtil.getDateByFormat(DATE_FORMAT));

        behavior.setUserId(ModuleContext.getUserId());
        behavior.setLongitude(ModuleContext.getLongitude());
        behavior.setLatitude(ModuleContext.getLatitude());
        behavior.setSessionId(getSessionId());

        return behavior;
    }

    private static UserBehavior getBehavior(@NonNull EventBizBean bizBean)
    {
        UserBehavior behavior = getDefaultBehavior();
        behavior.setEventId(bizBean.getEventId());	// 事件类型Id
        behavior.setAttr1(bizBean.getAttr1());	// 事件参1
        behavior.setAttr2(bizBean.getAttr2());	// 事件参2
        behavior.setAttr3(bizBean.getAttr3());	// 事件参3
        behavior.setEventPropertis(bizBean.getEventProperties());	// 事件属性参数

        return behavior;
    }


    public static String getSessionId()
    {
        return  SessionManager.getSessionId();
    }

    public static String getProductId()
    {
        return ModuleContext.getProductId();
    }

    /**
     * 统计某些事件
     * @param eventBizBean
     */
    public static void onEvent(@NonNull EventBizBean eventBizBean) {
        UserBehavior behavior = getBehavior(eventBizBean);
        // Type "2" marks a bean-based event. The three-argument overload uses "4", and duration
        // events use "1".
        behavior.setEventType("2");

        addBehaviorInRam(behavior);
    }

    public static void onEvent(String eventId, String attr1, String attr2) {
        // Only the id, attr1 and attr2 are set, so attr3 and the properties keep whatever
        // EventBizBean starts with.
        UserBehavior behavior = getBehavior(new EventBizBean(eventId).setAttr1(attr1).setAttr2(attr2));
        behavior.setEventType("4");
        addBehaviorInRam(behavior);
    }

    /**
     * 统计时长事件开始
     * @param durativeEventBizBean
     */
    public static void onDurativeEventStart(@NonNull EventBizBean durativeEventBizBean) {

        // A second start with the same id and UUID is ignored, so the first start time is kept.
        // equals is called on the bean's id and UUID, so both must be non-null.
        if(durativeBehaviorsTmp.size() > 0)
        {
            for (UserBehavior diurnalEvent : durativeBehaviorsTmp)
            {
                if(durativeEventBizBean.getEventId().equals(diurnalEvent.getEventId())
                        && durativeEventBizBean.getEventUUID().equals(diurnalEvent.getEventUUID()))
                {
                    return;
                }
            }
        }

        LogUtils.i("--->", durativeEventBizBean.getEventUUID() + " 时长事件开始: " + durativeEventBizBean.getEventId() + ", " + durativeEventBizBean.getAttr1());

        UserBehavior behavior = getBehavior(durativeEventBizBean);
        behavior.setEventUUID(durativeEventBizBean.getEventUUID());
        behavior.setEventType("1");
        behavior.setStartTime(DateUtil.getDateByFormat(DATE_FORMAT));
        // The record stays out of the save buffer until onDurativeEventEnd finds it.
        durativeBehaviorsTmp.add(behavior);
    }

    public static void onDurativeEventEnd(@NonNull String eventUUID, @NonNull String eventId) {

        // Takes the first pending record whose id and UUID both match, stamps its end time and
        // buffers it. An end with no matching start does nothing.
        if(durativeBehaviorsTmp.size() > 0)
        {
            UserBehavior needRemove = null;
            for (UserBehavior behavior : durativeBehaviorsTmp)
            {
                if(eventId.equals(behavior.getEventId())
                        && eventUUID.equals(behavior.getEventUUID()))
                {
                    needRemove = behavior;
                    behavior.setEndTime(DateUtil.getDateByFormat(DATE_FORMAT));

                    LogUtils.i("--->", behavior.getEventUUID() + " 时长事件结束: " + behavior.getEventId() + ", " + behavior.getAttr1());
                    addBehaviorInRam(behavior);

                    break;
                }
            }

            if(needRemove != null)
            {
                // Removed after the loop, because removing inside the for-each would throw
                // ConcurrentModificationException.
                durativeBehaviorsTmp.remove(needRemove);
            }
        }

    }

    public static void onExit(IOnDataSavedCallback callback) {
        // The callback is invoked only from this task's onPostExecute, so with an empty buffer it
        // is never called. This save runs even while another AddEventTask is working.
        if (behaviors.size() > 0) {
            new AddEventTask(behaviors).setCallback(callback).execute();
        }

        // 清空
        if (durativeBehaviorsTmp != null && !durativeBehaviorsTmp.isEmpty())
        {
            // Duration events that have not ended are dropped, not saved.
            durativeBehaviorsTmp.clear();
        }

        ReportAdEvent.onAppExit();
    }


    /**
     * The constructor copies the list, so the task writes a snapshot, minus events already
     * written. isWorking is static and shared by all instances.
     */
    private static class AddEventTask extends AsyncTask<Void, Void, Void>
    {
        private List<UserBehavior> behaviors = new ArrayList<>();
        private IOnDataSavedCallback callback;

        /**
         * Set in onPreExecute and cleared in onPostExecute. addBehaviorInRam checks it so that
         * threshold saves do not overlap.
         */
        private static boolean isWorking;

        AddEventTask(List<UserBehavior> behaviors) {
            this.behaviors.clear();
            this.behaviors.addAll(behaviors);
        }

        public AddEventTask setCallback(IOnDataSavedCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isWorking = true;
        }

        public void execute() {
            // Runs on the shared pool instead of AsyncTask's serial default, so several tasks can
            // run at once. The class lock in doInBackground still makes their writes happen one
            // task at a time.
            this.executeOnExecutor(ASYNCTASK_LOCAL_THREAD_POOL_EXECUTOR);		//多个AsyncTask同时运行
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                synchronized (AddEventTask.class) {
                    // Drops snapshot entries that an earlier task already removed from the shared
                    // buffer, so no event is written twice. Example: task A holds [e1,e2] and task
                    // B holds [e1,e2,e3]. After A writes and removes e1 and e2, B is left with
                    // [e3].
                    behaviors.retainAll(StatisticsManager.behaviors);
                    List<UserBehavior> saved = new ArrayList<>();
                    for (UserBehavior behavior : behaviors)
                    {
                        // Only records that addUserBehavior reports as written leave the buffer.
                        // The rest stay buffered and are tried again by the next save.
                        if (UserBehaviorManager.addUserBehavior(behavior)) {
                            saved.add(behavior);
                        }
                    }

                    StatisticsManager.behaviors.removeAll(saved);
                }

            } catch (Exception e) {
                // Any exception is printed and swallowed, and onPostExecute still runs. Events not
                // yet removed stay buffered.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isWorking = false;

            // Each finished save triggers an upload check before the caller's callback runs.
            uploadEventIfNeed();
            if (callback != null) callback.onSaved();
        }
    }


    protected static void addBehaviorInRam(UserBehavior behavior)
    {
        behaviors.add(behavior);
        // Counts every event received, whether or not it has been saved yet.
        CxyStatistics.curBehaviorCount++;

        int currentSize = ModuleContext.isDebug() ? SAVE_LOCAL_DB_SIZE_DEBUG : SAVE_LOCAL_DB_SIZE;

        // While a save is running, new events keep piling up. The first add after it finishes
        // starts the next save if the buffer is still over the threshold.
        if (!AddEventTask.isWorking && behaviors.size() > currentSize) {
            new AddEventTask(behaviors).execute();
        }
    }
}
