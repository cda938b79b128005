package com.drarinor.cxystatistics.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 待上报的广告监测地址及已失败次数
 */
@DatabaseTable(tableName = "AdRptEvent")
public class AdRptEvent {

    @DatabaseField(id = true)
    private String eventUrl;

    @DatabaseField
    private int repeatTimes;

    public AdRptEvent() {
    }

    public AdRptEvent(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }
}
