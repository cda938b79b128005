/*
 * Reads and replaces the locally stored EaseChatConfig records, logs any exception, and reports
 * success as a boolean.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.EaseChatConfigDao;
import com.talvalio.model.entity.EaseChatConfig;

import java.util.ArrayList;
import java.util.List;

public class EaseChatConfigManager {
    private static final String TAG = EaseChatConfigManager.class.getSimpleName();

    /**
     * Appends the results to the caller's list instead of returning a new list, so entries already
     * in it stay. Returns true even when the DAO returns null. A null list makes addAll throw,
     * which the catch turns into false.
     */
    public static boolean getEaseChatConfigs(List<EaseChatConfig> list) {
        boolean result = false;
        try {
            List<EaseChatConfig> easeChatConfigs = new ArrayList<>();
            // The empty list created above is always replaced by the query result.
            easeChatConfigs = EaseChatConfigDao.getInstance().queryAllRecords(EaseChatConfig.class);
            if (easeChatConfigs != null) {
                list.addAll(easeChatConfigs);
            }
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

    public static boolean resetEaseChatConfig(List<EaseChatConfig> easeChatConfigs) {
        boolean result = false;
        try {
            // true means resetTable returned without throwing; any exception gives false.
            EaseChatConfigDao.getInstance().resetTable(EaseChatConfig.class, easeChatConfigs);
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

}
