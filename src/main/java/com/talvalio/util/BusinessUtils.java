/*
 * Validates vehicle form input and computes amounts payable. The two checkInput overloads check
 * plate, frame and engine numbers against required lengths, where 0 means no requirement. Each
 * stops at the first failure, shows a toast on the given Activity and returns false; the longer
 * overload also checks the phone number last. The getTotalPay overloads add the charges, subtract
 * any coupon and clamp the result at zero.
 */
package com.talvalio.util;

import android.app.Activity;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.config.AddCarConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessUtils {

    /**
     * 获取应付金额
     * 
     * @param guardPay
     *            代办费
     * @param punishMoney
     *            罚款金额
     * @param coupon
     *            优惠券面额
     * @return
     */
    public static String getTotalPay(String guardPay, String punishMoney, String coupon) {
        // Each string is converted with 0f as the fallback value. For example, "20" + "100" - "10"
        // gives 110, returned as "110.0", and "20" + "100" - "150" gives -30, which is clamped to
        // "0.0".
        float totalF = Utils.CastUtils.cast(guardPay, 0f) + Utils.CastUtils.cast(punishMoney, 0f)
                - Utils.CastUtils.cast(coupon, 0f);
        totalF = totalF < 0 ? 0f : totalF;
        return String.valueOf(totalF);
    }

    /**
     * 校验信息
     * 
     * @param phone
     * @param carNumber
     * @param carNumberLength
     * @param frameNumber
     * @param frameNumberLength
     * @param engineNumber
     * @param engineNumberLength
     * @param activity
     * @return
     */
    public static boolean checkInput(String phone, String carNumber, int carNumberLength,
            String frameNumber, int frameNumberLength, String engineNumber, int engineNumberLength,
            Activity activity) {
        if (TextUtils.isEmpty(carNumber)) {
            carNumber = "";
        }
        int carNumberLen = carNumber.length();
        // Only values shorter than required fail; longer values are not rejected here. A
        // requirement at or above the configured maximum shows the full-plate hint, otherwise the
        // generic plate error.
        if (carNumberLength != 0 && carNumberLen < carNumberLength) {
            if (carNumberLength >= AddCarConfig.getCarNumberMaxLength()) {
                ToastUtil.toastShort(activity, R.string.hint_engine_car_number);
            } else {
                ToastUtil
                        .toastShort(activity, activity.getString(R.string.hint_car_number_error));
            }
            return false;
        }
        // The plate prefix is checked even when no length is required, so an empty plate still
        // goes through isFirstNumCurrect.
        boolean isCurrectCarNum = AddCarConfig.isFirstNumCurrect(carNumber);
        if (!isCurrectCarNum) {
            ToastUtil.toastShort(activity, R.string.hint_car_number_error);
            return false;
        }
        if (TextUtils.isEmpty(frameNumber)) {
            frameNumber = "";
        }
        int frameNumberLen = frameNumber.length();
        // For requirements below the configured maximum, the toast includes the required count;
        // for example, 6 is formatted into the message as "6".
        if (frameNumberLength != 0 && frameNumberLen < frameNumberLength) {
            if (frameNumberLength >= AddCarConfig.getCarCodeMaxLength()) {
                ToastUtil.toastShort(activity, R.string.hint_car_entire_code);
            } else {
                ToastUtil.toastShort(activity,
                        activity.getString(R.string.hint_car_code_count_error,
                                String.valueOf(frameNumberLength)));
            }
            return false;
        }
        if (TextUtils.isEmpty(engineNumber)) {
            engineNumber = "";
        }
        int engineNumberLen = engineNumber.length();
        // When the requirement equals the engine maximum, any input of 6 or more characters passes
        // even if shorter than the maximum: 8 characters pass, 5 fail. Any other requirement must
        // be met in full.
        if (engineNumberLength != 0 && engineNumberLen < engineNumberLength) {
            if (engineNumberLength == AddCarConfig.getEngineNumberMaxLength()) {
                if (engineNumberLen < 6) {
                    ToastUtil.toastShort(activity, R.string.hint_car_entire_engine_number);
                    return false;
                }
            } else {
                ToastUtil.toastShort(activity,
                        activity.getString(R.string.hint_car_engine_number_count,
                                String.valueOf(engineNumberLength)));
                return false;
            }
        }
        // The phone is checked last, so vehicle errors are always reported before phone errors.
        if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtil.toastShort(activity, MainApplication.getStringById(R.string.correct_cellphone));
            return false;
        }
        return true;
    }

    /**
     * 校验信息<br/>
     * 注意：本方法没有校验手机号
     * 
     * @param carNumber
     * @param carNumberLength
     * @param frameNumber
     * @param frameNumberLength
     * @param engineNumber
     * @param engineNumberLength
     * @param activity
     * @return
     */
    public static boolean checkInput(String carNumber, int carNumberLength, String frameNumber,
            int frameNumberLength, String engineNumber, int engineNumberLength, Activity activity) {
        if (TextUtils.isEmpty(carNumber)) {
            carNumber = "";
        }
        int carNumberLen = carNumber.length();
        // Unlike the overload above, both plate failures show the same hint, and the engine number
        // is checked before the frame number.
        if (carNumberLength != 0 && carNumberLen < carNumberLength) {
            ToastUtil.toastShort(activity, activity.getString(R.string.hint_engine_car_number));
            return false;
        }
        boolean isCurrectCarNum = AddCarConfig.isFirstNumCurrect(carNumber);
        if (!isCurrectCarNum) {
            ToastUtil.toastShort(activity, R.string.hint_engine_car_number);
            return false;
        }
        if (TextUtils.isEmpty(engineNumber)) {
            engineNumber = "";
        }
        int engineNumberLen = engineNumber.length();
        if (engineNumberLength != 0 && engineNumberLen < engineNumberLength) {
            if (engineNumberLength == AddCarConfig.getEngineNumberMaxLength()) {
                if (engineNumberLen < 6) {
                    ToastUtil.toastShort(activity, R.string.hint_car_entire_engine_number);
                    return false;
                }
            } else {
                ToastUtil.toastShort(activity,
                        activity.getString(R.string.hint_car_engine_number_count,
                                String.valueOf(engineNumberLength)));
                return false;
            }
        }
        if (TextUtils.isEmpty(frameNumber)) {
            frameNumber = "";
        }
        int frameNumberLen = frameNumber.length();
        if (frameNumberLength != 0 && frameNumberLen < frameNumberLength) {
            if (frameNumberLength >= AddCarConfig.getCarCodeMaxLength()) {
                ToastUtil.toastShort(activity, R.string.hint_car_entire_code);
            } else {
                ToastUtil.toastShort(activity,
                        activity.getString(R.string.hint_car_code_count_error,
                                String.valueOf(frameNumberLength)));
            }
            return false;
        }
        return true;
    }

    /**
     * 判断是严格由字母、数字组成的字符串
     * 
     * @param str
     * @return
     */
    public static boolean isLetterAndDigitOnly(String str) {
        // Null or empty input returns true, so an optional field passes; otherwise only ASCII
        // letters and digits match, and the pattern is compiled on every call.
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 获取应付款
     */
    public static float getTotalPay(float frameNumber, float engineNumber) {
        // Sum clamped at zero: 50 + (-80) = -30 gives 0.
        float totalF = frameNumber + engineNumber;
        totalF = totalF < 0 ? 0f : totalF;
        return totalF;
    }

    /**
     * 获取应付款
     */
    public static float getTotalPay(float punishMoney, float guardPay, float coupon) {
        // Arguments are in a different order from the string overload, but addition gives the same
        // result: 10 + 20 - 5 = 25.
        float totalF = punishMoney + guardPay - coupon;
        totalF = totalF < 0 ? 0f : totalF;
        return totalF;
    }

}
