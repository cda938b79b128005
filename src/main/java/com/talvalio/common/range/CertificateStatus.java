/*
 * Maps a certificate review status between enum values, localized display labels, prompt texts and
 * the numeric codes "0" to "3". Labels come from MainApplication string resources, so the
 * text-to-enum lookup matches only the strings of the app's current language. Each lookup falls
 * back to NOT_ADD, or to an empty prompt, when the input is null, empty or unknown.
 */
package com.talvalio.common.range;

import android.text.TextUtils;

import com.talvalio.MainApplication;
import com.talvalio.R;

//审核状态：0未添加，1审核中，2通过，3不通过

public enum  CertificateStatus {
    /**
     * Declaration order matches the codes 0 to 3, but getCertificateStatusByNumberStr maps them
     * explicitly and does not rely on ordinal().
     */
    NOT_ADD,//未添加(0)
    VERIFYING,//审核中(1)
    PASS_VERIFY,//通过(2)
    FAIL_TO_VERIFY;//不通过(3)
    /**
     * 根据枚举状态获取字符串
     * @param status
     * @return
     */
    public static String getStringStatus(CertificateStatus status) {
        // A null status gets the not-added label, so callers always receive a displayable string.
        String statusStr = MainApplication.getStringById(R.string.not_add);
        if (status != null) {
            switch (status) {
                case NOT_ADD:
                    statusStr = MainApplication.getStringById(R.string.not_add);
                    break;
                case VERIFYING:
                    statusStr = MainApplication.getStringById(R.string.verifying);
                    break;
                case PASS_VERIFY:
                    statusStr = MainApplication.getStringById(R.string.pass_verify);
                    break;
                case FAIL_TO_VERIFY:
                    statusStr = MainApplication.getStringById(R.string.fail_to_verify);
                    break;
            }
        }
        return statusStr;
    }

    /**
     * 根据枚举状态获取状态提示语
     * @param status
     * @return
     */
    public static String getStatusPrompt(CertificateStatus status) {
        // Unlike getStringStatus, a null status yields an empty prompt rather than the not-added
        // one.
        String statusStr = "";
        if (status != null) {
            switch (status) {
                case NOT_ADD:
                    statusStr = MainApplication.getStringById(R.string.not_add_prompt);
                    break;
                case VERIFYING:
                    statusStr = MainApplication.getStringById(R.string.verifying_prompt);
                    break;
                case PASS_VERIFY:
                    statusStr = MainApplication.getStringById(R.string.pass_verify_prompt);
                    break;
                case FAIL_TO_VERIFY:
                    statusStr = MainApplication.getStringById(R.string.fail_to_verify_prompt);
                    break;
            }
        }
        return statusStr;
    }

    /**
     *  根据状态中文描述获取状态码
     * @param statusStr
     * @return
     */
    public static CertificateStatus getCertificateStatusByString(String statusStr) {
        // Inverse of getStringStatus: exact equals against each resource label, so a label in
        // another language or with extra whitespace falls through to NOT_ADD.
        CertificateStatus status = NOT_ADD;
        if (!TextUtils.isEmpty(statusStr)) {
            if (MainApplication.getStringById(R.string.not_add).equals(statusStr)) {//未添加
                status = NOT_ADD;
            } else if (MainApplication.getStringById(R.string.verifying).equals(statusStr)) {//认证中
                status = VERIFYING;
            } else if (MainApplication.getStringById(R.string.pass_verify).equals(statusStr)) {//通过
                status = PASS_VERIFY;
            } else if (MainApplication.getStringById(R.string.fail_to_verify).equals(statusStr)) {//不通过
                status = FAIL_TO_VERIFY;
            }
        }
        return status;
    }

    /**
     * 根据状态数字描述获取状态码
     * @param statusNumber
     * @return
     */
    public static CertificateStatus getCertificateStatusByNumberStr(String statusNumber) {
        // Parses the status as text; for example "2" gives PASS_VERIFY, while "4", " 2" or null
        // all give NOT_ADD.
        CertificateStatus status = NOT_ADD;
        if (!TextUtils.isEmpty(statusNumber)) {
            if ("0".equals(statusNumber)) {//未添加
                status = NOT_ADD;
            } else if ("1".equals(statusNumber)) {//认证中
                status = VERIFYING;
            } else if ("2".equals(statusNumber)) {//通过
                status = PASS_VERIFY;
            } else if ("3".equals(statusNumber)) {//不通过
                status = FAIL_TO_VERIFY;
            }
        }
        return status;
    }
}
