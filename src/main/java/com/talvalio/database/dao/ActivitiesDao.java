/*
 * Keeps the stored Activities rows: a lazily created singleton gives access to the BaseDao
 * helpers, addActivites swaps the whole table for a new list in one transaction, and getActivites
 * reads back the first row whose activityPosition column matches.
 */
package com.talvalio.database.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.Activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ActivitiesDao extends BaseDao<Activities> {

	private static volatile ActivitiesDao instance;

	/**
	 * Double-checked locking on the class with a volatile field creates at most one instance even
	 * when threads race, and later calls skip the lock.
	 */
	public static BaseDao<Activities> getInstance() {
		if (instance == null) {
			synchronized (ActivitiesDao.class) {
				if (instance == null) {
					instance = new ActivitiesDao();
				}
			}
		}
		return instance;
	}

	public static boolean addActivites(final List<Activities> finalActivities) {

		boolean result = false;
		try {
			// Clearing the table and all the inserts share one transaction, so a failing insert
			// rolls the whole swap back and the method returns false.
			result =  getInstance().excuteInTransaction(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					getInstance().clearTable(Activities.class);
					for (Activities activities : finalActivities) {
						getInstance().add(activities);
					}
					return true;
				}
			});
		} catch (Exception e) {
			LogUtils.e("" + e);
		}
		return result;
	}

	public static Activities getActivites(String activityPosition){
		List<Activities> temp = new ArrayList<>();
		Map<String, Object> keyFieldValues = new HashMap<>();
		keyFieldValues.put("activityPosition", activityPosition);
		try {
			temp = getInstance().queryByKeyFieldValues(keyFieldValues, Activities.class);
			if(temp!=null&& temp.size()>0){
				return temp.get(0);
			}
		} catch (Exception e) {
			LogUtils.e(""+e);
		}
		return null;
	}
}
