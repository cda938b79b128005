/*
 * Reports ad events by sending a GET to each event's URL, and retries failures. A run deletes
 * successful events through AdRptEventDao. Failures, with their repeat count raised, go into
 * needRepeatEvents, the in-memory retry list that is loaded from the DAO on first use. The run
 * then schedules a 10-second timer that reruns the pending list and deletes entries that have
 * reached 5 attempts. retryScheduled keeps at most one timer pending, and onAppExit saves the
 * retry list and resets it so it is reloaded later.
 */
package com.drarinor.cxystatistics.network;

import android.os.AsyncTask;

import com.drarinor.cxystatistics.base.DeviceInfo;
import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.dao.AdRptEventDao;
import com.drarinor.cxystatistics.database.entity.AdRptEvent;
import com.drarinor.cxystatistics.util.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReportAdEvent extends AsyncTask<List<AdRptEvent>, Void, Boolean>
{
    private static final String TAG = "ReportAdEvent";
    /**
     * Null until getNeedRepeatEvents first loads it from AdRptEventDao. onAppExit sets it back to
     * null.
     */
    private static volatile List<AdRptEvent> needRepeatEvents;
    private static volatile boolean retryScheduled;

    @Override
    @SafeVarargs
    protected final Boolean doInBackground(List<AdRptEvent>... params)
    {
        List<AdRptEvent> adRptEvents = params[0];

        boolean isAll = false;

        if (adRptEvents != null && adRptEvents.size() > 0)
        {
            LogUtils.i(TAG, "start ReportAdEvent: " + adRptEvents.size());
            List<AdRptEvent> failEvents = new ArrayList<>();
            List<AdRptEvent> successEvents = new ArrayList<>();
            for (AdRptEvent event: adRptEvents)
            {
                // isAll is overwritten for each event, so the method returns the result of the
                // last event only. For example, [fail, ok] returns true.
                isAll = reportAdEvent(event.getEventUrl());
                if (!isAll)
                {

                    event.setRepeatTimes(event.getRepeatTimes() + 1);
                    failEvents.add(event);
                } else
                {
                    successEvents.add(event);
                }
            }
            // Successes are removed from the retry list by URL and deleted from the database.
            // Failures then replace any retry entry that has the same URL.
            removeNeedRepeatEvents(successEvents);
            AdRptEventDao.del(successEvents);
            LogUtils.i(TAG, "fail size: " + failEvents.size());
            addNeedRepeatEvents(failEvents);
            if (failEvents.size() > 0 && markRetryScheduled())
            {

                // A one-shot timer. A round that still has failures schedules another one when none
                // is pending, on a new Timer thread each time.
                Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Cleared first, so a task started from this run can schedule the next
                        // round.
                        retryScheduled = false;
                        if (getNeedRepeatEvents().size() > 0) {

                            // The copy is taken under the class lock, so later changes to the
                            // shared list by other threads cannot disturb this loop.
                            List<AdRptEvent> repeatEvents = copyNeedRepeatEvents(); // 防止并发导致for循环出错

                            List<AdRptEvent> uploadTimes5Event = new ArrayList<>();
                            for (AdRptEvent event : repeatEvents)
                            {
                                // The first failed request sets the count to 1, and each failed
                                // retry adds one. After five failed requests the count is 5, and
                                // the next timer run drops the event without another request.
                                if (event.getRepeatTimes() >= 5)
                                {
                                    uploadTimes5Event.add(event);
                                }
                            }

                            if (uploadTimes5Event.size() > 0)
                            {
                                // 丢弃已经尝试了5次均未能成功上报的事件
                                AdRptEventDao.del(uploadTimes5Event);
                                removeNeedRepeatEvents(uploadTimes5Event);
                                repeatEvents.removeAll(uploadTimes5Event);
                                LogUtils.i(TAG, "丢掉已经尝试5次均未能成功上报的事件数：" + uploadTimes5Event.size() + ", 还有未上报数：" + repeatEvents.size());
                            }

                            if (repeatEvents.size() > 0)
                            {
                                new ReportAdEvent().execute(repeatEvents);
                            }
                        }
                    }
                }, 10 * 1000);
            }
        }

        return isAll;
    }

    public static boolean reportAdEvent(String url)
    {
        // True only for HTTP 200. Any exception is logged and gives false.
        boolean isOK = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            DeviceInfo deviceInfo = ModuleContext.getDeviceInfo();
            String UA;
            // Uses the user agent from the device info if there is one, and a fixed string
            // otherwise.
            if (deviceInfo != null)
            {
                UA = deviceInfo.getUa();
            } else
            {
                UA = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.126 Safari/533.4 ChromePlus/1.4.1.0)"; // 这里写死
            }
            connection.setRequestProperty("User-Agent", UA);
            int code = connection.getResponseCode();

            LogUtils.i(TAG, "on reportAdEvent rst = " + code + ", url = " + url);

            if (HttpURLConnection.HTTP_OK == code)
            {
                isOK = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        } finally {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return isOK;
    }

    public static synchronized List<AdRptEvent> getNeedRepeatEvents()
    {
        // Synchronized, so the list is loaded from the database only once until onAppExit resets
        // it.
        if (needRepeatEvents == null)
        {
            needRepeatEvents = AdRptEventDao.getAll();
        }
        return needRepeatEvents;
    }

    private static synchronized List<AdRptEvent> copyNeedRepeatEvents()
    {
        return new ArrayList<>(getNeedRepeatEvents());
    }

    private static synchronized boolean markRetryScheduled()
    {
        if (retryScheduled)
        {
            return false;
        }
        retryScheduled = true;
        return true;
    }

    private static synchronized void addNeedRepeatEvents(List<AdRptEvent> repeatEvent)
    {
        if (repeatEvent == null || repeatEvent.size() == 0)
        {
            return;
        }

        // Matching is by URL, not object identity, because the retry list may hold separate copies
        // loaded from the database. Replacing the old entry keeps the newly raised repeat count.
        List<AdRptEvent> removes = new ArrayList<>();
        for (AdRptEvent event: repeatEvent)
        {
            for (AdRptEvent event2: getNeedRepeatEvents())
            {
                if (event2.getEventUrl().equals(event.getEventUrl()))
                {
                    removes.add(event2);
                }
            }
        }
        if (removes.size() > 0)
        {
            getNeedRepeatEvents().removeAll(removes);
        }
        getNeedRepeatEvents().addAll(repeatEvent);
    }

    private static synchronized void removeNeedRepeatEvents(List<AdRptEvent> repeatEvent)
    {
        if (repeatEvent == null || repeatEvent.size() == 0)
        {
            return;
        }

        // Matches by URL for the same reason as addNeedRepeatEvents, then removes every matching
        // entry.
        List<AdRptEvent> removes = new ArrayList<>();
        for (AdRptEvent event: repeatEvent)
        {
            for (AdRptEvent event2: getNeedRepeatEvents())
            {
                if (event2.getEventUrl().equals(event.getEventUrl()))
                {
                    removes.add(event2);
                }
            }
        }
        if (removes.size() > 0)
        {
            getNeedRepeatEvents().removeAll(removes);
        }
    }

    public static synchronized void onAppExit()
    {
        // Saves each pending retry with its repeat count, then resets the list so the next access
        // reloads it from the database.
        if (needRepeatEvents != null && needRepeatEvents.size() > 0)
        {
            for (AdRptEvent adRptEvent : needRepeatEvents)
            {
                AdRptEventDao.save(adRptEvent);
            }
            needRepeatEvents.clear();
            needRepeatEvents = null;
        }
    }
}
