/*
 * Reads, writes and deletes key/value beans through H5StorageDao, and keeps a separate copy of the
 * same pairs as cached text files through FileUtil. The file methods never touch the database and
 * the database methods never touch files, so callers pick a store and keep the two in step
 * themselves. Database reads log an SQLException and swallow it, returning an empty list or a
 * blank bean instead of null, so callers can iterate without null checks.
 */
package com.talvalio.model.manager;

import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.H5DB.H5StorageDao;
import com.talvalio.model.entity.H5StorageBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * H5Storage管理
 */
public class H5StorageManager {

    private static final String TAG = H5StorageManager.class.getSimpleName();

    /**
     * 获取本地的所有H5Storage信息
     */
    public List<H5StorageBean> getAll(){
        // An SQLException leaves this null. The check below turns that, and any null from the DAO,
        // into an empty list.
        List<H5StorageBean> h5storageList = null;
        try {
            h5storageList = H5StorageDao.getInstance().queryAllRecords(H5StorageBean.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, "ormLite查询本地商品列表信息时出错", e);
        }
        h5storageList = h5storageList == null ? new ArrayList<H5StorageBean>() : h5storageList;
        return h5storageList;
    }

    /**
     * 返回所传入的key,value数组
     * @param list key列表
     */
    public List<H5StorageBean> getH5StorageBeans(List<H5StorageBean> list){
        // Only each input bean's key is used; the values come from the database.
        // getH5StorageBeanByKey returns a blank bean when nothing matches, so a missing key shows
        // up as an empty key and is dropped by the check below. With keys a and b where only a is
        // stored, the result holds just a's row.
        List<H5StorageBean> result = new ArrayList<H5StorageBean>();
        for(H5StorageBean h5StorageBean : list){
            H5StorageBean h5StorageBean1 = getH5StorageBeanByKey(h5StorageBean.getH5Key());
            if (!TextUtils.isEmpty(h5StorageBean1.getH5Key())) {
                result.add(h5StorageBean1);
            }
        }
        return result;
    }

    /**
     * Queries rows whose h5Key column equals key and returns the first match. A query error or no
     * match gives a new blank H5StorageBean, never null.
     */
    public H5StorageBean getH5StorageBeanByKey(String key) {
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("h5Key", key);
        H5StorageBean h5StorageBean1 = null;
        try {
            List<H5StorageBean> list = H5StorageDao.getInstance().queryByKeyFieldValues(conditions, H5StorageBean.class);
            if (list != null && list.size() > 0){
                h5StorageBean1 = list.get(0);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG,"A Exception occur when getH5StorageBeanByKey by ormlite", e);
        }
        h5StorageBean1 = h5StorageBean1 == null ? new H5StorageBean() : h5StorageBean1;
        return h5StorageBean1;
    }

    /**
     * 存储所传入的key,value数组。
     * @param list 要存储的key列表
     */
    public boolean setH5torageBeans(List<H5StorageBean> list){
        // An empty list returns true. The loop stops at the first failed write, and beans written
        // before it stay stored because each one runs in its own transaction.
        boolean success = true;
        for (final H5StorageBean h5StorageBean : list) {
           success =  setH5torageBean(h5StorageBean);
            if (!success) {
                break;
            }
        }
        return success;
    }

    public boolean setH5torageBean(final H5StorageBean h5StorageBean) {
        boolean success = true;
        try{
            // Each addOrUpdate runs inside a DAO transaction. Any exception, including one from
            // the transaction call itself, is caught and reported as false.
            H5StorageDao.getInstance().excuteInTransaction(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    H5StorageDao.getInstance().addOrUpdate(h5StorageBean);
                    return 1;
                }
            });
        }catch (Exception e){
            success = false;
            LogUtils.e("A Exception accur when setH5torageBean by ormlite", e);
        }
        return success;
    }

    /**
     * 删除所传入的key,value数组。
     * @param list 要删除的key列表。
     */
    public void deleteH5StorageBeans(List<H5StorageBean> list){
        for (H5StorageBean h5StorageBean : list) {
            try {
                // The lookup returns a blank bean for an unknown key, and that bean is passed to
                // delete as is. An SQLException only skips the current key; the loop continues
                // with the rest.
                H5StorageBean h5StorageBean1 = getH5StorageBeanByKey(h5StorageBean.getH5Key());
                H5StorageDao.getInstance().delete(h5StorageBean1);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存对应的H5Storage缓存信息到文件中
     */
    public void setH5torageBeans2File(List<H5StorageBean> list){
        for (H5StorageBean h5StorageBean : list) {
            // The key names the cache text file that holds the value. No success or failure is
            // reported back.
            FileUtil.writeTxt2Cache(h5StorageBean.getH5Key(),
                    h5StorageBean.getH5Value());
        }
    }

    /**
     * 删除对应的H5Storage缓存信息文件
     */
    public void deleteH5StorageBeans4File(List<H5StorageBean> list) {
        for (H5StorageBean h5StorageBean : list) {
            FileUtil.delTxtFiles(h5StorageBean.getH5Key());
        }
    }

    /**
     * 根据key, 读取对应的H5Storage缓存信息文件
     */
    public List<H5StorageBean> getH5StorageBeansFromFile(List<H5StorageBean> list){
        List<H5StorageBean> result = new ArrayList<H5StorageBean>();
        for(H5StorageBean h5StorageBean : list){
            // A fresh bean is built for each key, so the caller's beans are left unchanged. Beans
            // with an empty key are dropped, while a key is kept with whatever value
            // readTxtFromCache returned for it.
            H5StorageBean bean = new H5StorageBean();
            bean.setH5Key(h5StorageBean.getH5Key());
            bean.setH5Value(FileUtil.readTxtFromCache(h5StorageBean.getH5Key()));
            if (!TextUtils.isEmpty(bean.getH5Key())) {
                result.add(bean);
            }
        }
        return result;
    }
}
