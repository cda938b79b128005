/*
 * Keeps the locally stored navigation-bar entries in a table, all through one lazily created
 * shared instance: getAll reads every row, and reset hands a new list to resetTable. Neither
 * method lets a SQLException out; each failure is logged and turned into an empty list or a false
 * result.
 */
package com.talvalio.database.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.NaviBarItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**=======================
 * 高速车圈中的导航栏
 * Description:高速车圈中的导航栏
 * =======================
 */
public class NaviBarItemDao extends BaseDao<NaviBarItem> {
    private static final String TAG = "NaviBarItemDao";

    /**
     * volatile makes a thread that sees a non-null value also see the fully constructed object,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile NaviBarItemDao instance;
    public static BaseDao<NaviBarItem> getInstance() {
        if (instance == null) {
            synchronized (NaviBarItemDao.class) {
                if (instance == null) {
                    instance = new NaviBarItemDao();
                }
            }
        }
        return instance;
    }

    /**获取本地所有的导航栏配置信息*/
    public static List<NaviBarItem> getAll() {
        List<NaviBarItem> result = null;
        try {
            result = getInstance().queryAllRecords(NaviBarItem.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormlite查询所有导航栏配置信息时失败\n" +e.getMessage(), e);
        }
        // A null result from the query and a caught exception both end here, so getAll never
        // returns null.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**用传入的导航栏配置信息重置本地表*/
    public static boolean reset(List<NaviBarItem> list) {
        // A null list becomes an empty one, so reset(null) still calls resetTable, with no
        // entries.
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean result = true;
        try {
            getInstance().resetTable(NaviBarItem.class, list);
        } catch (SQLException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            result = false;
        }
        return result;
    }
}
