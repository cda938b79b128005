/*
 * Static helpers over the home page ad table through HomePageAdDao. They replace the whole table,
 * read the rows with status "1", replace a single ad by its id, and find the latest update time
 * among the active rows. Errors are logged and turned into false, -1 or an empty list rather than
 * thrown.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.HomePageAdDao;
import com.talvalio.model.HomePageAd;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageAdManager {
    public static final String TAG = HomePageAdManager.class.getSimpleName();

    /**
     * resetTable receives the whole list to replace the table's contents. Returns false on
     * SQLException and true otherwise.
     */
    public static boolean resetHomePageAd(List<HomePageAd> mList) {
        try {
            HomePageAdDao.getInstance().resetTable(HomePageAd.class, mList);
        } catch (SQLException e) {
            LogUtils.e(TAG, "重置所有首页广告缓存出错", e);
            return false;
        }
        return true;
    }

    public static List<HomePageAd> getHomePageAds() {
        List<HomePageAd> list = new ArrayList<HomePageAd>();
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        // Only rows whose status column equals the string "1" are returned.
        fieldValues.put("status", "1");

        try {
            list = HomePageAdDao.getInstance().queryByKeyFieldValues(fieldValues, HomePageAd.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "获取所有正常的首页广告缓存出错", e);
        }
        list = list == null ? new ArrayList<HomePageAd>() : list;
        return list;
    }

    /**
     * 更新指定广告
     *
     * @retuen 缓存记录条数int 失败返回-1
     */
    public static int setHomePageAd(HomePageAd homePageAd) {
        int row = -1;
        try {

            // Every row with the same id is deleted before the add, so repeated calls leave one
            // row per id. The deletes and the add are separate DAO calls, not one transaction.
            Map<String, Object> filed = new HashMap<String, Object>();
            filed.put("id", homePageAd.getAdId());
            // 1先删除该行
            List<HomePageAd> existAds = HomePageAdDao.getInstance().queryByKeyFieldValues(filed, HomePageAd.class);

            // 重复的 id 先删除
            if (existAds != null) {
                for (HomePageAd ad : existAds) {
                    HomePageAdDao.getInstance().delete(ad);
                }
            }

            // 2添加该行
            row = HomePageAdDao.getInstance().add(homePageAd);
        } catch (SQLException e) {
            LogUtils.e(TAG, "更新指定首页广告缓存失败", e);
            return -1;
        }
        return row;
    }

    public static String getMaxUpdateTime() {
        // Starts from a floor date so that any parsed time after it wins. With no active ads, or
        // no parsable times, the floor itself is returned in FORMAT_LONG. Empty times and times
        // that parse to null are skipped, so one bad row does not hide the others.
        Date theDate = DateUtil.parse("1700-01-01 00:00:00", DateUtil.FORMAT_LONG);
        List<HomePageAd> adList = getHomePageAds();
        for (HomePageAd ad : adList) {
            String adUpdateTime = ad.getUpdateTime();
            if (!TextUtils.isEmpty(adUpdateTime)) {
                Date adDate = DateUtil.parse(adUpdateTime, DateUtil.FORMAT_LONG);
                if (adDate == null || TextUtils.isEmpty(adDate.toString()))
                    continue;
                if (adDate.after(theDate)) {
                    theDate = adDate;
                }
            }
        }

        return DateUtil.format(theDate, DateUtil.FORMAT_LONG);
    }

}
