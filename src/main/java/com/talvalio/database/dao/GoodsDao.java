/*
 * Supplies Goods records a lazily created, double-checked singleton DAO; every operation is
 * inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.entity.Goods;

public class GoodsDao extends BaseDao<Goods> {

    private static volatile GoodsDao instance;

    public static BaseDao<Goods> getInstance() {
        if (instance == null) {
            synchronized (GoodsDao.class){
                if (instance == null){
                    instance = new GoodsDao();
                }
            }
        }
        return instance;
    }
}
