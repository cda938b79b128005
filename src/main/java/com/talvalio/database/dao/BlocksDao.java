/*
 * Supplies Blocks records a lazily created, double-checked singleton DAO; every operation is
 * inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.Blocks;

public class BlocksDao extends BaseDao<Blocks> {

    private static volatile BlocksDao instance;

    public static BaseDao<Blocks> getInstance() {
        if (instance == null) {
            synchronized (BlocksDao.class){
                if (instance == null){
                    instance = new BlocksDao();
                }
            }
        }
        return instance;
    }
}
