package com.drarinor.applib.global;

import android.content.Context;

/**
 * 本库的全局配置：应用的Context和调试开关，由应用在Application.onCreate中初始化
 */
public class Config {

    private static Context context;
    private static boolean debugMode;

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        debugMode = debug;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
