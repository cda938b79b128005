package com.talvalio;

import com.talvalio.common.Constants;

/**
 * 当前运行环境，调试用的服务器切换面板可改为测试环境。
 */
public class AppProfile {
    public static volatile Constants.Env env = Constants.Env.PRODUCTION;
}
