package com.talvalio.model.manager;

/**
 * 快捷入口 (shortcutFlag 为 "1" 的界面配置项) 的缓存: 不在内存中保留, 首页退出时的 clear 无事可做.
 */
public class ChannelShortcutItemManager {

    public static void clear() {
    }
}
