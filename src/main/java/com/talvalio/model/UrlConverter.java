package com.talvalio.model;

import java.io.Serializable;

/**
 * 通过 scheme 启动应用时链接中的数据: host 决定跳转的功能,
 * paramA (页面代码) / paramB (页面数据), 以及活动的 token 和 activityCode.
 */
public class UrlConverter implements Serializable {

    private static final long serialVersionUID = -8873341207402167254L;

    public String scheme;
    public String host;
    public String token;
    public String activityCode;
    public String paramA;
    public String paramB;
}
