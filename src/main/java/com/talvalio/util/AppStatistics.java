package com.talvalio.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.cxystatistics.CxyStatistics;
import com.drarinor.cxystatistics.base.EventBizBean;
import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.manager.AdMonitorManager;
import com.umeng.analytics.MobclickAgent;
import com.talvalio.MainApplication;
import com.talvalio.R;

/**
 * 应用统计工具类；可以封装不同统计sdk
 */
public class AppStatistics {

	private static final String TAG = "AppStatistics";

	// 事件标记默认值
	public final static String EVENT_TAG_DEF = "默认资源标识符";

	// 事件标记的上限长度
	public final static int EVENT_TAG_MAX_LENGTH = 8;

	public static void onEvent(EventBizBean eventBean) {
		CxyStatistics.onEvent(eventBean);
	}

	/**
	 * Null or empty IDs are dropped silently, so no event is sent with a blank business ID.
	 */
	public static void onEvent(String eventBizId) {
		if (TextUtils.isEmpty(eventBizId)) {
			return;
		}
		CxyStatistics.onEvent(new EventBizBean(eventBizId));
	}

	/**
	 * Resolves the resource through the module's application context; -1 means no resource, and if
	 * that context is not available yet the event is dropped.
	 */
	public static void onEvent(@StringRes final int eventIdRes) {
		Context context = ModuleContext.getExternalApplicationContext();
		if (context != null && eventIdRes != -1) {
			onEvent(context.getString(eventIdRes));
		}
	}

	public static void onEvent(String eventId, String tag,
			String sessionId) {
		CxyStatistics.onEvent(eventId, tag, sessionId);
	}

	/**
	 * 支持web端URL方式统计; 尽量使用此函数，因为他考虑了真实页面切换的变化 尤其是html内部 局部刷新内容 等
	 * 
	 * @param lastUrl
	 *            需要自行保存此变量，此变量只检测 scheme、domain、path组成的URL
	 * @param curUrl
	 */
	public static void onEvent4Url(String eventId, StringBuilder lastUrl, String curUrl) {
		// Out-parameter: isNeedUpStaticsUrl fills it with the shortened current URL only when the
		// page has changed.
		StringBuilder curUrlTmp = new StringBuilder();
		if (!isNeedUpStaticsUrl(lastUrl, curUrl, curUrlTmp)) {
			return;
		}
		// Ends the previous page's timed event before starting the next one under the same eventId
		// and web-view tag, so the two page durations do not overlap.
		onDurativeEventEnd(eventId,
				MainApplication.getStringById(R.string.event_cxyapp_e_webview_url));
		onEvent4UrlStart(eventId, curUrlTmp.toString());
	}

	public static void onEvent4UrlPageResume(String eventId, StringBuilder lastUrl) {
		if (lastUrl == null || lastUrl.length() == 0) {
			return;
		}
		Uri uri = Uri.parse(lastUrl.toString());
		if (uri == null) {
			return;
		}
		String curUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
		onEvent4UrlStart(eventId, curUrl);
	}

	/**
	 * Starts a timed event whose business ID is the web-view event string, with eventId as its
	 * UUID and the shortened URL as attr1; onDurativeEventEnd(eventId, same string) closes it.
	 */
	private static void onEvent4UrlStart(String eventId, String curUrl) {
		String cxyApp_e_webview_url = MainApplication
				.getStringById(R.string.event_cxyapp_e_webview_url);
		CxyStatistics.onDurativeEventStart(new EventBizBean(cxyApp_e_webview_url)
				.setEventUUID(eventId).setAttr1(curUrl));
	}

	private static boolean isNeedUpStaticsUrl(StringBuilder lastUrl, String curUrl,
			StringBuilder curUrlTmp) {
		boolean isNeedUpStaticsUrl = true;
		Uri uri = Uri.parse(curUrl);
		String curUrlAbr = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
		// An empty lastUrl means no page has been recorded yet, so the current page is always
		// reported.
		if (lastUrl.length() != 0) {
			Uri lastUri = Uri.parse(lastUrl.toString());
			String lastUrlAbr = lastUri.getScheme() + "://" + lastUri.getAuthority()
					+ lastUri.getPath();
			isNeedUpStaticsUrl = !lastUrlAbr.equals(curUrlAbr);
		}
		if (isNeedUpStaticsUrl) {
			curUrlTmp.append(curUrlAbr);
			// Replaces the buffer's contents in place rather than assigning a new builder, because
			// the caller keeps this same instance for the next comparison.
			if (lastUrl.length() > 0) {
				lastUrl.delete(0, lastUrl.length());
			}
			lastUrl.append(curUrl);
		}
		return isNeedUpStaticsUrl;
	}

	public static void onLocationChanged(double longitude, double latitude) {
	}

	public static void regAdView(View adView, AdMonitorManager.AdMonitorAttr adMonitorAttr) {
		CxyStatistics.regAdView(adView, adMonitorAttr);
	}

	public static void onAdClick(View adView) {
		AdMonitorManager.onAdClick(adView);
	}

	/**
	 * 持续行为时间统计
	 * 
	 * @param eventId
	 * @param tag
	 */
	public static void onDurativeEventStart(String eventId,
			String tag) {
		// An empty tag skips the start. The tag becomes the event business ID and eventId becomes
		// its UUID, so the matching end call must pass the same pair.
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		CxyStatistics.onDurativeEventStart(new EventBizBean(tag).setEventUUID(eventId));
	}

	public static void onDurativeEventEnd(String eventId,
			String tag) {
		CxyStatistics.onDurativeEventEnd(eventId, tag);
	}

	public static void onLoginStateChanged() {
		CxyStatistics.sessionIdUpdate();
	}

	/**
	 * Turns off MobclickAgent's automatic activity duration tracking; activity time is then
	 * reported through umengResume and umengPause.
	 */
	public static void banUmengAutoAnalysic() {
		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void umengResume(Activity context) {
		MobclickAgent.onResume(context);
	}

	public static void umengPause(Activity context) {
		MobclickAgent.onPause(context);
	}
}
