/*
 * Provides EaseChatConfig records a lazily created singleton DAO; every read and write is
 * inherited from BaseDao, which obtains the ORMLite DAO afresh on each call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.EaseChatConfig;

public class EaseChatConfigDao extends BaseDao<EaseChatConfig> {

    private static volatile EaseChatConfigDao instance;

    public static BaseDao<EaseChatConfig> getInstance() {
        if (instance == null) {
            synchronized (EaseUserDao.class){
                if (instance == null){
                    instance = new EaseChatConfigDao();
                }
            }
        }
        return instance;
    }
}
