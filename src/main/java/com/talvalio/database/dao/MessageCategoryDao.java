/*
 * Provides MessageCategory records a lazily created, double-checked singleton DAO; every read and
 * write is inherited from BaseDao, which fetches the ORMLite DAO on each call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.MessageCategory;

public class MessageCategoryDao extends BaseDao<MessageCategory> {

    private static volatile MessageCategoryDao instance;

    public static BaseDao<MessageCategory> getInstance() {
        if (instance == null) {
            synchronized (MessageCategoryDao.class){
                if (instance == null){
                    instance = new MessageCategoryDao();
                }
            }
        }
        return instance;
    }
}
