/*
 * Keeps the local table of ChannelItem records, keyed by resource id. Saving and deleting one item
 * each look it up by "resource_id" inside a DAO transaction. resetChannelItems replaces the whole
 * table in one transaction, and getAllRecords reads it back. Failures are logged and reported as
 * false or as an empty list.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.ChannelItemDao;
import com.talvalio.widget.draggrid.ChannelItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 频道Manager类
 *
 */
public class ChannelItemManager {
    public static final String TAG = "ChannelItemManager";

    /**
     * 保存模型到数据库，当且仅当资源ID相同时进行更新
     *
     * @param channelItem
     */
    public static boolean saveChanelItem(final ChannelItem channelItem) {
        // A null item returns false before any database work.
        if (channelItem == null) {
            return false;
        }
        try {
            ChannelItemDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("resource_id", channelItem.getResourceId());
                    List<ChannelItem> dbList = ChannelItemDao.getInstance().queryByKeyFieldValues(map, ChannelItem
                            .class);
                    // When a row with the same resource id exists, update is called on that
                    // database row, not on channelItem, and channelItem is not added.
                    if (dbList != null && dbList.size() > 0) {
                        ChannelItem dbItem = dbList.get(0);
                        if (dbItem != null) {
                            ChannelItemDao.getInstance().update(dbItem);
                            return null;
                        }

                    }
                    // Reached only when no row with this resource id exists.
                    ChannelItemDao.getInstance().add(channelItem);
                    return null;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when saveChanelItem by ormlite", e);
            return false;
        }
        return true;
    }

    /**
     * 删除本地的频道实体
     *
     * @param resourceId
     */
    public static boolean deleteChannelItemByResourceId(final int resourceId) {
        try {
            ChannelItemDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The int id is boxed into the map. Only the first matching row is deleted,
                    // and a missing id still returns true.
                    map.put("resource_id", resourceId);
                    List<ChannelItem> dbList = ChannelItemDao.getInstance().queryByKeyFieldValues(map, ChannelItem
                            .class);
                    if (dbList != null && dbList.size() > 0) {
                        ChannelItem dbItem = dbList.get(0);
                        if (dbItem != null) {
                            ChannelItemDao.getInstance().delete(dbItem);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when deleteChannelItemByResourceId by ormlite", e);
            return false;
        }
        return true;
    }

    /**
     * 重置频道列表
     */
    public static boolean resetChannelItems(final List<ChannelItem> channelItems) {
        // A null list returns false without touching the table; an empty list clears it.
        if(channelItems != null) {
            try {
                ChannelItemDao.getInstance().excuteInTransaction(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // deleteAll and addRecordsIntoTable run inside one excuteInTransaction
                        // call, in that order.
                        ChannelItemDao.getInstance().deleteAll(ChannelItem.class);
                        ChannelItemDao.getInstance().addRecordsIntoTable(channelItems);
                        return null;
                    }
                });
                return true;
            } catch (Exception e) {
                // Catches every Exception, unlike the other methods in this class, so any failure
                // returns false.
                LogUtils.e(TAG, "A Exception accur when resetChannelItems by ormlite", e);
            }
        }
        return false;
    }

    /**
     * 查询所有的频道item
     */
    public static List<ChannelItem> getAllRecords() {
        List<ChannelItem> infoBeans = null;
        try {
            infoBeans = ChannelItemDao.getInstance().queryAllRecords(ChannelItem.class);

        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when getAllRecords in ChannelItemManager by ormlite", e);
        }
        // A failed or null query becomes an empty list.
        if (infoBeans == null) {
            infoBeans = new ArrayList<>();
        }
        return infoBeans;
    }
}
