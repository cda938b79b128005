/*
 * Forwards activity lifecycle and page start/end events to the Umeng analytics agent, all gated by
 * one static flag. The Context overloads track sessions, the String overloads track named pages,
 * and each resume call needs a matching pause.
 */
package com.talvalio.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtils {
	private static boolean isEnabled = true;

	public static void onResume(Context context) {
		if (isEnabled) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPause(Context context) {
		if (isEnabled) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onResume(String className) {
		if (isEnabled) {
			MobclickAgent.onPageStart(className);
		}
	}

	public static void onPause(String className) {
		if (isEnabled) {
			MobclickAgent.onPageEnd(className);
		}
	}
}
