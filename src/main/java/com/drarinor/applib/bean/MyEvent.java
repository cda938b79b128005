package com.drarinor.applib.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBus传递的事件：事件id及其数据
 */
public class MyEvent {

    private String eventId;
    private Map<String, Object> data = new HashMap<>();

    public MyEvent() {
    }

    public MyEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public MyEvent setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public MyEvent setData(Map<String, Object> data) {
        this.data = data;
        return this;
    }

    public MyEvent setData(String key, Object value) {
        if (data == null) {
            data = new HashMap<>();
        }
        data.put(key, value);
        return this;
    }
}
