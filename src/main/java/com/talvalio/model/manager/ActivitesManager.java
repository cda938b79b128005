/*
 * Thin static facade that passes activity lists and type lookups straight to ActivitiesDao, adding
 * no caching, checks or error handling.
 */
package com.talvalio.model.manager;

import com.talvalio.database.dao.ActivitiesDao;
import com.talvalio.model.entity.Activities;

import java.util.List;

public class ActivitesManager {

	public static void addActivites(List<Activities> activites){
		ActivitiesDao.addActivites(activites);
	}

	public static Activities getActivites(String acttivitesType){
		return ActivitiesDao.getActivites(acttivitesType);
	}
}
