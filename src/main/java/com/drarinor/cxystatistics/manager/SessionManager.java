package com.drarinor.cxystatistics.manager;

import java.util.UUID;

/**
 * 会话：每个事件带上当前sessionId，应用回到前台等时机由调用方更新
 */
public class SessionManager {

    private static String sessionId;

    public static synchronized void sessionIdUpdate() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionIdUpdate();
        }
        return sessionId;
    }
}
