/*
 * Persists the home page's violation hot-spot list through one lazily created shared instance:
 * reset passes a list to resetTable, and getAll reads every row back. A SQLException is logged and
 * becomes false or an empty list.
 */
package com.talvalio.database.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.ViolationHotPoint;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**========================
 * 首页违章热点列表数据库
 * Description:首页违章热点列表数据库
 * =======================
 */
public class ViolationHotPointDao extends BaseDao<ViolationHotPoint> {
    private static final String TAG = "ViolationHotPointDao";

    private static volatile ViolationHotPointDao instance;

    public static ViolationHotPointDao getInstance() {
        if (instance == null) {
            synchronized (ViolationHotPointDao.class) {
                if (instance == null) {
                    instance = new ViolationHotPointDao();
                }
            }
        }
        return instance;
    }

    /**用传入的违章热点列表重置本地表*/
    public static boolean reset(List<ViolationHotPoint> list) {
        // The list is not null-checked here, so reset(null) passes null straight on to resetTable.
        boolean result = true;
        try {
            getInstance().resetTable(ViolationHotPoint.class, list);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite重置本地首页违章热点列表信息时出错", e);
            result = false;
        }
        return result;
    }

    public static List<ViolationHotPoint> getAll() {
        List<ViolationHotPoint> result = null;
        try {
            result = getInstance().queryAllRecords(ViolationHotPoint.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite查询本地首页违章热点列表信息时出错", e);
        }
        // Both a null query result and a caught exception end here, so getAll never returns null.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
