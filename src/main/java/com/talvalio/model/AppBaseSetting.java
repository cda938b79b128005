package com.talvalio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 服务器下发的基础配置项 (appService.getSettings 的 settingList 项: modelName / modelValue / umengEvent),
 * 存于 AppBaseSetting 表, 按 modelName 列查询.
 */
@DatabaseTable(tableName = "AppBaseSetting")
public class AppBaseSetting implements Serializable {

    private static final long serialVersionUID = 5279701410679739042L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "modelName")
    private String modelName;
    @DatabaseField(columnName = "modelValue")
    private String modelValue;
    @DatabaseField(columnName = "umengEvent")
    private String umengEvent;
    @DatabaseField(columnName = "updateTime")
    private String updateTime;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getUmengEvent() {
        return umengEvent;
    }

    public void setUmengEvent(String umengEvent) {
        this.umengEvent = umengEvent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
