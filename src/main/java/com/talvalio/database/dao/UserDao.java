/*
 * Keeps the local user record in a table and mirrors the last row read in a soft-referenced memory
 * cache. saveUser clears the table and writes one row inside excuteInTransaction, then refreshes
 * the cache from the table. getUser serves the cached user while it has a non-empty account id,
 * and otherwise reloads from the table. The garbage collector may drop the cache under memory
 * pressure, and the next getUser then reads the table again.
 */
package com.talvalio.database.dao;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.User;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.Callable;

/**=======================
 * 违章用户信息
 *=======================
 */
public class UserDao extends BaseDao<User> {
    private static final String TAG = "UserDao";
    /**
     * A soft reference, so get() may return null at any time and every read must check it.
     */
    private static SoftReference<User> mUserSoftReference;

    private static volatile UserDao instance;

    public static BaseDao<User> getInstance() {
        if (instance == null) {
            synchronized (UserDao.class) {
                if (instance == null) {
                    instance = new UserDao();
                }
            }
        }
        return instance;
    }

    /**保存用户信息，先清空表，user为空时保存一条内容为空的记录*/
    public static boolean saveUser(@Nullable final  User user) {
        int result;
        try {
            // Clearing, adding and refreshing the cache all run in this one callable. If any step
            // throws, result becomes -1 and saveUser returns false.
            result = getInstance().excuteInTransaction(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    //保存之前，先将表中内容清空
                    getInstance().clearTable(User.class);

                    /** 用户为空时，保存一条内容为空的记录*/
                    User userTmp;
                    if(user == null){
                        userTmp = new User();
                    }else{
                        userTmp = user;
                    }
                    getInstance().add(userTmp);
                    //将内存数据更新
                    resetMemoryUserFromDb();
                    return 1;
                }
            });
        } catch (Exception e) {
            LogUtils.e("", e);
            result = -1;
        }
        return  result > 0;
    }

    /**获取本地保存的用户信息*/
    public static User getUser() {
        User user = null;
        // A cached user whose account id is empty counts as a miss, so every call goes to the
        // table until a user with an account id is cached.
        if (mUserSoftReference == null
                || mUserSoftReference.get() == null
                || TextUtils.isEmpty(mUserSoftReference.get().getAccountId())) {
            user = resetMemoryUserFromDb();
        } else {
            user = mUserSoftReference.get();
        }
        // Never returns null: an empty table or a failed read yields a new User.
        if(user == null){
            user = new User();
        }
        return user;
    }

    @Nullable
    public static User resetMemoryUserFromDb() {
        User user = null;
        try {
            List<User> userList = getInstance().queryAllRecords(User.class);
            if (userList != null && userList.size() > 0) {
                user = userList.get(0);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Fail to get user local by ormlite", e);
        }
        // The cache is replaced only after a non-empty read, so an empty or failed query leaves
        // the previous cached user in place.
        if (user != null) {
            mUserSoftReference = new SoftReference<>(user);
        }
        return user;
    }
}
