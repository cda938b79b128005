/*
 * Lazily creates one shared H5StorageDao, an H5BaseDao bound to H5StorageBean, with double-checked
 * locking on a volatile field, and returns it typed as the base class.
 */
package com.talvalio.database.H5DB;

import com.talvalio.model.entity.H5StorageBean;

public class H5StorageDao extends H5BaseDao<H5StorageBean>
{
    private static volatile H5StorageDao instance;

    public static H5BaseDao<H5StorageBean> getInstance()
    {
        if (instance == null) {
            synchronized (H5StorageDao.class) {
                if (instance == null) {
                    instance = new H5StorageDao();
                }
            }
        }
        return instance;
    }
}
