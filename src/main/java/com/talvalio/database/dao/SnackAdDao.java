/*
 * Stores and looks up pop-up ad records in a local table, always through one lazily created shared
 * instance. Lookups filter on the style and position columns and sort by updateTime in descending
 * order, so the single-result get returns the row with the highest updateTime. Each query or write
 * method catches any Exception and logs it. It then reports the failure as false, null or an empty
 * list rather than throwing.
 */
package com.talvalio.database.dao;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talvalio.model.SnackAd;

import java.util.ArrayList;
import java.util.List;

/**=======================
 * 广告弹窗对应的类的dao
 * Description: 广告弹窗对应的类的Dao
 *=======================
 */
public class SnackAdDao extends BaseDao<SnackAd> {

    /**
     * volatile so that a thread reading a non-null value also sees the constructed object; it is
     * written only inside the synchronized block.
     */
    private static volatile BaseDao<SnackAd> instance;

    public static BaseDao<SnackAd> getInstance() {
        if (instance == null) {
            synchronized (SnackAdDao.class) {
                if (instance == null) {
                    instance = new SnackAdDao();
                }
            }
        }
        return instance;
    }

    /**
     * A null list is turned into an empty one before resetTable, so the call is still made; false
     * comes back only when resetTable throws.
     */
    public static boolean reset(List<SnackAd> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean result = true;
        try {
            getInstance().resetTable(SnackAd.class, list);
        } catch (Exception e) {
            result = false;
            // TAG is not declared in this class, so it resolves to a field inherited through
            // BaseDao.
            LogUtils.e(TAG, e);
        }
        return result;
    }

    @NonNull
    public static List<SnackAd> getAll() {
        List<SnackAd> list = null;
        try {
            list = getInstance().queryAllRecords(SnackAd.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Returns null when style or position is empty, when nothing matches, or when the query
     * throws. Example: two rows with the same style and position and updateTime 5 and 9 give the
     * row with 9.
     */
    @Nullable
    public static SnackAd get(String style, String position) {
        if (TextUtils.isEmpty(style) || TextUtils.isEmpty(position)) {
            return null;
        }

        SnackAd ad = null;
        try {
            QueryBuilder<SnackAd, ?> builder = getInstance().queryBuilder(SnackAd.class);
            builder.where()
                    .eq("style",style)
                    .and()
                    .eq("position", position);

            // false asks for descending order, which is what puts the highest updateTime at index
            // 0.
            builder.orderBy("updateTime", false);
            List<SnackAd> resultList = builder.query();
            if (resultList != null && resultList.size() > 0) {
                ad = resultList.get(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return ad;
    }

    /**
     * Unlike the two-argument get, an empty position gives an empty list instead of null. All rows
     * for that position come back, highest updateTime first.
     */
    public static List<SnackAd> get(String position){
        if (TextUtils.isEmpty(position)) {
            return new ArrayList<>();
        }
        List<SnackAd> list = null;
        try {
            QueryBuilder<SnackAd, ?> builder = getInstance().queryBuilder(SnackAd.class);
            builder.where().
                    eq("position", position);
            builder.orderBy("updateTime", false);

            list = builder.query();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * A null ad counts as success and writes nothing, so true does not prove a row was stored.
     */
    public static boolean save(SnackAd snackAd) {
        if (snackAd == null) {
            return true;
        }
        boolean result = true;
        try {
            getInstance().addOrUpdate(snackAd);
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, e);
        }
        return result;
    }

    /**
     * Null or empty input returns true without touching the table; false means only that the
     * delete call threw.
     */
    public static boolean delete(List<SnackAd> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            getInstance().delete(dataList, SnackAd.class);
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, e);
        }
        return result;
    }

    /**
     * Same contract as delete: nothing to add counts as success, and false means
     * addRecordsIntoTable threw.
     */
    public static boolean add(List<SnackAd> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return true;
        }
        boolean result = true;
        try {
            getInstance().addRecordsIntoTable(dataList);
        } catch (Exception e) {
            result = false;
            LogUtils.e(TAG, e);
        }
        return result;
    }
}
