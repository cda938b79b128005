package com.talvalio.model;

import java.io.Serializable;

/**
 * 热修复补丁信息 (appService.getHotFixVersion 的 data), 以 Gson JSON 存于 SP hotfixVersionJson.
 */
public class HotfixVersion implements Serializable {

    private static final long serialVersionUID = 2488295408815709846L;

    private String apatchName;
    private String apatchVersion;
    private String downLoadUrl;
    private Valid valid;

    public String getApatchName() {
        return apatchName;
    }

    public void setApatchName(String apatchName) {
        this.apatchName = apatchName;
    }

    public String getApatchVersion() {
        return apatchVersion;
    }

    public void setApatchVersion(String apatchVersion) {
        this.apatchVersion = apatchVersion;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public Valid getValid() {
        return valid;
    }

    public void setValid(Valid valid) {
        this.valid = valid;
    }

    /**
     * 补丁是否可用: 服务器 valid 为 1 时 VALID, 其它值为 INVALID
     */
    public enum Valid {
        VALID,
        INVALID
    }
}
