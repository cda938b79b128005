/*
 * Wraps AsyncTask so that a LoadListener hears when the task starts and ends. Subclasses do the
 * work in doInBackground and set isLoadSuccess and errorMsg there; onPostExecute hands both, with
 * the result, to the listener.
 */
package com.talvalio.base;

import android.os.AsyncTask;

/**
 * 异步任务基础类
 * 
 * @param <T>
 */
public abstract class BaseAsynTask<T> extends AsyncTask<Void, Void, T> {
	/*** 加载结果 ：true=成功,false = 失败*/
	protected boolean isLoadSuccess = false;
	/*** 错误提示语*/
	protected String errorMsg = "";
	/*** 加载监听*/
	protected LoadListener<T> mLoadListener;
	
	/**
	 * 构造参数
	 * 
	 * @param listener 加载监听
	 */
	public BaseAsynTask(LoadListener<T> listener) {
		this.mLoadListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A null listener is allowed; both callbacks are then skipped.
		if (null != mLoadListener) {
			mLoadListener.onTaskBeginExec();
		}

	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		
		if(null != mLoadListener) 
			mLoadListener.onTaskFinishExec(isLoadSuccess, errorMsg, result);
	}
	
	/**
	 * 加载监听接口
	 * 
	 */
	public interface LoadListener<T> {
		/**
		 * 开始请求
		 */
		public void onTaskBeginExec();

		/**
		 * 请求结束
		 */
		public void onTaskFinishExec(boolean success, String msg, T result);
	}


}
