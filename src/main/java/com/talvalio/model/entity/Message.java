package com.talvalio.model.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户消息 (user.queryUserMsgListByBizType / queryUserMsgDetail 的消息项), 存于 Message 表.
 * bizType 为消息分类 (MessageManager 按 bizType 列查询), subBizType 为分类下的消息类型;
 * 按 msg_id 列删除.
 */
@DatabaseTable(tableName = "Message")
public class Message implements Serializable {

    private static final long serialVersionUID = 3793363920145330071L;

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "msg_id")
    private String msgId;
    @DatabaseField(columnName = "bizType")
    private String bizType;
    @DatabaseField(columnName = "subBizType")
    private String subBizType;
    @DatabaseField(columnName = "subBizTypeName")
    private String subBizTypeName;
    @DatabaseField(columnName = "msgTitle")
    private String msgTitle;
    @DatabaseField(columnName = "msgContent")
    private String msgContent;
    @DatabaseField(columnName = "msgTime")
    private String msgTime;
    @DatabaseField(columnName = "msgType")
    private String msgType;
    @DatabaseField(columnName = "msgLevel")
    private String msgLevel;
    @DatabaseField(columnName = "msgObj")
    private String msgObj;
    @DatabaseField(columnName = "msgDetailLink")
    private String msgDetailLink;
    @DatabaseField(columnName = "msgDetailTip")
    private String msgDetailTip;
    @DatabaseField(columnName = "msgUseDetailLink")
    private String msgUseDetailLink;
    @DatabaseField(columnName = "msgIsRead")
    private String msgIsRead;
    @DatabaseField(columnName = "msgNeedUpdate")
    private boolean msgNeedUpdate;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getSubBizTypeName() {
        return subBizTypeName;
    }

    public void setSubBizTypeName(String subBizTypeName) {
        this.subBizTypeName = subBizTypeName;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(String msgLevel) {
        this.msgLevel = msgLevel;
    }

    public String getMsgObj() {
        return msgObj;
    }

    public void setMsgObj(String msgObj) {
        this.msgObj = msgObj;
    }

    public String getMsgDetailLink() {
        return msgDetailLink;
    }

    public void setMsgDetailLink(String msgDetailLink) {
        this.msgDetailLink = msgDetailLink;
    }

    public String getMsgDetailTip() {
        return msgDetailTip;
    }

    public void setMsgDetailTip(String msgDetailTip) {
        this.msgDetailTip = msgDetailTip;
    }

    public String getMsgUseDetailLink() {
        return msgUseDetailLink;
    }

    public void setMsgUseDetailLink(String msgUseDetailLink) {
        this.msgUseDetailLink = msgUseDetailLink;
    }

    public String getMsgIsRead() {
        return msgIsRead;
    }

    public void setMsgIsRead(String msgIsRead) {
        this.msgIsRead = msgIsRead;
    }

    public boolean isMsgNeedUpdate() {
        return msgNeedUpdate;
    }

    public void setMsgNeedUpdate(boolean msgNeedUpdate) {
        this.msgNeedUpdate = msgNeedUpdate;
    }
}
