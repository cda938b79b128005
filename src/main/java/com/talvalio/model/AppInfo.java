package com.talvalio.model;

import java.io.Serializable;

/**
 * 需要检测是否已安装的应用 (appService.getAppInfoList 的 appInfoList 项).
 */
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1648209913557431056L;

    public String packageName;
    /** 服务器配置 id, 已安装时上报 */
    public String configId;
}
