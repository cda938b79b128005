/*
 * Checks and converts the fields of a credit card form, and builds a CreditCard from a server
 * response map. It checks the owner name length, an MM/yy expiry date that must not have passed,
 * and a verify code of the exact configured length. Expiry dates move between the app's MM/yy form
 * and the server's yyMM form. expiryDateFormatToSrv uses isExpiryDateValid, so only valid,
 * unexpired dates are converted. It also masks card numbers for display and opens the agreement
 * page named by a base setting.
 */
package com.talvalio.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.CreditCard;
import com.talvalio.model.manager.AppBaseSettingManager;

import java.util.Calendar;
import java.util.Map;

public class CreditCardPayManager {
    public static boolean isCardOnwerNameValid(String name) {
        // Accepts 1 to 12 characters.
        return !TextUtils.isEmpty(name) && name.length() <= 12;
    }

    /** 是否为有效的过期时间 format: MM/yy */
    public static boolean isExpiryDateValid(String expiryDate) {
        if (TextUtils.isEmpty(expiryDate) || expiryDate.length() != 5) {
            return false;
        }

        // Length 5 with the slash at index 2 pins the form to exactly "MM/yy", so "1/234" is
        // rejected.
        int index = expiryDate.indexOf("/");
        if (index != 2) {
            return false;
        }

        String[] arr = expiryDate.split("/");
        if (arr.length != 2 || !TextUtils.isDigitsOnly(arr[0]) || !TextUtils.isDigitsOnly(arr[1])) {
            return false;
        }
        // A value that fails to convert falls back to 0, which the range check rejects.
        int month = CastUtil.cast(arr[0], 0);
        if (month > 12 || month <= 0) {
            return false;
        }
        int year = CastUtil.cast(arr[1], 0);
        // Two-digit years map into the 2000s, so "25" becomes 2025.
        year = 2000 + year;

        Calendar input = Calendar.getInstance();
        input.clear();
        input.set(Calendar.YEAR, year);
        input.set(Calendar.MONTH, month - 1);
        // clear() zeroed the time, so this is 00:00 on the first day of the next month: "02/24" gives
        // 1 Mar 2024 00:00. The card is rejected from that moment on.
        input.set(Calendar.DAY_OF_MONTH, 1);
        input.add(Calendar.MONTH, 1);

        // Compared with the current device time.
        Calendar now = Calendar.getInstance();
        return now.before(input);
    }

    public static boolean isVerifyCodeValid(String verifyCode) {
        // The code must be exactly the configured maximum length, not merely within it.
        return !TextUtils.isEmpty(verifyCode) && verifyCode.length() == MainApplication.getInt(R.integer.credit_card_verify_code_length_max);
    }

    public static CreditCard parseSrvCreditCard(Map<String, Object> res) {
        Object cardId = res.get("cardId");
        Object cardNo = res.get("cardNo");
        Object tel = res.get("phone");

        CreditCard creditCard = new CreditCard();
        // Missing keys give null values, which are passed through nullToEmpty before being set.
        creditCard.setCardId(StringUtil.nullToEmpty(cardId));
        creditCard.setCardNo(StringUtil.nullToEmpty(cardNo));
        creditCard.setTel(StringUtil.nullToEmpty(tel));

        return creditCard;
    }

    /** yyMM -> MM/yy */
    public static String expiryDateFormatToApp(String expiryDate) {
        final int len = 4;
        if (expiryDate.length() != len || !TextUtils.isDigitsOnly(expiryDate)) {
            return "";
        }
        // "2503" becomes "03/25". Anything other than four digits gives "".
        return expiryDate.substring(2) + "/" + expiryDate.substring(0, 2);
    }

    /** MM/yy -> yyMM */
    public static String expiryDateFormatToSrv(String expiryDate) {
        if (!isExpiryDateValid(expiryDate)) {
            return "";
        }
        // "03/25" becomes "2503". Malformed or already expired input gives "".
        return expiryDate.substring(3) + expiryDate.substring(0, 2);
    }


    public static void enterAgreement(Context context) {
        // If no setting with this name exists, nothing is opened.
        AppBaseSetting appBaseSetting = AppBaseSettingManager.getAppBaseSettingByName("bocomSignAgreementUrl");
        if (appBaseSetting != null) {
            WebviewManager.enter(context, appBaseSetting.getModelValue());
        }
    }

    public static String forSecureDisp(String cardNo) {
        // Keeps the last four characters, so "6222001234567890" shows as "**** **** **** 7890".
        // cardNo must have at least four characters.
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }
}
