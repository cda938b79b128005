// Stand-in for the Tencent QQ open SDK's Constants: the request code of login and the result extras that
// Tencent.onActivityResultData reads.
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_LOGIN = 11101;

    /** 登录结果：JSON 字符串（access_token, expires_in, openid, ...） */
    public static final String KEY_RESPONSE = "key_response";
    /** 登录失败：错误码（int）、信息、详情 */
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
}
