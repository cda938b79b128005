package com.talvalio.model;

import java.io.Serializable;

/**
 * 密钥更新结果 (Protocol.getNewKeyVersion 的 data), 由 Gson 绑定:
 * {"success":true,"key":"...","version":"1.8.2"}
 */
public class GetKeyResult implements Serializable {

    private static final long serialVersionUID = -4390125517263807721L;

    private boolean success;
    /** 新的通讯密钥(明文) */
    private String key;
    /** 新密钥的版本号, 作为之后请求的 keyVersion */
    private String version;

    public boolean isSuccess() {
        return success;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }
}
