/*
 * Static helpers for home page services through HomePageServiceDao. They replace the table, read
 * the rows with status "1", and find the latest update time among those rows. setHomePageAd works
 * on the ad table through HomePageAdDao instead, deleting rows with the ad's id and then adding
 * the ad. Failures are logged and returned as false, -1 or an empty list.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.HomePageAdDao;
import com.talvalio.database.dao.HomePageServiceDao;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页服务管理类
 */
public class HomePageServiceManager {
    public static final String TAG = HomePageServiceManager.class.getSimpleName();

    /**
     * Returns false only when resetTable throws an SQLException.
     */
    public static boolean resetHomePageServices(List<HomePageService> mList) {
        try {
            HomePageServiceDao.getInstance().resetTable(HomePageService.class, mList);
        } catch (SQLException e) {
            LogUtils.e(TAG, "重置所有首页广告缓存出错", e);
            return false;
        }
        return true;
    }

    public static List<HomePageService> getHomePageServices() {
        List<HomePageService> list = new ArrayList<HomePageService>();
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        // The status filter is the string "1", matched against the status column.
        fieldValues.put("status", "1");

        try {
            list = HomePageServiceDao.getInstance().queryByKeyFieldValues(fieldValues, HomePageService.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "获取所有正常的首页广告缓存出错", e);
        }
        // If the query throws, list keeps the empty list created above. If the DAO returns null,
        // it is replaced here, so callers never get null.
        list = list == null ? new ArrayList<HomePageService>() : list;
        return list;
    }


    /**
     * 更新指定首页广告
     *
     * @retuen 缓存记录条数int 失败返回-1
     */
    public static int setHomePageAd(HomePageAd homePageService) {
        int row = -1;
        try {

            // Returns the row count from add, or -1 when any query, delete or add throws. Rows
            // deleted before a failing add are not restored.
            Map<String, Object> filed = new HashMap<String, Object>();
            filed.put("id", homePageService.getAdId());
            // 1先删除该行
            List<HomePageAd> existAds = HomePageAdDao.getInstance().queryByKeyFieldValues(filed, HomePageAd.class);

            // 重复的 id 先删除
            if (existAds != null) {
                for (HomePageAd ad : existAds) {
                    HomePageAdDao.getInstance().delete(ad);
                }
            }

            // 2添加该行
            row = HomePageAdDao.getInstance().add(homePageService);
        } catch (SQLException e) {
            LogUtils.e(TAG, "更新指定首页广告缓存失败", e);
            return -1;
        }
        return row;
    }

    /**
     * 计算首页服务的最大更新时间
     */
    public static String getMaxUpdateTime() {
        // Uses the same scan as for ads: the latest parsable update time wins over the floor date.
        // With two services where one time is empty and one parses, the parsed one is returned;
        // with no services the floor is returned.
        Date theDate = DateUtil.parse("1700-01-01 00:00:00", DateUtil.FORMAT_LONG);
        List<HomePageService> serviceList = getHomePageServices();
        for (HomePageService service : serviceList) {
            String serviceUpdateTime = service.getUpdateTime();
            if (!TextUtils.isEmpty(serviceUpdateTime)) {
                Date adDate = DateUtil.parse(serviceUpdateTime, DateUtil.FORMAT_LONG);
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
