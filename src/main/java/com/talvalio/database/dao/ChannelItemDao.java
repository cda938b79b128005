/*
 * Provides ChannelItem records a lazily created, double-checked singleton DAO; every read and
 * write is inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.widget.draggrid.ChannelItem;

public class ChannelItemDao extends BaseDao<ChannelItem> {

    private static volatile ChannelItemDao instance;

    public static BaseDao<ChannelItem> getInstance() {
        if (instance == null) {
            synchronized (ChannelItemDao.class){
                if (instance == null){
                    instance = new ChannelItemDao();
                }
            }
        }
        return instance;
    }


}
