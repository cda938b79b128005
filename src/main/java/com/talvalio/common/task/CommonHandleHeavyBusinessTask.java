/*
 * Background task whose doInBackground does nothing and returns null.
 */
package com.talvalio.common.task;

import android.os.AsyncTask;

/**
 * APP启动后公用的耗时任务
 * 
 */

public class CommonHandleHeavyBusinessTask extends
		AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
