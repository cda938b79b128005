/*
 * Supplies CarModel records a lazily created, double-checked singleton DAO; every operation is
 * inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.CarModel;

public class CarModelDao extends BaseDao<CarModel> {

    private static volatile CarModelDao instance;

    public static BaseDao<CarModel> getInstance() {
        if (instance == null) {
            synchronized (CarModelDao.class){
                if (instance == null){
                    instance = new CarModelDao();
                }
            }
        }
        return instance;
    }
}
