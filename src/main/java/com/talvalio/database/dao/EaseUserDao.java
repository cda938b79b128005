/*
 * Provides EaseUser records a lazily created, double-checked singleton DAO; every read and write
 * is inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.EaseUser;

public class EaseUserDao extends BaseDao<EaseUser> {

    private static volatile EaseUserDao instance;

    public static BaseDao<EaseUser> getInstance() {
        if (instance == null) {
            synchronized (EaseUserDao.class){
                if (instance == null){
                    instance = new EaseUserDao();
                }
            }
        }
        return instance;
    }
}
