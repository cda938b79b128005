/*
 * Fetches upgrade info in the background and, when the online version is newer than the one passed
 * to execute, copies its download address, force flag, release notes and image into
 * MainApplication statics, then sends an App_HasNewVersion event.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.talvalio.MainApplication;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.util.MyAppUtils;

import java.util.Map;

public class CheckUpgradeAsyncTask extends
		AsyncTask<String, Integer, Map<String, String>> {

	private String currentVersion;

	@Override
	protected Map<String, String> doInBackground(String... params) {
		// execute must be given the current version as its first argument.
		this.currentVersion = params[0];

		return AppNetManager.checkUpgrade();

	}

	protected void onPostExecute(Map<String, String> resultMap) {
		if (resultMap != null) {
			String onlineVersion = resultMap.get("fileVersion");
			if (onlineVersion != null
					&& MyAppUtils.needUpgrade(onlineVersion, currentVersion)) {

				MainApplication.upgradeUrl = resultMap.get("downloadUrl");
				MainApplication.upgradeTag = resultMap.get("forceFlag");
				MainApplication.upgradeContent = resultMap.get("release");
				MainApplication.upgradeImgUrl = resultMap.get("updateImage");
			}
			String key = resultMap.get("invalid_key");
			// An "invalid key" marker overrides the fields with a fixed forced download.
			if ("invalid key".equals(key)) {
				MainApplication.upgradeUrl = "http://downloads.example/apk/talvalio_force.apk";
				MainApplication.upgradeTag = "1";
				MainApplication.upgradeContent = "";
				MainApplication.upgradeImgUrl = "";
			}		
			// Sent whenever a map came back, even if no upgrade fields were set.
			EventUtil.sendEvent(new MyEvent("App_HasNewVersion"),false);
		}
	}

}
