package com.drarinor.applib.global;

/**
 * 业务异常：带错误码（服务器返回的code或本地定义的code）
 */
public class NormalException extends Exception {

    private String errCode;

    public NormalException(String msg) {
        super(msg);
    }

    public NormalException(String msg, String errCode) {
        super(msg);
        this.errCode = errCode;
    }

    public NormalException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public String getErrCode() {
        return errCode;
    }
}
