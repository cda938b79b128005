/*
 * Lazily created singleton DAO for UserBehavior, built with double-checked locking. getInstance
 * returns it typed as BaseDao, so callers use only the inherited methods.
 */
package com.drarinor.cxystatistics.database.dao;

import com.drarinor.cxystatistics.database.entity.UserBehavior;

public class UserBehaviorDao extends BaseDao<UserBehavior> {

    private static volatile UserBehaviorDao instance;

    public static BaseDao<UserBehavior> getInstance() {
        if (instance == null) {
            synchronized (UserBehaviorDao.class) {
                if (instance == null) {
                    instance = new UserBehaviorDao();
                }
            }
        }
        return instance;
    }
}
