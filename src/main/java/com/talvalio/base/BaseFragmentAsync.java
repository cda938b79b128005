/*
 * Runs numbered background jobs for a fragment. executeAsyncTask builds a BaseAsyncTask around a
 * weak reference to the host activity and a callback into this fragment's three overridable hooks,
 * then starts it and records it. onDestroy closes the dialog of each unfinished recorded task and
 * cancels the task. The class is concrete, with setPageEventId given a body, so it can be used
 * without subclassing.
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

/**
 * 异步请求的Fragment
 * 
 *
 */
public class BaseFragmentAsync extends BaseFragment {

	/**
	 * Copied into each task at creation, so later changes affect only tasks started afterwards.
	 */
	protected boolean isProgressBarShowable = true; 
	protected boolean isOperableWhenInBackground = true;
	
	private List<BaseAsyncTask> asyncTasks = new ArrayList<BaseAsyncTask>();
	private WeakReference<Activity> mActivityWR = null;
			
	/**
	 * Defaults to interrupting the task's thread if onDestroy cancels it.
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
		
		// Set from getActivity(), which is null while the fragment is not attached.
		mActivityWR = new WeakReference<Activity>(getActivity());
		// The callback forwards asyncid and params to the fragment's hooks, so one override can
		// handle several jobs by switching on the id.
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
		
		// A null executor or an API level below 11 falls back to execute().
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
	public void onDestroy() {
		super.onDestroy();
		
		List<BaseAsyncTask> asyncTasks = this.asyncTasks;
		if (asyncTasks != null) {
			for (BaseAsyncTask asyncTask : asyncTasks) {
				// Only tasks not yet finished are touched; each one's dialog is closed before the
				// cancel attempt.
				if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					asyncTask.closeProgressDialog();
					// A false return means cancel had no effect; the log line does not identify
					// which task it was.
					if (!asyncTask.cancel(asyncTask.isShouldInterruptIfRunning())) {
					    LogUtils.e(getClass().getSimpleName(),
                                "TASK: could not be cancelled, typically because it has already completed normally");
					}
				}
			}
		}
	}

    /**
     * Gives BaseFragment's abstract method a body so this class needs no subclass; override it to
     * set a real page id.
     */
    @Override
    public String setPageEventId() {
        return "";
    }

	
	
	
}
