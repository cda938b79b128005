/*
 * Gives AppSettingModel records a lazily created, double-checked singleton DAO; all its operations
 * come from BaseDao, which looks up the ORMLite DAO on each call.
 */
package com.talvalio.database.dao;

import com.talvalio.model.AppSettingModel;

/**
 * 获取基础配置信息
 */
public class AppSettingModelDao extends BaseDao<AppSettingModel>{
	private static volatile AppSettingModelDao instance;

	public static BaseDao<AppSettingModel> getInstance(){
		if(instance == null){
			synchronized (AppSettingModelDao.class){
				if (instance == null){
					instance = new AppSettingModelDao();
				}
			}
		}
		return instance;
	}
}
