package com.talvalio.database.dao;

import com.talvalio.model.entity.City;

/**=======================
 * 城市表的管理类
 *=======================
 */
public class CityDao extends BaseDao<City> {

    private static volatile CityDao instance;

    /**
     * Same lazy shared instance as the other DAOs; this class adds no methods of its own.
     */
    public static BaseDao<City> getInstance() {
        if (instance == null) {
            synchronized (CityDao.class) {
                if (instance == null) {
                    instance = new CityDao();
                }
            }
        }
        return instance;
    }
}
