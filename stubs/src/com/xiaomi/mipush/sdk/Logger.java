// Stand-in for the Xiaomi push SDK's Logger: keeps the app's LoggerInterface; the stand-in SDK logs its calls through it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sLogger;

    public static synchronized void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(context == null ? "MiPush" : context.getPackageName());
        }
    }

    public static synchronized LoggerInterface getLogger() {
        return sLogger;
    }

    static void log(String content) {
        LoggerInterface logger = getLogger();
        if (logger != null) {
            logger.log(content);
        }
    }
}
