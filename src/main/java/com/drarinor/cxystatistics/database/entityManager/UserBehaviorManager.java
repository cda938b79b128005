/*
 * Static facade over the UserBehavior singleton DAO. It adds rows, deletes them in batches, and
 * picks a fixed-size batch of rows; each call logs and swallows failures and returns a boolean or
 * a list that is never null. It also stores the last upload timestamp in the application's default
 * SharedPreferences.
 */
package com.drarinor.cxystatistics.database.entityManager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.dao.UserBehaviorDao;
import com.drarinor.cxystatistics.database.entity.UserBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计数据管理类
 */
public class UserBehaviorManager {
    private final static String TAG = "CxyStatistics";
    private final static String STATISTICS_DATA_LAST_UPLOAD_TIME = "statisticsDataLastUploadTime";

    /**
     * 向数据库中添加UserBehavior
     */
    public static boolean addUserBehavior(UserBehavior userBehavior) {
        int count = 0;
        try {
            count = UserBehaviorDao.getInstance().add(userBehavior);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // add returns the number of rows created, and an exception leaves count at 0, so false
        // means the insert failed or wrote nothing.
        return count > 0;
    }

    /**
     * 批量删除UserBehavior
     */
    public static boolean deleteUserBehavior(List<UserBehavior> userBehaviors) {
        int count = 0;
        try {
            count = UserBehaviorDao.getInstance().delete(userBehaviors, UserBehavior.class);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // Returns false when no row was deleted, whether the list matched nothing or the call
        // threw.
        return count > 0;
    }

    /**
     * 生成所需要的UserBehavior集合
     *
     * @param countRequired 需要的数量
     * @param actual        数量不足时是否返回全部记录
     */
    public static List<UserBehavior> getExpectedCountOfBehaviors(int countRequired, boolean actual) {
        List<UserBehavior> userBehaviors = new ArrayList<>();
        try {
            List<UserBehavior> modelList = UserBehaviorDao.getInstance().queryAllRecords(UserBehavior.class);
            if (modelList != null) {
                // Rows come in queryForAll order. With countRequired 50: 80 stored rows give the
                // first 50; 30 stored rows give all 30 if actual is true, or an empty list if not.
                // A countRequired of 0 or less passes this check but adds nothing.
                if (modelList.size() >= countRequired) {
                    for (int index = 0; index < countRequired; ++index) {
                        UserBehavior model = modelList.get(index);
                        userBehaviors.add(model);
                    }
                } else if (actual) {
                    userBehaviors.addAll(modelList);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return userBehaviors;
    }

    public static long getLastUploadTime() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ModuleContext.getExternalApplicationContext());
        // Returns 0 when no time was ever stored, and -1 only if no preferences object is
        // available.
        return preferences != null ? preferences.getLong(STATISTICS_DATA_LAST_UPLOAD_TIME, 0) : -1l;
    }

    public static boolean setLastUploadTime(long time) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ModuleContext.getExternalApplicationContext());
        // commit writes synchronously and returns whether the write succeeded.
        return preferences != null ? preferences.edit().putLong(STATISTICS_DATA_LAST_UPLOAD_TIME, time).commit() : false;
    }
}
