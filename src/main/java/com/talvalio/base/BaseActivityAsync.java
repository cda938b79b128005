/*
 * Runs numbered background jobs for an activity. Each executeAsyncTask overload funnels into the
 * one that takes an executor. That one builds a BaseAsyncTask wired to three overridable hooks,
 * starts it and remembers it in a list. Subclasses put the work in doInBackgroundTask and handle
 * the outcome in onPostExecuteTask or onPostExecuteTaskError, telling jobs apart by the asyncid
 * they passed in. onDestroy walks the same list to close the progress dialog and cancel each task
 * that has not finished.
 */
package com.talvalio.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.common.task.BaseAsyncTask;
import com.talvalio.common.task.BaseAsyncTaskCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public abstract class BaseActivityAsync extends BaseActivity {

	/**
	 * Both flags are passed into each task when it is created, so changing them later affects only
	 * tasks started afterwards.
	 */
	protected boolean isProgressBarShowable = true; 
	protected boolean isOperableWhenInBackground = true;
	
	/**
	 * Every started task is appended here; onDestroy checks each task's status rather than relying
	 * on the list's contents.
	 */
	private List<BaseAsyncTask> asyncTasks = new ArrayList<BaseAsyncTask>();
	private WeakReference<Activity> mActivityWR = null;
			
	/**
	 * Defaults to interrupting a running task's thread if onDestroy cancels it.
	 */
	protected BaseAsyncTask executeAsyncTask(int asyncid, Object ...params) {
		return executeAsyncTask(true, asyncid, params);
	}
	
	@SuppressLint("NewApi")
    protected  BaseAsyncTask executeAsyncTask(boolean shouldInterruptIfRunning, int asyncid, Object ...params) {
		return executeAsyncTask(AsyncTask.THREAD_POOL_EXECUTOR, shouldInterruptIfRunning, asyncid, params);
	}
	
	@SuppressLint("NewApi")
	protected BaseAsyncTask executeAsyncTask(Executor executor, boolean shouldInterruptIfRunning, int asyncid, Object ...params) {
		
		mActivityWR = new WeakReference<Activity>(this);
		// The callback forwards each task phase to this activity's overridable methods, passing
		// asyncid and params along so one handler can serve many jobs.
		BaseAsyncTask task = new BaseAsyncTask(mActivityWR, isProgressBarShowable, isOperableWhenInBackground,
				new BaseAsyncTaskCallback() {
			
			@Override
			public Object doInBackgroundTaskCallback(int asyncid, Object[] params) throws NormalException {
				return doInBackgroundTask(asyncid, params);
			}
			
			@Override
			public void onPostExecuteTaskErrorCallback(int asyncid, Object[] params, Exception e) {
				onPostExecuteTaskError(asyncid, params, e);
			}
			
			@Override
			public void onPostExecuteTaskCallback(int asyncid, Object[] params, Object result) throws NormalException {
				onPostExecuteTask(asyncid, params, result);
			}
		});
		task.setAsyncid(asyncid);
		task.setShouldInterruptIfRunning(shouldInterruptIfRunning);
		
		// A null executor or an API level below 11 falls back to execute(), since
		// executeOnExecutor exists only from API 11.
		if(executor == null || Build.VERSION.SDK_INT < 11) {
			task.execute(params);
		} else {
			task.executeOnExecutor(executor, params);
		}
		asyncTasks.add(task);
		return task;
	}
	
	protected Object doInBackgroundTask(int asyncid, Object[] params) throws NormalException {
		return null;
	}

	protected void onPostExecuteTask(int asyncid, Object[] params, Object result) throws NormalException {
	}

	protected void onPostExecuteTaskError(int asyncid, Object[] params, Exception e) {
	    if (e != null) {
	        ToastUtil.toastFree(e.getMessage());
	        LogUtils.e(getClass().getSimpleName(), e);
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		List<BaseAsyncTask> asyncTasks = this.asyncTasks;
		if (asyncTasks != null) {
			for (BaseAsyncTask asyncTask : asyncTasks) {
				// Finished tasks are skipped. For the rest, the dialog is closed first and then
				// cancel is tried with the task's own interrupt flag.
				if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					asyncTask.closeProgressDialog();
					if (!asyncTask.cancel(asyncTask.isShouldInterruptIfRunning())) {
					    LogUtils.e(getClass().getSimpleName(),
                                "TASK:" + asyncTask
                                        + " could not be cancelled, typically because it has already completed normally");
					}
				}
			}
		}
	}

	
	
	
}
