package com.talvalio.model;

import java.io.Serializable;

/**
 * 推送的自定义内容 (小米推送 extra 中的 "message" JSON), 由 Gson 绑定:
 * type "1" 违章 (id 为 carId), "4" 网页 (id 为网址), 其它为消息 (msgId).
 */
public class PushCustomContent implements Serializable {

    private static final long serialVersionUID = 1141140142116428001L;

    private String id;
    private String msgId;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
