/*
 * Mutable description of one statistics event. The id is fixed at construction, and every other
 * field is set through chainable setters that return the same instance, as in new
 * EventBizBean(id).setEventUUID(uuid). The UUID and source URL default to empty strings, while the
 * three attributes and the properties stay null until set.
 */
package com.drarinor.cxystatistics.base;

import android.support.annotation.NonNull;

/**
 * 统计事件对象
 */
public class EventBizBean {
    private String eventId;

    /**
     * 事件唯一标示符，若当前事件为持续时长类事件（如音乐播放、视频播放事件），其他为空
     */
    private String eventUUID = "";

    /**
     * 用户从哪个页面跳转过来
     */
    private String sourceUrl = "";

    /**
     * These stay null unless set, and toString then prints them as the text null.
     */
    private String attr1;
    private String attr2;
    private String attr3;

    private String eventProperties;

    /**
     * Nothing here rejects a null id despite the annotation; the String overloads in CxyStatistics
     * check the id before building a bean.
     */
    public EventBizBean(@NonNull String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventUUID() {
        return eventUUID;
    }

    public EventBizBean setEventUUID(String eventUUID) {
        this.eventUUID = eventUUID;
        return this;
    }

    public EventBizBean setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        return this;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getAttr1() {
        return attr1;
    }

    public EventBizBean setAttr1(String attr1) {
        this.attr1 = attr1;
        return this;
    }

    public String getAttr2() {
        return attr2;
    }

    public EventBizBean setAttr2(String attr2) {
        this.attr2 = attr2;
        return this;
    }

    public String getAttr3() {
        return attr3;
    }

    public EventBizBean setAttr3(String attr3) {
        this.attr3 = attr3;
        return this;
    }

    public String getEventProperties() {
        return eventProperties;
    }

    public EventBizBean setEventProperties(String eventProperties) {
        this.eventProperties = eventProperties;
        return this;
    }

    /**
     * Builds a debug text of all seven fields, wrapping each value in single quotes.
     */
    @NonNull
    @Override
    public String toString() {
        return "EventBizBean{" +
                "eventId='" + eventId + '\'' +
                ", eventUUID='" + eventUUID + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", attr1='" + attr1 + '\'' +
                ", attr2='" + attr2 + '\'' +
                ", attr3='" + attr3 + '\'' +
                ", eventProperties='" + eventProperties + '\'' +
                '}';
    }
}
