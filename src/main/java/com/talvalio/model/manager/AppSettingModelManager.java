/*
 * Wraps the AppSettingModelDao singleton in static helpers that read and write setting rows. Each
 * helper catches SQLException, logs it under TAG and returns a fallback instead of throwing:
 * false, -1, an empty list or null, depending on the method. Lookups pass a map of column name to
 * value to queryByKeyFieldValues. Writes either replace the whole table, delete every row with a
 * model's id and then insert it, or update the row in place when its id already exists and insert
 * it otherwise.
 */
package com.talvalio.model.manager;

import android.support.annotation.Nullable;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.database.dao.AppSettingModelDao;
import com.talvalio.model.AppSettingModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置项管理
 */
public class AppSettingModelManager {
	public static final String TAG = "AppSettingModelManager";

	/**
	 * 用批量插入
	 */
	public static boolean resetAppSetting(List<AppSettingModel> newSettings) {
		// Starts false so that any SQLException from resetTable leaves the result false; only a
		// completed reset sets it true.
		boolean isSuccess = false;
		try {
			AppSettingModelDao.getInstance().resetTable(AppSettingModel.class, newSettings);
			isSuccess = true;
		} catch (SQLException e) {
			LogUtils.e(TAG, "An error occur when store app setting into database by use resetTable", e);
		}
		return isSuccess;
	}

	/**
	 * 根据key获取value
	 *
	 */
	public synchronized static List<AppSettingModel> getModelByModelId(String modelId) {
		List<AppSettingModel> models = new ArrayList<>();
		Map<String, Object> fieldValues = new HashMap<>();
		// Matches on both model_id and status, so rows whose status is not "1" are never returned.
		fieldValues.put("model_id", modelId);
		fieldValues.put("status", "1"); //添加过滤条件
		try {
			models = AppSettingModelDao.getInstance().queryByKeyFieldValues(fieldValues, AppSettingModel.class);
		} catch (SQLException e) {
			LogUtils.e(TAG, "An error occur when get appsetting models from database", e);
		}

		// Covers a null query result and the SQLException path, so callers can iterate the result
		// without a null check.
		if (models == null) {
			models = new ArrayList<>();
		}

		return models;
	}

	public static int setModel(AppSettingModel model) {
		// Stays -1 when any query, delete or add throws; otherwise it holds the count returned by
		// add.
		int count = -1;
		try {
			Map<String, Object> fieldValues = new HashMap<>();
			fieldValues.put("id", model.getId());
			List<AppSettingModel> appSettingModels = AppSettingModelDao.getInstance().queryByKeyFieldValues(fieldValues, AppSettingModel.class);
			if (appSettingModels != null) {
				for (AppSettingModel appSettingModel : appSettingModels) {
					// Removes every row sharing this id before the insert, so duplicates with that
					// id are gone. If add then fails, those rows stay deleted and -1 is returned.
					AppSettingModelDao.getInstance().delete(appSettingModel);
				}
			}
			count = AppSettingModelDao.getInstance().add(model);
		} catch (SQLException e) {
			LogUtils.e(TAG, "A Exception accur when updateUser by ormlite", e);
		}
		return count;
	}

	public static List<AppSettingModel> getAllAppSetting() {
		// Unlike getModelByModelId, this returns null rather than an empty list when the query
		// throws.
		List<AppSettingModel> models = null;
		try {
			models = AppSettingModelDao.getInstance().queryAllRecords(AppSettingModel.class);
		} catch (SQLException e) {
			LogUtils.e(TAG, "An error occur when store app setting into database by use resetTable", e);
		}
		return models;
	}

	/**
	 * Uses update when the query result holds at least one row; add runs when the result is null
	 * or empty. Returns -1 on SQLException.
	 */
	public static int updateModel(AppSettingModel model) {

		int count = -1;
		try {
			Map<String, Object> fieldValues = new HashMap<>();
			fieldValues.put("id", model.getId());
			List<AppSettingModel> appSettingModels = AppSettingModelDao.getInstance().queryByKeyFieldValues(fieldValues, AppSettingModel.class);
			if (appSettingModels != null && !appSettingModels.isEmpty()) {
				count = AppSettingModelDao.getInstance().update(model);
			} else {
				count = AppSettingModelDao.getInstance().add(model);
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, "A Exception accur when updateModel(AppSettingModel model)  by ormlite", e);
		}
		return count;
	}

	@Nullable
	public static AppSettingModel getModelByUmengId(String umengEventId) {
		AppSettingModel model = null;
		try {
			Map<String, Object> fieldValues = new HashMap<>();
			fieldValues.put("umengEventId", umengEventId);
			List<AppSettingModel> appSettingModels = AppSettingModelDao.getInstance().queryByKeyFieldValues(fieldValues, AppSettingModel.class);
			if (appSettingModels != null && appSettingModels.size() > 0) {
				model = appSettingModels.get(0);
			}
		} catch (SQLException e) {
			LogUtils.e(TAG, "A Exception accur when getModelByUmengId(String umengId) by ormlite", e);
		}
		return model;
	}


}
