/*
 * Maps one row of the ORMLite table "Activities": an activity entry with online and offline
 * resource URLs and content, an event key, a display flag, an icon, show times and two lists of
 * reporting URLs. Plain string columns pass straight through their accessors. The two report-URL
 * lists are kept as JSON text in their columns and parsed back into a List<String> on each read,
 * using a Gson instance the entity creates lazily. The column-name constants let query code use
 * the same names the annotations declare.
 */
package com.talvalio.model.entity;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.util.MyAppUtils;

import java.util.List;

@DatabaseTable(tableName = "Activities")
public class Activities {

    /**
     * Column names shared by the field annotations below and by any query code, so renaming a
     * constant changes both the schema and the queries built from it.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACTIVITY_POSITION = "activityPosition";
    public static final String COLUMN_ACTIVITY_URL_ON_LINE = "activityUrlOnLine";
    public static final String COLUMN_ACTIVITY_URL_OFF_LINE = "activityUrlOffLine";
    public static final String COLUMN_CONTENT_ON_LINE = "contentOnLine";
    public static final String COLUMN_CONTENT_OFF_LINE = "contentOffLine";
    public static final String COLUMN_UMENG_EVENT = "umengEvent";
    public static final String COLUMN_IS_SHOW = "isShow";
    public static final String COLUMN_ACTIVITY_ICON_URL = "activityIconUrl";
    public static final String COLUMN_ACTIVITY_SHOW_TIMES = "showTimes";
    public static final String COLUMN_SHOW_RPT_URLS = "showRptUrls";
    public static final String COLUMN_CLICK_RPT_URLS = "clickRptUrls";

    /**
     * generatedId makes ORMLite assign the id when the row is created; a new object keeps 0 until
     * then.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    private int id;
    @DatabaseField(columnName = COLUMN_ACTIVITY_POSITION)
    private String activityPosition;
    /**
     * 活动的资源
     */
    @DatabaseField(columnName = COLUMN_ACTIVITY_URL_ON_LINE)
    private String activityUrlOnLine;
    /**
     * 活动的资源
     */
    @DatabaseField(columnName = COLUMN_ACTIVITY_URL_OFF_LINE)
    private String activityUrlOffLine;

    @DatabaseField(columnName = COLUMN_CONTENT_ON_LINE)
    private String contentOnLine;
    @DatabaseField(columnName = COLUMN_CONTENT_OFF_LINE)
    private String contentOffLine;

    @DatabaseField(columnName = COLUMN_UMENG_EVENT)
    private String umengEvent;
    /**
     * 为"1"时展示
     */
    @DatabaseField(columnName = COLUMN_IS_SHOW)
    private String isShow;

    @DatabaseField(columnName = COLUMN_ACTIVITY_ICON_URL)
    private String activityIconUrl;

    @DatabaseField(columnName = COLUMN_ACTIVITY_SHOW_TIMES)
    private String showTimes;
    /**
     * 展示上报接口
     */
    @DatabaseField(columnName = COLUMN_SHOW_RPT_URLS)
    private String showRptUrls;

    @DatabaseField(columnName = COLUMN_CLICK_RPT_URLS)
    private String clickRptUrls;

    private Gson gson;

    /**
     * Builds the Gson through MyAppUtils.genGson only on the first call, then reuses it for every
     * later parse on this instance.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = MyAppUtils.genGson();
        }
        return gson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActivityPosition() {
        return activityPosition;
    }

    public void setActivityPosition(String activityPosition) {
        this.activityPosition = activityPosition;
    }

    public String getActivityUrlOnLine() {
        return activityUrlOnLine;
    }

    public void setActivityUrlOnLine(String activityUrl) {
        this.activityUrlOnLine = activityUrl;
    }

    public void setShowTimes(String showTimes) {
        this.showTimes = showTimes;
    }

    public String getActivityUrlOffLine() {
        return activityUrlOffLine;
    }

    public void setActivityUrlOffLine(String activityUrlOffLine) {
        this.activityUrlOffLine = activityUrlOffLine;
    }

    public String getContentOnLine() {
        return contentOnLine;
    }

    public void setContentOnLine(String content) {
        this.contentOnLine = content;
    }

    public String getContentOffLine() {
        return contentOffLine;
    }

    public void setContentOffLine(String contentOffLine) {
        this.contentOffLine = contentOffLine;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    /**
     * Compares from the constant side, so a null column, an empty string or any other text such as
     * "true" yields false without a null check.
     */
    public boolean getIsShow() {

        return "1".equals(isShow);
    }

    public String getShowTimes() {
        return showTimes;
    }

    public void setIsShow(String isShow) {

        this.isShow = isShow;
    }

    public String getActivityIconUrl() {
        return activityIconUrl;
    }

    public void setActivityIconUrl(String activityIconUrl) {
        this.activityIconUrl = activityIconUrl;
    }

    /**
     * Parses the stored JSON on every call, so each call returns a new list, and changes to that
     * list do not reach the entity until it is passed back to setShowRptUrls. The column text is
     * first passed through StringUtil.nullToEmpty, then Gson reads it as a List<String> using the
     * TypeToken's generic type.
     */
    public List<String> getShowRptUrls() {

        return getGson().fromJson(StringUtil.nullToEmpty(showRptUrls), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Stores whatever StringUtil.nullToEmpty returns for the given list as the column text; the
     * getter expects that text to be a JSON array of strings.
     */
    public void setShowRptUrls(List<String> showRptUrls) {
        this.showRptUrls = StringUtil.nullToEmpty(showRptUrls);
    }

    /**
     * Same read path as getShowRptUrls, applied to the click-report column.
     */
    public List<String> getClickRptUrls() {

        return getGson().fromJson(StringUtil.nullToEmpty(clickRptUrls), new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Mirror of setShowRptUrls for the click-report column.
     */
    public void setClickRptUrls(List<String> clickRptUrls) {
        this.clickRptUrls = StringUtil.nullToEmpty(clickRptUrls);
    }

    /**
     * Prints the raw column strings, so the report URL lists appear as their stored text, not as
     * parsed lists; the cached Gson is left out.
     */
    @Override
    public
    @NonNull
    String toString() {
        return "Activities{" +
                "id=" + id +
                ", activityPosition='" + activityPosition + '\'' +
                ", activityUrlOffLine='" + activityUrlOffLine + '\'' +
                ", activityUrlOnLine='" + activityUrlOnLine + '\'' +
                ", contentOnLine='" + contentOnLine + '\'' +
                ", contentOffLine='" + contentOffLine + '\'' +
                ", umengEvent='" + umengEvent + '\'' +
                ", isShow='" + isShow + '\'' +
                ", activityIconUrl='" + activityIconUrl + '\'' +
                ", showTimes='" + showTimes + '\'' +
                ", showRptUrls='" + showRptUrls + '\'' +
                ", clickRptUrls='" + clickRptUrls + '\'' +
                '}';
    }
}
