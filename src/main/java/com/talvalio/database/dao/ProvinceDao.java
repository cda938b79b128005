/*
 * Gives one shared, lazily created data-access object for Province records; it adds nothing to
 * BaseDao beyond the double-checked getInstance.
 */
package com.talvalio.database.dao;

import com.talvalio.model.Province;

/**=======================
 * 省份表的管理类
 *=======================
 */
public class ProvinceDao extends BaseDao<Province> {

    private static volatile ProvinceDao instance;

    public static BaseDao<Province> getInstance() {
        if (instance == null) {
            synchronized (ProvinceDao.class) {
                if (instance == null) {
                    instance = new ProvinceDao();
                }
            }
        }
        return instance;
    }
}
