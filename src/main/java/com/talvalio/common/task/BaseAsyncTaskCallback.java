package com.talvalio.common.task;

import com.drarinor.applib.global.NormalException;

/**
 * 异步任务通用回调接口
 * 
 */
public interface BaseAsyncTaskCallback {

	/**
	 * 异步任务执行过程
	 * @param asyncid
	 * @param params
	 * @return
	 * @throws NormalException
	 */
	Object doInBackgroundTaskCallback(int asyncid, Object[] params) throws NormalException;

	/**
	 * 异步请求的结果回调
	 * @param asyncid
	 * @param params
	 * @param result
	 * @throws NormalException
	 */
	void onPostExecuteTaskCallback(int asyncid, Object[] params, Object result) throws NormalException;

	/**
	 * 异步请求的结果回调(异常)
	 * @param asyncid
	 * @param params
	 * @param e
	 */
	void onPostExecuteTaskErrorCallback(int asyncid, Object[] params, Exception e);
}
