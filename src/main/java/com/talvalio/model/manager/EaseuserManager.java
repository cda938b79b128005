/*
 * Looks up an EaseUser by account id and stores a single EaseUser through the DAO's table reset.
 * Both are instance methods, and the only field is the log tag.
 */
package com.talvalio.model.manager;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.EaseUserDao;
import com.talvalio.model.entity.EaseUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EaseuserManager {

    private final static String TAG = EaseuserManager.class.getSimpleName();

    public EaseUser getEaseUserByAccountId(String accountId) {
        boolean isSuccess = false;
        Map<String, Object> map = new HashMap<>();
        // Starts with a new EaseUser, so the method never returns null: a miss and a failed query
        // both give an empty EaseUser.
        EaseUser easeUser = new EaseUser();
        map.put("accountId", accountId);
                try {
                    List<EaseUser> dbList = EaseUserDao.getInstance().queryByKeyFieldValues(map, EaseUser.class);
                    if (dbList != null && dbList.size() > 0) {
                        // Only the first row is used when several share the account id.
                        easeUser = dbList.get(0);
                    }
                    isSuccess = true;
                } catch (SQLException e) {
                    LogUtils.e(TAG, "A Exception occur when query EaseUser", e);
                }
        if (!isSuccess) {
            return new EaseUser();
        }
        return easeUser;
    }

    public boolean setEaseUser(EaseUser easeUser) {
        boolean isSuccess = false;
        List<EaseUser> easeUserList = new ArrayList<>();
        // resetTable receives a list holding only this user.
        easeUserList.add(easeUser);
        try {
            EaseUserDao.getInstance().resetTable(EaseUser.class, easeUserList);
            isSuccess = true;
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception occur when query EaseUser", e);
        }
        return isSuccess;
    }
}
