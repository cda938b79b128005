/*
 * Keeps the full city list as CityNormal rows: reset replaces the table, getAll reads every row
 * and getCityByAreaCode finds one by its areaCode column, each logging errors rather than
 * throwing.
 */
package com.talvalio.database.dao;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.CityNormal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有城市信息
 */
public class CityNormalDao extends BaseDao {

    private static volatile CityNormalDao instance;
    private static final String TAG = "CityNormalDao";

    public static CityNormalDao getInstance() {
        if (instance == null) {
            synchronized (CityNormalDao.class){
                if (instance == null){
                    instance = new CityNormalDao();
                }
            }
        }
        return instance;
    }

    public static boolean reset(List<CityNormal> cityNormals){
        boolean result = false;
        try {
            // Returns true only when the drop, recreate and inserts of BaseDao.resetTable commit
            // together; an SQLException is logged and gives false.
            getInstance().resetTable(CityNormal.class, cityNormals);
            result = true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite重置本地通用城市数据时出错", e);
            result = false;
        }
        return result;
    }

    public static List<CityNormal> getAll() {
            List<CityNormal> result = null;
        try {
            result =getInstance().queryAllRecords(CityNormal.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite查询本地通用城市数据时出错",e);
        }
        // Callers get an empty list, never null, when the query fails.
        return result == null ? new ArrayList<CityNormal>() : result;
    }


    public static CityNormal getCityByAreaCode(@NonNull String areaCode) {
        List<CityNormal> result = null;
        HashMap<String, Object> keyFieldValues = new HashMap<>();
        keyFieldValues.put("areaCode", areaCode);
        CityNormal resultCityNormal = null;
        try {
            // Any exception, not just SQLException, is caught here; several matching rows yield
            // the first, none yields null.
            result = getInstance().queryByKeyFieldValues(keyFieldValues, CityNormal.class);
            if (result != null && result.size() > 0){
                resultCityNormal = result.get(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return resultCityNormal;
    }


}
