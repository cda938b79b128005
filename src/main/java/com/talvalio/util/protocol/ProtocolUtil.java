/*
 * Wraps a JSON request in an encrypted envelope, posts it through HttpClientManager, and turns the
 * reply into a string: the decrypted payload, or an error packet from putNetErr. excutePost runs
 * envelopedData, then the HTTP post, then parsedData. Both crypt steps pass the value from
 * SPManager.getTime() as CryptUtil's first argument, and the envelope sends SPManager.getCheck()
 * as keyVersion. getLatestKey refreshes that pair: on success it stores the ThreeDES-encrypted key
 * with setTime and its version with setCheck, so later envelopes and replies use the new values.
 */
package com.talvalio.util.protocol;

import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.google.gson.Gson;
import com.talvalio.common.config.ServerConfig;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.HttpClientManager;
import com.talvalio.http.network.BaseNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.GetKeyResult;
import com.drarinor.applib.utils.crypt.CryptUtil;
import com.drarinor.applib.utils.crypt.ThreeDES;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ProtocolUtil {

    /**
     * Evaluated once when the class is initialised, so it keeps whatever ServerConfig.getServer()
     * returned at that moment.
     */
    public static final String PROTOCOL_URL = ServerConfig.getServer() + "/protocol/protocol.gdo";// 协议接口地址
    public static final String PROTOCOL_VERSION = "protocolVersion";
    public static final String KEY_VERSION = "keyVersion";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";

    public static final String HTTP_ERROR1 = "900"; // 网络错误
    public static final String HTTP_ERROR2 = "901"; // 其他错误
    /**
     * Same value as HTTP_ERROR1; putNetErr falls back to this one when it gets a null or empty
     * code.
     */
    public static final String HTTP_NETWORK_ERROR = "900";
    public static final String HTTP_OK = "1000";
    public static final String HTTP_TIME_OUT = "4002";// 网络超时
    public static final String INVALID_TOKEN = "4001";// token失效
    /**
     * 验证码(注册、bin手机号、换绑手机号时需要发验证码)
     */
    public static final String CODE_UER_GRANT_PHONE_REGISTERED = "2101";// 注册时,手机号已经被注册(授权时,手机号已经被注册)
    public static final String CODE_UER_GRANT_PHONE_UNREGISTERED = "2102";// 手机号还未注册(绑定微信到一个未被注册的号码)
    public static final String CODE_UER_GRANT_SMS_SEND_ERR = "2103";// 发送验证码失败
    public static final String CODE_UER_GRANT_PHONE_NUMBER_ERR = "2104";// 手机格式错误
    public static final String CODE_UER_GRANT_PHONE_BIND_ERR = "2105";

    private static final String TAG = "ProtocolUtil";
    /**
     * Shared by every JSON encode and decode in this class, including getLatestKey's.
     */
    public static Gson gson = AppUtils.genGson();

    /**
     * Uses httpPost with an empty log tag.
     */
    public static String excutePost(String command, String params) {
        return excutePost(command, params, "", false);
    }

    /**
     * Same flow, but netErrSnack is true, so the request goes through httpPostSnack.
     */
    public static String excutePostSnack(String command, String params) {
        return excutePost(command, params, "", true);
    }

    /**
     * 获取协议的所有参数内容,由业务层各个模块调用
     *
     * @param parms     上送报文
     * @param otherTask 日志标记
     * @return 获取协议的所有参数内容
     */
    public static String excutePost(String command, String parms, String otherTask, boolean netErrSnack) {
        LogUtils.i(TAG, otherTask + " Request url:" + command);
        // What is posted is the JSON envelope from envelopedData, not parms itself.
        String cryptMsg = envelopedData(parms);
        HttpClientManager httpClient = new HttpClientManager();
        Map<String, String> respXmlMap;
        if (netErrSnack) {
            respXmlMap = httpClient.httpPostSnack(command, cryptMsg);
        } else {
            respXmlMap = httpClient.httpPost(command, cryptMsg);
        }
        // Callers get either the decrypted payload or a putNetErr packet, and must read its code
        // field to tell them apart.
        String result_str = parsedData(respXmlMap);// 内容已经解密
        LogUtils.i(TAG, otherTask + " Request:" + parms);
        LogUtils.i(TAG, otherTask + " Response:" + result_str);
        return result_str;
    }

    /**
     * 组装报文
     * 组装后的报文格式{"data":"3bC3MVTPAwn7kPVGUWTJjHhK2lcR8P6MfHcbxvbP4v1kEFqfJmHW7thwRccUpiVY","keyVersion":"1.8.1","protocolVersion":"1.0"}
     *
     * @param res 字符串
     * @return 加密后的字符串
     */
    public static String getEnvelopedData(String res) {
        return envelopedData(res);
    }

    /**
     * 组装报文
     * 组装后的报文格式{"data":"3bC3MVTPAwn7kPVGUWTJjHhK2lcR8P6MfHcbxvbP4v1kEFqfJmHW7thwRccUpiVY","keyVersion":"1.8.1","protocolVersion":"1.0"}
     *
     * @param parms 请求的json字符串
     * @return 加密后上传的字符串
     */
    public static String envelopedData(String parms) {
        Map<String, String> test = new HashMap<String, String>();
        // The key value here is the one getLatestKey saves with setTime, so a key refresh changes
        // the encryption of every later request.
        String enData = CryptUtil.ecrypt(SPManager.getTime(), parms);
        test.put(PROTOCOL_VERSION, "1.0");
        // Sends the version that getLatestKey saved with setCheck, so it matches the key used for
        // data.
        test.put(KEY_VERSION, SPManager.getCheck());
        test.put(DATA, enData);
        return gson.toJson(test);
    }

    /**
     * 拆包报文数据摘要
     */
    public static String parsedData(Map<String, String> mapdata) {
        // Each branch below assigns result_str, so it is still null only if CryptUtil.decrypt
        // returned null.
        String result_str = null;
        Map<String, Object> endData = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        if (mapdata.get(CODE) != null) {
            if ("200".equals(mapdata.get(CODE))) {
                try {
                    // mapdata.getClass() is the raw runtime map class, so the inner JSON becomes
                    // an untyped map. On a parse exception, data keeps the empty map from above,
                    // and the check below then yields a 901 packet.
                    data = gson.fromJson(mapdata.get(DATA), mapdata.getClass());
                } catch (Exception e) {
                    LogUtils.e("", e);
                    putNetErr(mapdata.get(CODE));
                }
                // The cast expects the inner data value to be a string; null or empty means there
                // is no payload, so the result is a "901" (HTTP_ERROR2) packet.
                if (data == null || TextUtils.isEmpty((CharSequence) data.get(DATA))) {
                    result_str = putNetErr(HTTP_ERROR2); // 返回错误
                } else {
                    String encodeData = data.get(DATA).toString();
                    // Decrypts with the same stored key value that envelopedData encrypts with.
                    String decodestr = CryptUtil.decrypt(SPManager.getTime(), encodeData);
                    result_str = decodestr;
                }
            } else if (HTTP_ERROR1.equals(mapdata.get(CODE))) {
                LogUtils.e("parsedData", "invalid key");
                // Code "900" is logged as an invalid key and passed through unchanged.
                result_str = putNetErr(mapdata.get(CODE)); // 标志返回的数据有误
            } else {
                result_str = putNetErr(mapdata.get(CODE)); // 返回错误
            }
        } else {// 此处是http访问的连接和手机网络有关的错误
            // The code is null here; TextUtils.isEmpty(null) is true, so putNetErr builds a "900"
            // packet.
            result_str = putNetErr(mapdata.get(CODE));// 返回错误
        }
        // 正常处理
        if (result_str == null) {
            // Gson writes the empty endData map as {}.
            result_str = gson.toJson(endData);
        }
        return result_str;
    }

    /**
     * 解析基本的返回信息
     *
     * @param respJson 待解析信息
     * @return 解析结果
     */
    public static BaseResponse parseBaseResponseJsonByGson(String respJson) {

        BaseResponse baseResponse = new BaseResponse();

        try {
            // Gson returns null for null or empty input instead of throwing; the null check below
            // covers that case.
            baseResponse = gson.fromJson(respJson, BaseResponse.class);
        } catch (Exception e) {
            // The assignment did not happen, so the object from the line above is filled in as a
            // "901" error.
            LogUtils.e(TAG, "An unknow error occur ", e);
            baseResponse.setCode(HTTP_ERROR2);
            baseResponse.setMsg("fail to parseBaseResponseJsonByGson");
            baseResponse.setData(new HashMap<String, Object>());
        }

        if (baseResponse == null) {
            baseResponse = new BaseResponse();
        }
        return baseResponse;
    }

    /**
     * 去服务器获取最新的密钥
     *
     * @return 是否已经下载更新
     */
    public static boolean getLatestKey() {
        HashMap<String, Object> baseParams = new HashMap<>();
        Map<String, Object> splitParams = new HashMap<>();
        splitParams.put(KEY_VERSION, SPManager.getCheck());
        Map<String, Object> params = BaseNetManager.setParams(baseParams);
        params.put("command", "Protocol.getNewKeyVersion");
        params.put("params", splitParams);
        // The key request is itself enveloped with the current key and keyVersion.
        String result = ProtocolUtil.excutePost(PROTOCOL_URL, gson.toJson(params));
        Type type = new HashMap<String, Object>().getClass();
        Map<String, Object> data = gson.fromJson(result, type);

        // Success here means the reply's code equals "1000", which is a separate test from the
        // "200" check in parsedData.
        boolean isSuccess = ProtocolUtil.HTTP_OK.equals(data.get("code"));
        String msg = "";
        if (isSuccess) {// 成功后执行
            // The data value is turned into a string and parsed again as GetKeyResult.
            msg = "" + data.get("data");
            GetKeyResult keyResult = gson.fromJson(msg, GetKeyResult.class);
            if (keyResult.isSuccess()) {
                msg = keyResult.getKey();
                String check = keyResult.getVersion();
                long now = Calendar.getInstance().getTimeInMillis(); // 计算当前时间
                // Stores the moment of this refresh.
                SPManager.setNow(now);
                try {
                    msg = ThreeDES.encrypt(msg);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
                // Key and version are saved together so that the next envelopedData and parsedData
                // use the new key with its matching keyVersion.
                SPManager.setTime(msg);
                SPManager.setCheck(check);
                SPManager.setKeyIsUpdated(true);
                return true;
            } else {
                return false;
            }
        } else { // 更新失败
            return false;
        }
    }

    /**
     * 组装错误返回报文
     *
     * @param codec 错误码
     * @return 错误报文的json字符串
     */
    private static String putNetErr(String codec) {
        // Example: putNetErr("4001") gives code "4001", msg "" and data {}, while null or "" gives
        // code "900".
        String code = "";
        if (TextUtils.isEmpty(codec)) {
            code = HTTP_NETWORK_ERROR;
        } else {
            code = codec;
        }
        Map<String, Object> endData = new HashMap<String, Object>();// 返回包
        Map<String, Object> data = new HashMap<String, Object>(); // 网路错误要返回的
        endData.put(CODE, code);
        endData.put(MSG, "");
        endData.put(DATA, data);
        return gson.toJson(endData);
    }

}
