/*
 * Provides HomePageAd records a lazily created, double-checked singleton DAO; every operation is
 * inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.HomePageAd;

public class HomePageAdDao extends BaseDao<HomePageAd> {

    private static volatile HomePageAdDao instance;

    public static BaseDao<HomePageAd> getInstance() {
        if (instance == null) {
            synchronized (HomePageAdDao.class){
                if (instance == null){
                    instance = new HomePageAdDao();
                }
            }
        }
        return instance;
    }
}
