/*
 * Holds CarLimit rows and looks them up by the limit_city and car_number columns. The singleton is
 * built while the class initializes, which lets resetCarLimit use the field directly; the lookups
 * go through getInstance, log database errors and return an empty list or null instead of
 * throwing.
 */
package com.talvalio.database.dao;

import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.CarLimit;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarLimitDao extends BaseDao<CarLimit> {

    private static final String TAG = "CarLimitDao";
    /**
     * Calling getInstance here creates the DAO as soon as the class initializes, before any static
     * method runs.
     */
    private static volatile BaseDao<CarLimit> instance = getInstance();

    public static BaseDao<CarLimit> getInstance() {
        if (instance == null) {
            synchronized (CarLimitDao.class){
                if (instance == null){
                    instance = new CarLimitDao();
                }
            }
        }
        return instance;
    }

    public static void resetCarLimit(List<CarLimit> records){
        try {
            // Clears the table and inserts records in one transaction; failures are logged and not
            // reported back.
            instance.resetTable(CarLimit.class, records);
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 通过城市名查询限号记录
     * @param cityName 城市名
     * @return 限号记录，如果没有记录或者出错返回空列表
     */
    public static List<CarLimit> getLimtByCityAndQueryDate(String cityName){
        List<CarLimit> records = new ArrayList<>();

        HashMap<String, Object> fieldValues = new HashMap<>();
        // An empty or null city name skips the query and returns an empty list; a query error also
        // leaves the list empty.
        if (!TextUtils.isEmpty(cityName)) {
            fieldValues.put("limit_city", cityName);
            try {
                records = getInstance().queryByKeyFieldValues(fieldValues, CarLimit.class);
            } catch (SQLException e) {
                LogUtils.e(TAG, e);
            }
        }

        return records;
    }

    public static CarLimit getLimtByCarNumber(String carNumber){

        List<CarLimit> records = new ArrayList<>();

        HashMap<String, Object> fieldValues = new HashMap<>();
        // Returns the first row whose car_number matches, or null when nothing matches or the
        // query fails.
        fieldValues.put("car_number", carNumber);
        try {
            records = getInstance().queryByKeyFieldValues(fieldValues, CarLimit.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        }


        if (records != null && records.size() > 0){
            return records.get(0);
        } else {
            return null;
        }
    }

    public static CarLimit getLimtByCity(String cityName){

        List<CarLimit> records = new ArrayList<>();

        HashMap<String, Object> fieldValues = new HashMap<>();
        // Unlike getLimtByCityAndQueryDate, the city name is not checked for emptiness, and only
        // the first matching row is returned.
        fieldValues.put("limit_city", cityName);
        try {
            records = getInstance().queryByKeyFieldValues(fieldValues, CarLimit.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        }

        if (records != null && records.size() > 0){
            return records.get(0);
        } else {
            return null;
        }
    }
}
