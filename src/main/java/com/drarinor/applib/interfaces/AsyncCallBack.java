package com.drarinor.applib.interfaces;

/**
 * “异步”操作完成的回调接口
 */
public interface AsyncCallBack {
	
	/**
	 * 耗时操作完成的回调
	 */
	void onFinish();
}
