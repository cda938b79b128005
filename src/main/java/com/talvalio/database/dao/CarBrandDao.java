/*
 * Supplies CarBrand records a lazily created, double-checked singleton DAO; every operation is
 * inherited from BaseDao, which fetches the ORMLite DAO per call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.CarBrand;

public class CarBrandDao extends BaseDao<CarBrand> {

    private static volatile CarBrandDao instance;

    public static BaseDao<CarBrand> getInstance() {
        if (instance == null) {
            synchronized (CarBrandDao.class){
                if (instance == null){
                    instance = new CarBrandDao();
                }
            }
        }
        return instance;
    }
}
