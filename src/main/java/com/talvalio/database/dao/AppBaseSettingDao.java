/*
 * Reads and replaces AppBaseSetting rows through a lazily created singleton: getAllRecords and
 * getAppBaseSettingByName query the table, resetTable swaps its whole content, and each method
 * logs database errors instead of throwing them.
 */
package com.talvalio.database.dao;

import android.support.annotation.Nullable;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.AppBaseSetting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取基础配置信息
 */
public class AppBaseSettingDao extends BaseDao<AppBaseSetting>{
	private static final String TAG = "AppBaseSettingDao";
	private static volatile AppBaseSettingDao instance;

	public static BaseDao<AppBaseSetting> getInstance(){
		if(instance == null){
			synchronized (AppBaseSettingDao.class){
				if (instance == null){
					instance = new AppBaseSettingDao();
				}
			}
		}
		return instance;
	}

	public static List<AppBaseSetting> getAllRecords(){
		List<AppBaseSetting> result = null;
		try {
			result = getInstance().queryAllRecords(AppBaseSetting.class);
		} catch (SQLException e) {
			LogUtils.e(TAG, "ormlite获取所有基础配置信息出错", e);
		}
		// A failed query leaves result null, so callers always get a list, empty when nothing
		// could be read.
		return result == null ? new ArrayList<AppBaseSetting>() : result;
	}

	/**
	 * 重置数据
	 */
	public static boolean resetTable(List<AppBaseSetting> records){
		boolean result = true;
		try {
			// Delegates to BaseDao.resetTable, which clears the table and inserts records in one
			// transaction; any SQLException there yields false.
			getInstance().resetTable(AppBaseSetting.class, records);
		} catch (SQLException e){
			LogUtils.e(TAG, "重置所有首页资讯缓存出错", e);
			result = false;
		}
		return result;
	}

	@Nullable
	public static AppBaseSetting getAppBaseSettingByName(String name){
		HashMap<String, Object> compareVals = new HashMap<>();
		// Matches on the modelName column; with several matches only the first returned row is
		// used, and no match or an error gives null.
		compareVals.put("modelName", name);
		AppBaseSetting result = null;

		try {
			List<AppBaseSetting> results = getInstance().queryByKeyFieldValues(compareVals, AppBaseSetting.class);
			if (results != null && results.size() > 0){
				result = results.get(0);
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, "获取指定名称的基础配置信息报数据库错", e);
		}
		return result;
	}
}
