/*
 * Groups static helpers in nested classes: EditText input rewriting that detaches the given
 * TextWatcher while it edits the text, string-to-number parsing that falls back to a default and
 * logs instead of throwing, network settings and connectivity checks, and a test of whether a
 * URL's scheme-specific part contains a fixed substring. None of them keep state.
 */
package com.talvalio.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextWatcher;
import android.widget.EditText;

import com.drarinor.applib.utils.LogUtils;

public class Utils {
	public static class ViewUtil {

		/**
		 * 有中文会输入法会出错，因此在keyPress中要求强制大写，在没输入后改大写
		 */
		public static void textToUpperCase(EditText editText, TextWatcher textWatcher) {
			// The watcher is removed first because setText would otherwise fire it again; it is
			// re-added once the text is final.
			editText.removeTextChangedListener(textWatcher);
			String str = CommonUtils.removeSpaceInString(editText.getText().toString());
			String upperStr = str.toUpperCase();
			editText.setText(upperStr);
			// Moves the cursor to the end, since setText resets it; "abc" becomes "ABC" with the
			// cursor at 3.
			editText.setSelection(upperStr.length());
			editText.addTextChangedListener(textWatcher);
		}

		/**
		 * 判断应该是字符，也就是外部无第一位字符
		 */
		public static void shouldBeCharacter(EditText editText, TextWatcher textWatcher) {
			String inputStr = editText.getText().toString();
			// Only a text of exactly one character is checked, so longer input is left alone
			// whatever its first character.
			if (inputStr.length() != 1)
				return;
			inputStr = inputStr.substring(0, 1);
			if (!inputStr.matches("^[A-Za-z]+$")) {
				// With one character the selection end is at most 1, so pos is 0 here and the
				// clamp covers a selection end of 0; typing "5" empties the field with the cursor
				// at 0.
				int pos = editText.getSelectionEnd() - 1;
				editText.removeTextChangedListener(textWatcher);
				editText.setText("");
				editText.setSelection(pos < 0 ? 0 : pos);
				editText.addTextChangedListener(textWatcher);
			}
		}
	}

	public static class CastUtils {

		/**
		 * 转换字符串到int，当转换失败，返回默认值
		 * 
		 * @param defaultValue
		 *            转换失败后，将返回的值
		 */
		public static int cast(String intText, int defaultValue) {
			int retVal = defaultValue;
			try {
				// Null, blank, decimal and out-of-range text such as "3000000000" all throw
				// NumberFormatException, so they yield defaultValue.
				retVal = Integer.parseInt(intText);
			} catch (Exception e) {
				LogUtils.w("CastUtils.cast(String, Integer) faild. intText = " + intText + ", faildValue = "
						+ defaultValue, e);
			}
			return retVal;
		}

		/**
		 * 转换字符串到long，当转换失败，返回默认值
		 * 
		 * @param defaultValue
		 *            转换失败后，将返回的值
		 */
		public static long cast(String longtText, long defaultValue) {
			long retVal = defaultValue;
			try {
				// The Long is unboxed to the primitive; "12a" or null gives defaultValue.
				retVal = Long.valueOf(longtText);
			} catch (Exception e) {
				LogUtils.w("CastUtils.cast(String, long) faild. longText = " + longtText + ", faildValue = "
						+ defaultValue, e);
			}
			return retVal;
		}

		/**
		 * 转换字符串到float，当转换失败，返回默认值
		 * 
		 * @param defaultValue
		 *            转换失败后，将返回的值
		 */
		public static float cast(String floatText, float defaultValue) {
			float retVal = defaultValue;
			try {
				// Float parsing also accepts forms like "1e3", "NaN" and a trailing f, so those
				// return parsed values rather than the default.
				retVal = Float.valueOf(floatText);
			} catch (Exception e) {
				LogUtils.w("CastUtils.cast(String, float) faild. floatText = " + floatText + ", faildValue = "
						+ defaultValue, e);
			}
			return retVal;
		}
	}

	public static class NetworkUtils {
		public static Intent getNetworkServiceIntent() {
			Intent mIntent = null;
			Integer versionNum = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
			// API level 14 and above opens the main settings screen; older releases open the
			// wireless settings screen directly.
			if (versionNum.intValue() >= 14) {
				mIntent = new Intent(Settings.ACTION_SETTINGS);
			} else {
				mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			}
			return mIntent;
		}

		/**
		 * 测试网络是否可用
		 */
		public static boolean isOnline(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when
			// no network is active, which counts as offline.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
			return false;
		}
	}

	// 判断是否是有赞的页面
	public static boolean isYouzanPage(String url) {
		Uri uri = Uri.parse(url);
		// The scheme-specific part covers host, path and query but not the fragment, and the check
		// is case-sensitive, so a match in the path also counts.
		String tempStr = uri.getSchemeSpecificPart();
		return tempStr.contains("youzan") ? true : false;
	}
}
