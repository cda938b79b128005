/*
 * Lazily created singleton DAO for AdRptEvent. Its static wrappers turn any exception into a log
 * entry plus a simple result: a boolean, or a list that is never null.
 */
package com.drarinor.cxystatistics.database.dao;

import com.drarinor.cxystatistics.database.entity.AdRptEvent;
import com.drarinor.cxystatistics.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AdRptEventDao extends BaseDao<AdRptEvent> {

    private static volatile AdRptEventDao instance;

    public static AdRptEventDao getInstance() {
        if (instance == null) {
            synchronized (AdRptEventDao.class) {
                if (instance == null) {
                    instance = new AdRptEventDao();
                }
            }
        }
        return instance;
    }

    public static List<AdRptEvent> getAll() {
        List<AdRptEvent> list = null;
        try {
            list = getInstance().queryAllRecords(AdRptEvent.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        // A query failure or a null result both become an empty list, so callers can iterate
        // without a null check.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }


    public static boolean save(AdRptEvent item) {
        // A null item counts as success, and nothing is written.
        if (item == null) {
            return true;
        }
        try {
            // Inserts the row, or updates the existing row with the same id.
            getInstance().addOrUpdate(item);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return false;
        }
        return true;
    }


    public static boolean del(List<AdRptEvent> items) {
        // A null or empty list is treated as success without touching the database.
        if (items == null || items.size() == 0) {
            return true;
        }
        try {
            getInstance().delete(items, AdRptEvent.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return false;
        }
        return true;
    }

}
