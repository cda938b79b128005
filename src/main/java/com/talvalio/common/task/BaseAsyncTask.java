/*
 * Generic AsyncTask that shows an optional progress dialog, delegates the work and result handling
 * to a BaseAsyncTaskCallback, and routes any exception to its error callback. asyncid is passed to
 * every callback so one callback object can serve several tasks.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.widget.CxyProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 异步加载通用类
 *
 */
public class BaseAsyncTask extends AsyncTask<Object, Void, Object> {

	/**
	 * 任务执行过程中的等待进度框
	 */
	private CxyProgressDialog pd = null;
	/**
	 * Weak so a pending task does not keep the Activity; if it has been collected, no dialog is
	 * shown.
	 */
	private WeakReference<Activity> mActivity = null;
	/**
	 * 任务过程中是否显示进度对话框
	 */
	private boolean isProgressBarShowable = false;
	/**
	 * 任务过程对话框是否可以取消
	 */
	private boolean isOperableWhenInBackground = false;

	/**
	 * Must be non-null, since doInBackground and onPostExecute call it without a check.
	 */
	private BaseAsyncTaskCallback baseAsyncTaskCallback = null;

	/**
	 * Stored in doInBackground so onPostExecute can hand the same arguments back to the callbacks.
	 */
	private Object[] params;
	/**
	 * Stays -1 when setAsyncid is never called.
	 */
	private int asyncid = -1;// 异步任务标志
	/**
	 * 任务运行中是否允许被中断
	 */
	private boolean isShouldInterruptIfRunning = true;

	public void setShouldInterruptIfRunning(boolean interruptIfRunning){
		isShouldInterruptIfRunning = interruptIfRunning;
	}
	public boolean isShouldInterruptIfRunning() {
		return isShouldInterruptIfRunning;
	}

	/**
	 * 创建异步任务
	 * @param activity
	 * @param pdShowable 是否要显示进度等待条
	 * @param pdCanceled 等待进度条是否可以取消
	 */
	public BaseAsyncTask(WeakReference<Activity> activity, boolean pdShowable,
                         boolean pdCanceled, BaseAsyncTaskCallback baseAsyncTaskCallback) {
		this.mActivity = activity;
		this.isProgressBarShowable = pdShowable;
		this.isOperableWhenInBackground = pdCanceled;
		this.baseAsyncTaskCallback = baseAsyncTaskCallback;
	}
	public void setAsyncid(int asyncid) {
		this.asyncid = asyncid;
	}
	/**
	 * For whoever cancels the task: a cancelled task skips onPostExecute, which closes the dialog.
	 */
	public void closeProgressDialog() {
		ProgressDialogManager.closedPdIfExsisted(pd);
	}
	protected void onPreExecute() {
		super.onPreExecute();
		if (isProgressBarShowable && mActivity != null && mActivity.get() != null) {
			pd = ProgressDialogManager.show(mActivity.get(),isOperableWhenInBackground);
		}
	}

	@Override
	protected Object doInBackground(Object... paramsObj) {
		// 参数
		params = paramsObj;
		Object result = null;
		try {
			result = baseAsyncTaskCallback.doInBackgroundTaskCallback(asyncid, params);
		} catch (Exception e) {
			result = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		ProgressDialogManager.closedPdIfExsisted(pd);
		//对返回类型进行校验抛出异常或者给出正常结果
		if (result instanceof Exception) {
			baseAsyncTaskCallback.onPostExecuteTaskErrorCallback(asyncid, params, (Exception) result);
		} else {
			// A failure inside the success callback is also reported through the error callback,
			// so the caller sees one error path.
			try {
				baseAsyncTaskCallback.onPostExecuteTaskCallback(asyncid, params, result);
			} catch (Exception e) {
				baseAsyncTaskCallback.onPostExecuteTaskErrorCallback(asyncid, params, e);
			}
		}
	}
}
