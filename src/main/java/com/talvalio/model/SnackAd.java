/*
 * Stores one ad-placement configuration as an ORMLite row keyed by its adId, with display rules
 * such as style, showType, period and showTimes kept as plain columns. The two report-URL lists
 * are held in the table as text and turned back into List<String> on read. That parsing uses a
 * Gson instance that each object creates lazily. The Gson field carries no DatabaseField
 * annotation, so ORMLite ignores it, and it is built again after each load.
 */
package com.talvalio.model;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talvalio.util.MyAppUtils;

import java.util.List;

@DatabaseTable(tableName = "SnackAd")
public class SnackAd {

    public static final String COLUMN_AD_ID = "adId"; // 广告ID
    /**
     * id = true makes adId a primary key that the caller supplies rather than one that is
     * generated, so saving another row with the same adId targets the same record.
     */
    @DatabaseField(columnName = COLUMN_AD_ID, id = true)
    private String adId;

    public static final String COLUMN_STYLE = "style"; // 样式Id
    // style取值 0：原APP样式
    // style取值 1：左侧图标 + 文本 + 右侧按钮
    // style取值 2：上方图片 + 文本
    // style取值 3：底部轮播 + 关闭按钮
    // style取值 4：消息提示
    // style取值 5：弹窗提示
    @DatabaseField(columnName = COLUMN_STYLE)
    private String style;

    public static final String COLUMN_SHOW_TYPE = "showType"; // 展现方式
    // showType取值 0：原APP展现方式
    // showType取值 1：随机展现
    // showType取值 2：按优先级展现
    @DatabaseField(columnName = COLUMN_SHOW_TYPE)
    private String showType;

    public static final String COLUMN_POSITION = "position"; // 位置
    // position取值1：首页浮窗位置--浮窗
    @DatabaseField(columnName = COLUMN_POSITION)
    private String position;

    public static final String COLUMN_PERIOD = "period"; // 轮播间隔时间
    @DatabaseField(columnName = COLUMN_PERIOD)
    private int period;

    public static final String COLUMN_TRIGGER = "trigger"; // 触发方式(触发状态描述，如列表滑动时触发，需要app支持)
    @DatabaseField(columnName = COLUMN_TRIGGER)
    private String trigger;

    public static final String COLUMN_AD_ICON_URL = "adIconUrl"; // 标题Icon	字符串形式,为空时则不显示
    @DatabaseField(columnName = COLUMN_AD_ICON_URL)
    private String adIconUrl;

    public static final String COLUMN_AD_URL_OFF_LINE = "adUrlOffLine"; // 广告位离线版素材广告位下载地址
    @DatabaseField(columnName = COLUMN_AD_URL_OFF_LINE)
    private String adUrlOffLine;

    public static final String COLUMN_AD_URL_ON_LINE = "adUrlOnLine"; // 广告位在线版素材跳转地址在线版是adUrlOffLine的html页面url地址
    @DatabaseField(columnName = COLUMN_AD_URL_ON_LINE)
    private String adUrlOnLine;

    public static final String COLUMN_CONTENT_OFF_LINE = "contentOffLine"; // 文字内容离线版素材广告内容下载地址//“标题栏广告”内容
    @DatabaseField(columnName = COLUMN_CONTENT_OFF_LINE)
    private String contentOffLine;

    public static final String COLUMN_CONTENT_ON_LINE = "contentOnLine"; // 文字内容在线版素材跳转地址在线版是adContentOffLine的html页面url地址
    @DatabaseField(columnName = COLUMN_CONTENT_ON_LINE)
    private String contentOnLine;

    public static final String COLUMN_SHOW_RPT_URLS = "showRptUrls"; // 一级广告位展现曝光上报URL 数组格式
    @DatabaseField(columnName = COLUMN_SHOW_RPT_URLS)
    private String showRptUrls;

    public static final String COLUMN_CLICK_RPT_URLS = "clickRptUrls"; // 一级广告位点击上报URL 数组格式
    @DatabaseField(columnName = COLUMN_CLICK_RPT_URLS)
    private String clickRptUrls;

    public static final String COLUMN_SHOWTIMES = "showTimes"; // 单会话内广告展现次数,展现次数为0时不展现，-1时不限制

    @DatabaseField(columnName = COLUMN_SHOWTIMES)
    private int showTimes;

    public static final String COLUMN_EVENT_ID = "eventId"; // 策略变更ID(用来识别同一组策略)
    @DatabaseField(columnName = COLUMN_EVENT_ID)
    private String eventId;

    public static final String COLUMN_UPDATE_TIME = "updateTime"; // 更新时间
    @DatabaseField(columnName = COLUMN_UPDATE_TIME)
    private String updateTime;

    /**
     * The column text is "firstDispTime"; code should refer to it only through this constant so
     * the field and its column stay paired.
     */
    public static final String COLUMN_LAST_DISP_TIME = "firstDispTime"; // 最近一次显示该广告的时间，秒级时间戳
    @DatabaseField(columnName = COLUMN_LAST_DISP_TIME)
    private String lastDispTime;

    /**
     * Not annotated, so it is never persisted; getGson creates it on first use and both report-URL
     * getters on this instance reuse it.
     */
    private Gson gson;

    /**
     * Built once on the first call and then reused, so an object that never reads its report URLs
     * never creates a Gson.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = MyAppUtils.genGson();
        }
        return gson;
    }

    /**
     * No-argument constructor that ORMLite needs to build instances when it loads rows.
     */
    public SnackAd() {}

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public String getAdUrlOffLine() {
        return adUrlOffLine;
    }

    public void setAdUrlOffLine(String adUrlOffLine) {
        this.adUrlOffLine = adUrlOffLine;
    }

    public String getAdUrlOnLine() {
        return adUrlOnLine;
    }

    public void setAdUrlOnLine(String adUrlOnLine) {
        this.adUrlOnLine = adUrlOnLine;
    }

    public String getContentOffLine() {
        return contentOffLine;
    }

    public void setContentOffLine(String contentOffLine) {
        this.contentOffLine = contentOffLine;
    }

    public String getContentOnLine() {
        return contentOnLine;
    }

    public void setContentOnLine(String contentOnLine) {
        this.contentOnLine = contentOnLine;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getLastDispTime() {
        return lastDispTime;
    }

    public void setLastDispTime(String lastDispTime) {
        this.lastDispTime = lastDispTime;
    }

    /**
     * Parses the stored text as a JSON array of strings on every call, so each call returns a
     * newly built list, and editing it does not change the column. When the text is empty, Gson
     * returns null rather than an empty list, so callers must check for null. Text that is not a
     * JSON string array makes Gson throw.
     */
    public List<String> getShowRptUrls() {
        List<String> list = getGson().fromJson(StringUtil.nullToEmpty(showRptUrls), new TypeToken<List<String>>() {
        }.getType());
        return list;
    }

    /**
     * Takes a list, but the column holds text: the list is passed through StringUtil.nullToEmpty
     * before storing, and getShowRptUrls expects to read that text back as a JSON array of
     * strings.
     */
    public void setShowRptUrls(List<String> showRptUrls) {
        this.showRptUrls = StringUtil.nullToEmpty(showRptUrls);
    }

    /**
     * Same parsing as getShowRptUrls, with the same null result on empty text, applied to the
     * click-report column.
     */
    public List<String> getClickRptUrls() {
        List<String> list = getGson().fromJson(StringUtil.nullToEmpty(clickRptUrls), new TypeToken<List<String>>() {
        }.getType());
        return list;
    }

    /**
     * Mirror of setShowRptUrls for the click-report column; what getClickRptUrls can read back
     * depends on the text stored here.
     */
    public void setClickRptUrls(List<String> clickRptUrls) {
        this.clickRptUrls = StringUtil.nullToEmpty(clickRptUrls);
    }

    @Override
    @NonNull
    public String toString() {
        // Prints the report-URL columns as their stored text and leaves out the Gson field.
        return "SnackAd{" +
                "adId='" + adId + '\'' +
                ", style='" + style + '\'' +
                ", showType='" + showType + '\'' +
                ", position='" + position + '\'' +
                ", period=" + period +
                ", trigger='" + trigger + '\'' +
                ", adIconUrl='" + adIconUrl + '\'' +
                ", adUrlOffLine='" + adUrlOffLine + '\'' +
                ", adUrlOnLine='" + adUrlOnLine + '\'' +
                ", contentOffLine='" + contentOffLine + '\'' +
                ", contentOnLine='" + contentOnLine + '\'' +
                ", showTimes=" + showTimes +
                ", eventId='" + eventId + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", lastDispTime='" + lastDispTime + '\'' +
                ", showRptUrls='" + showRptUrls + '\'' +
                ", clickRptUrls='" + clickRptUrls + '\'' +
                '}';
    }
}
