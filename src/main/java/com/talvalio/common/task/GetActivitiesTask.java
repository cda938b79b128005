/*
 * Fetches the current user's activity list on a worker thread, turns each returned map into an
 * Activities entity, and stores the list through ActivitesManager. The list is then passed to a
 * callback on the UI thread. doInBackground ignores its params and takes the account id from
 * UserManager, while onPostExecute hands back the context and position given to the constructor
 * unchanged. The result list is empty when the reply code is not HTTP_OK or no entries came back,
 * and only a non-OK reply skips storing.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.utils.StringUtil;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.manager.ActivitesManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class GetActivitiesTask extends AsyncTask<String, String, List<Activities>> {
    Activity context;
    /**
     * Passed through to the callback untouched; the request does not use it.
     */
    String position;
    GetActivitiesCallBack getActivitiesCallBack;

    /**
     * Here the callback stays null, so onPostExecute skips delivery without touching the null
     * context, and the task only refreshes the stored activities.
     */
    public GetActivitiesTask() {
    }

    public GetActivitiesTask(Activity context, String position, GetActivitiesCallBack cb) {
        this.getActivitiesCallBack = cb;
        this.context = context;
        this.position = position;
    }

    public interface GetActivitiesCallBack {
        void getActivitiesCallBack(Activity context, String position, List<Activities> activities);
    }


    @Override
    protected List<Activities> doInBackground(String... params) {
        // UserManager.getUser() is dereferenced directly, so a user object must exist before
        // execute.
        BaseResponse base = AppNetManager.getActivities(UserManager.getUser().getAccountId());
        List<Activities> activities = new ArrayList<>();
        // Only an HTTP_OK reply is parsed and stored; any other code returns the empty list.
        if (base.getCode().equals(ProtocolUtil.HTTP_OK)) {
            // Unchecked cast: the "activities" value must be a list of maps. A missing key gives
            // null and leads to an empty but still stored list.
            List<Map<String, Object>> listMap = (List<Map<String, Object>>) base.getData().get("activities");
            if (listMap != null && listMap.size() > 0) {
                for (Map<String, Object> map : listMap) {
                    // Null or empty entries are skipped instead of producing a blank Activities.
                    if (map == null || map.size() == 0)
                        continue;

                    // Each text field defaults to "" when its key is absent from the map.
                    String activityPosition = "";
                    String contentOnLine = "";
                    String contentOffLine = "";
                    String umengEvent = "";
                    String isShow = "";
                    String activityUrlOnLine = "";
                    String activityUrlOffLine = "";
                    String activityIconUrl = "";
                    String showTimes = "";

                    if (map.containsKey("activityPosition")) {
                        activityPosition = StringUtil.nullToEmpty(map.get("activityPosition"));
                    }
                    if (map.containsKey("contentOnLine")) {
                        contentOnLine = StringUtil.nullToEmpty(map.get("contentOnLine"));
                    }
                    if (map.containsKey("contentOffLine")) {
                        contentOffLine = StringUtil.nullToEmpty(map.get("contentOffLine"));
                    }
                    if (map.containsKey("umengEvent")) {
                        umengEvent = StringUtil.nullToEmpty(map.get("umengEvent"));
                    }
                    if (map.containsKey("isShow")) {
                        isShow = StringUtil.nullToEmpty(map.get("isShow"));
                    }
                    if (map.containsKey("activityUrlOnLine")) {
                        activityUrlOnLine = StringUtil.nullToEmpty(map.get("activityUrlOnLine"));
                    }
                    if (map.containsKey("activityUrlOffLine")) {
                        activityUrlOffLine = StringUtil.nullToEmpty(map.get("activityUrlOffLine"));
                    }
                    if (map.containsKey("activityIconUrl")) {
                        activityIconUrl = StringUtil.nullToEmpty(map.get("activityIconUrl"));
                    }
                    if (map.containsKey("showTimes")) {
                        showTimes = StringUtil.nullToEmpty(map.get("showTimes"));
                    }

                    Activities activity = new Activities();
                    activity.setActivityPosition(activityPosition);
                    activity.setActivityUrlOffLine(activityUrlOffLine);
                    activity.setActivityUrlOnLine(activityUrlOnLine);
                    activity.setContentOffLine(contentOffLine);
                    activity.setContentOnLine(contentOnLine);
                    activity.setUmengEvent(umengEvent);
                    activity.setIsShow(isShow);
                    activity.setActivityIconUrl(activityIconUrl);
                    activity.setShowTimes(showTimes);
                    // The two report URL lists get a raw cast and no default, so map.get leaves
                    // them null when the key is missing.
                    activity.setShowRptUrls((List) map.get("showRptUrls"));
                    activity.setClickRptUrls((List) map.get("clickRptUrls"));
                    activities.add(activity);
                }
            }
            // This runs for every HTTP_OK reply, even when no entry survived parsing.
            ActivitesManager.addActivites(activities);
        }
        return activities;
    }

    @Override
    protected void onPostExecute(List<Activities> activities) {
        // Delivery is skipped once the Activity is finishing, so a closing screen is never handed
        // results.
        if (getActivitiesCallBack != null && !context.isFinishing())
            getActivitiesCallBack.getActivitiesCallBack(context, position, activities);
        super.onPostExecute(activities);
    }
}
