package com.talvalio.model.manager;

import android.support.annotation.NonNull;

import com.talvalio.model.AppSettingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷入口 (shortcutFlag 为 "1" 的界面配置项) 的内存缓存; 首页退出时清空, 下次使用时从库中重新读取.
 */
public class ChannelShortcutItemManager {

    private static List<AppSettingModel> shortcutItems;

    @NonNull
    public static synchronized List<AppSettingModel> getShortcutItems() {
        if (shortcutItems == null) {
            shortcutItems = new ArrayList<>();
            List<AppSettingModel> all = AppSettingModelManager.getAllAppSetting();
            if (all != null) {
                for (AppSettingModel model : all) {
                    if (model.isShortcut() && "1".equals(model.getStatus())) {
                        shortcutItems.add(model);
                    }
                }
            }
        }
        return shortcutItems;
    }

    public static synchronized void clear() {
        shortcutItems = null;
    }
}
