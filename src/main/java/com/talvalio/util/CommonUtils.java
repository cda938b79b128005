/*
 * Validators for phone numbers, verification codes, passwords, ID cards, Chinese names and credit
 * cards, plus a click debounce, null-tolerant string helpers, app-wide locale switching and a
 * badge style. Most methods are static and keep no state; isFastClick alone keeps lastClickTime,
 * which all callers in the process share.
 */
package com.talvalio.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.drarinor.applib.utils.IdCardValidator;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.talvalio.MainApplication;
import com.talvalio.R;

import java.util.Locale;

public class CommonUtils {

	protected static final String TAG = "CommonUtils";
	
    /**  通知方式：对话框*/
    public static final int NOTIFY_TYPE_DIALOG = 0;
    /**  通知方式：推送栏*/
    public static final int NOTIFY_TYPE_NOTIFICATION = 1;
    
	/**
	 * 是否是手机号
	 *
	 * @param str
	 * @return
	 */
	public static boolean isPhoneNumber(String str) {
		if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
			return false;
		}
		// Exactly 11 digits starting with 1: "12345678901" passes, while "22345678901" and
		// 10-digit input fail.
		if (str.matches("^1{1}\\d{10}$")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是验证码
	 *
	 * @param mVertifyCode
	 * @return
	 */
	public static boolean isVertifyCodeValid(String mVertifyCode) {
		if (TextUtils.isEmpty(mVertifyCode)) {
			return false;
		}
		// The emptiness check uses the raw value, so "   " gets past it, trims to length 0 and
		// fails. Only the trimmed length of 4 to 6 is checked, not whether the characters are
		// digits.
		if (mVertifyCode.trim().length() >= 4 && mVertifyCode.trim().length() <= 6) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是有效密码
	 *
	 * @param password
	 * @return
	 */
	public static boolean isPasswordValid(String password) {
		if (TextUtils.isEmpty(password)) {
			return false;
		}
		if (password.trim().length() >= 6 && password.trim().length() <= 25) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是有效的身份证号
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isIDCardNoValid(String str) {
		str = StringUtil.filterEmptyChar(str);
		IdCardValidator validator = new IdCardValidator();
		return validator.isValidatedAllIdcard(str);
	}

	/**
	 * 是否是有效的中文人名
	 *
	 * @param nameZh
	 * @return
	 */
	public static boolean isPersonNameZhValid(String nameZh) {
		// Length 2 to 12, with every character in U+4E00 to U+9FBB; a name containing a separator
		// dot or a Latin letter fails.
		if (!TextUtils.isEmpty(nameZh) && nameZh.length() >= 2 && nameZh.length() <= 12) {
			return nameZh.matches("[\\u4E00-\\u9FBB]+");
		}
		return false;
	}

	/**
	 * 字符串是否含有中文
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isChineseType(String str) {
		boolean isChinese = false;
		// str must not be null. Returns true at the first character from U+4E00 up to, but not
		// including, U+9FA5.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 0x4E00 && c < 0x9FA5) {
				isChinese = true;
				break;
			}
		}
		return isChinese;
	}

	/**
	 * 是否是有效的信用卡号
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isCreditCardNoValid(String str) {
		str = StringUtil.filterEmptyChar(str);
		// Requires exactly 16 digits after filtering; empty input passes isDigitsOnly but fails
		// the length check.
		return TextUtils.isDigitsOnly(str) && str.length() == 16;
	}

	/**
	 * 是否是有效的信用卡CVV2
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isCreditCardCvv2Valid(String str) {
		str = StringUtil.filterEmptyChar(str);
		return TextUtils.isDigitsOnly(str) && str.length() == 3;
	}

	private static long MIN_MULTTI_CLICK_TIME = 400L;
    private static long lastClickTime;

    /**
     * 校验是否是快速点击屏蔽部分处理
     *
     * @return true, 在400ms内被多次点击，否则 false
     */
    public static synchronized boolean isFastClick() {
        boolean isFastClick = false;
        long time = System.currentTimeMillis();
        // Blocked clicks do not move the window: calls at 1000 ms and 1300 ms make the second fast
        // while lastClickTime stays 1000, so a call at 1450 ms (450 ≥ 400) is accepted.
        if ((time - lastClickTime) < MIN_MULTTI_CLICK_TIME) {
            isFastClick = true;
        } else {
            lastClickTime = time;
        }
        return isFastClick;
    }

    /**
     * 空转空字符串()
     *
     * @param obj
     * @return
     */
    public static String nullToEmpty(Object obj) {
        String str = "";
        // The literal string "null" also maps to "", and any other value is returned trimmed.
        if (obj != null && !"null".equals(obj)) {
            str = obj.toString().trim();
        }
        return str;
    }

    /**
     * 第一个参数经 nullToEmpty 处理后与第二个参数比较；第二个为 null 时返回 false
     */
    public static boolean isEquals(final String first, final String second) {
        // A null second argument gives false, while a null first argument becomes "":
        // isEquals(null, "") and isEquals(" a ", "a") are both true.
        String nullToempty = nullToEmpty(first);
        return nullToempty.equals(second);
    }

    /**
     * 语言变更
     *
     * @param locale
     */
    public static void setLanguage(@NonNull Locale locale) {
        try {
            Context context = MainApplication.getContext();
            Resources resources = context.getResources();// 获得res资源对象  
            Configuration config = resources.getConfiguration();// 获得设置对象  
            DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。  
            // Sets both the JVM default locale and the application's resource configuration; any
            // exception is logged rather than thrown.
            Locale.setDefault(locale);
            config.locale = locale;
            context.getResources().updateConfiguration(config, dm);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 去除字符串中的空格
     *
     * @param text
     * @return
     */
    public static String removeSpaceInString(String text) {
        // text must not be null; only the ASCII space is removed, so tabs and other whitespace
        // remain.
        return text.replace(" ", "");
    }

    /**
     *  配置 CommonBadgeView
     *
     * @param badgeView
     */
    public static void confCommonBadgeView(BadgeView badgeView) {
        badgeView.setMaxNumDisp(99);
        badgeView.setHideOnNull(true);
        badgeView.setBackground(15, ContextCompat.getColor(MainApplication.getContext(), R.color.color_accent));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTypeface(Typeface.SANS_SERIF);
        badgeView.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_white));
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }
}
