package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 消息分类 (message.biz.list 的分类项) 及其未读数, 存于 MessageCategory 表, 按 category_type 列查询.
 */
@DatabaseTable(tableName = "MessageCategory")
public class MessageCategory implements Serializable {

    private static final long serialVersionUID = 3124780153446777516L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "category_type")
    private String categoryType;
    @DatabaseField(columnName = "category_name")
    private String categoryName;
    @DatabaseField(columnName = "category_msg_content")
    private String categoryMsgContent;
    @DatabaseField(columnName = "category_msg_time")
    private String categoryMsgTime;
    @DatabaseField(columnName = "category_level")
    private String categoryLevel;
    @DatabaseField(columnName = "category_icon_url")
    private String categoryIconUrl;
    @DatabaseField(columnName = "category_unread_number")
    private int categoryUnReadNumber;

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryMsgContent() {
        return categoryMsgContent;
    }

    public void setCategoryMsgContent(String categoryMsgContent) {
        this.categoryMsgContent = categoryMsgContent;
    }

    public String getCategoryMsgTime() {
        return categoryMsgTime;
    }

    public void setCategoryMsgTime(String categoryMsgTime) {
        this.categoryMsgTime = categoryMsgTime;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(String categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public int getCategoryUnReadNumber() {
        return categoryUnReadNumber;
    }

    public void setCategoryUnReadNumber(int categoryUnReadNumber) {
        this.categoryUnReadNumber = categoryUnReadNumber;
    }
}
