package com.talvalio.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.IOUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 基于 HttpURLConnection 的网络请求. 都是同步调用, 需在子线程中使用.
 * <p>
 * httpPost / httpPostSnack 返回 {"code": HTTP 状态码文本, "data": 响应内容}:
 * 超时时 code 为 "4002", 其它连接错误时 code 为 "900", data 为空串.
 */
public class HttpClientManager {

    private static final String TAG = "HttpClientManager";

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    /** 文件上传的读超时 */
    private static final int UPLOAD_READ_TIMEOUT = 60 * 1000;
    private static final String CHARSET = "UTF-8";
    /** 图片服务器地址未配置时使用的默认地址 */
    private static final String DEFAULT_UPLOAD_URL = "http://upload.example:9092/appmsg/appUploadPicture";

    /**
     * 上传图片的类型, code 为上送的 pictureType
     */
    public enum PictureType {
        /** 头像 */
        TOU_XIANG("1");

        private final String code;

        PictureType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * 以 application/json 提交 param
     */
    public Map<String, String> httpPost(String path, String param) {
        Map<String, String> data = new HashMap<>();
        HttpURLConnection connection = null;
        try {
            byte[] paramData = (param == null ? "" : param).getBytes(CHARSET);
            connection = openConnection(path, CONNECT_TIMEOUT, READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("content-type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(paramData);
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                data.put(ProtocolUtil.DATA, new String(readAll(connection.getInputStream()), CHARSET));
            } else {
                data.put(ProtocolUtil.DATA, "");
            }
            data.put(ProtocolUtil.CODE, String.valueOf(code));
        } catch (SocketTimeoutException e) {
            LogUtils.e(TAG, "httpPost time out: " + path, e);
            data.put(ProtocolUtil.CODE, ProtocolUtil.HTTP_TIME_OUT);
            data.put(ProtocolUtil.DATA, "");
        } catch (Exception e) {
            LogUtils.e(TAG, "httpPost failed: " + path, e);
            data.put(ProtocolUtil.CODE, ProtocolUtil.HTTP_NETWORK_ERROR);
            data.put(ProtocolUtil.DATA, "");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }

    /**
     * 同 httpPost, 请求失败 (非 200) 时另在界面上提示网络错误
     */
    public Map<String, String> httpPostSnack(String path, String param) {
        Map<String, String> data = httpPost(path, param);
        if (!"200".equals(data.get(ProtocolUtil.CODE))) {
            final String code = data.get(ProtocolUtil.CODE);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastFree(ProtocolUtil.HTTP_TIME_OUT.equals(code) ? "网络超时" : MainApplication.getStringById(R.string.net_error));
                }
            });
        }
        return data;
    }

    /**
     * GET 请求, 返回响应内容; 非 200 或出错时返回 null
     */
    public byte[] httpGet(String path) {
        return get(path);
    }

    /**
     * 带查询参数的 GET 请求, 参数以 UTF-8 编码拼在地址后; 返回响应文本, 非 200 或出错时返回 null
     */
    public String httpGet3(String path, Map<String, String> params) {
        byte[] content = get(appendQuery(path, params));
        if (content == null) {
            return null;
        }
        try {
            return new String(content, CHARSET);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, e);
            return null;
        }
    }

    /**
     * 下载资源文件 (不经过网关加解密), 非 200 或出错时返回 null
     */
    public static byte[] httpGetResourceWithoutEncrypt(String path) {
        return get(path);
    }

    /**
     * 上传图片到图片服务器 (基础配置 uploadPic), 返回服务器的 JSON 响应
     */
    public static String uploadFile(String filePath, PictureType pictureType) {
        return uploadFile(filePath, pictureType, "");
    }

    /**
     * 以 multipart/form-data 上传图片到图片服务器 (基础配置 uploadPic), 表单字段:
     * file, pictureType, status, accountId, deviceId, token, userName / password (基础配置 picUserName / picPwd).
     *
     * @return 服务器的 JSON 响应 {"code":"1000","msg":"","data":{"imageUrl":"..."}};
     * 文件不存在或网络出错时为 {"code":"900"...}, 超时为 {"code":"4002"...}
     */
    public static String uploadFile(String filePath, PictureType pictureType, String status) {
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            LogUtils.e(TAG, "upload file not found: " + filePath);
            return genErrResp(ProtocolUtil.HTTP_NETWORK_ERROR, "图片文件不存在");
        }

        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("pictureType", pictureType == null ? "" : pictureType.getCode());
        fields.put("status", status == null ? "" : status);
        fields.put("accountId", StringUtil.nullToEmpty(UserManager.getUser().getAccountId()));
        fields.put("deviceId", StringUtil.nullToEmpty(UserManager.getUser().getDeviceId()));
        fields.put("token", StringUtil.nullToEmpty(UserManager.getToken()));
        fields.put("userName", getSetting(AppBaseSettingManager.PICTURE_USER_NAME, ""));
        fields.put("password", getSetting(AppBaseSettingManager.PICTURE_PWD, ""));

        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        FileInputStream fileIn = null;
        try {
            connection = openConnection(getSetting(AppBaseSettingManager.IMG_UPLOAD_URL, DEFAULT_UPLOAD_URL), CONNECT_TIMEOUT, UPLOAD_READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + field.getValue() + "\r\n").getBytes(CHARSET));
            }
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + guessImageType(file.getName()) + "\r\n\r\n").getBytes(CHARSET));
            fileIn = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
            out.flush();
            out.close();

            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                return new String(readAll(connection.getInputStream()), CHARSET);
            }
            LogUtils.e(TAG, "uploadFile http status " + code);
            return genErrResp(String.valueOf(code), "");
        } catch (SocketTimeoutException e) {
            LogUtils.e(TAG, "uploadFile time out", e);
            return genErrResp(ProtocolUtil.HTTP_TIME_OUT, "网络超时");
        } catch (Exception e) {
            LogUtils.e(TAG, "uploadFile failed", e);
            return genErrResp(ProtocolUtil.HTTP_NETWORK_ERROR, "");
        } finally {
            IOUtils.closeQuietly(fileIn);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] get(String path) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(path, CONNECT_TIMEOUT, READ_TIMEOUT);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                return readAll(connection.getInputStream());
            }
            LogUtils.e(TAG, "GET " + path + " http status " + code);
        } catch (Exception e) {
            LogUtils.e(TAG, "GET failed: " + path, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static HttpURLConnection openConnection(String path, int connectTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private static String appendQuery(String path, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return path;
        }
        StringBuilder sb = new StringBuilder(path);
        sb.append(path.contains("?") ? "&" : "?");
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                sb.append("&");
            }
            first = false;
            try {
                sb.append(URLEncoder.encode(param.getKey(), CHARSET)).append("=")
                        .append(URLEncoder.encode(StringUtil.nullToEmpty(param.getValue()), CHARSET));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, e);
            }
        }
        return sb.toString();
    }

    private static String getSetting(String name, String defaultValue) {
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName(name, defaultValue);
        String value = setting == null ? "" : setting.getModelValue();
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    private static String guessImageType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static String genErrResp(String code, String msg) {
        Map<String, Object> resp = new HashMap<>();
        resp.put(ProtocolUtil.CODE, code);
        resp.put(ProtocolUtil.MSG, msg);
        resp.put(ProtocolUtil.DATA, new HashMap<String, Object>());
        return AppUtils.genGson().toJson(resp);
    }
}
