/*
 * Provides HomePageService records a lazily created, double-checked singleton DAO; every read and
 * write is inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.HomePageService;

public class HomePageServiceDao extends BaseDao<HomePageService> {

    private static volatile HomePageServiceDao instance;

    public static BaseDao<HomePageService> getInstance() {
        if (instance == null) {
            synchronized (HomePageServiceDao.class){
                if (instance == null){
                    instance = new HomePageServiceDao();
                }
            }
        }
        return instance;
    }
}
