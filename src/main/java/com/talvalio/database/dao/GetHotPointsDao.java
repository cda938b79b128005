/*
 * Provides GetHotPointResult records a lazily created, double-checked singleton DAO; every read
 * and write is inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.GetHotPointResult;

public class GetHotPointsDao extends BaseDao<GetHotPointResult> {

    private static volatile GetHotPointsDao instance;

    public static BaseDao<GetHotPointResult> getInstance() {
        if (instance == null) {
            synchronized (GetHotPointsDao.class){
                if (instance == null){
                    instance = new GetHotPointsDao();
                }
            }
        }
        return instance;
    }
}
