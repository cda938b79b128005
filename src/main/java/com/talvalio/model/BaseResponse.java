package com.talvalio.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 网关返回的基本报文 {"code":"1000","msg":"","data":{...}}, 由 Gson 按字段名绑定.
 * code 为 "1000" 表示成功; data 为空报文时是 null.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 2837460127351749021L;

    private String code;
    private String msg;
    private Map<String, Object> data;

    public BaseResponse() {
    }

    public String getCode() {
        return code;
    }

    public BaseResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponse{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
