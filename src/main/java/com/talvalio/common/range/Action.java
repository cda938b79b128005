/*
 * Broadcast action strings shared across the app; each value is the package prefix plus the
 * constant's own name, so senders and receivers must use these same strings.
 */
package com.talvalio.common.range;

public interface Action {

	public static final String ACTION_RELOAD_CARS = "com.talvalio.ACTION_RELOAD_CARS"; // 重新获取车辆列表
	public static final String ACTION_MAIN_REFRESH = "com.talvalio.ACTION_MAIN_REFRESH";
	public static final String ACTION_CONTAINER_REFRESH = "com.talvalio.ACTION_CONTAINER_REFRESH";
	public static final String ACTION_CHANGE_HELPER_FRAGMENT_WEBVIEW_STATE = "com.talvalio.ACTION_CHANGE_HELPER_FRAGMENT_WEBVIEW_STATE"; // 改变助理版界面APP列表的WebView状态
}
