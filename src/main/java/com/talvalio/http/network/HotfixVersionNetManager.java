/*
 * Asks the server for the hot fix patch that applies to this app and reads the answer into a
 * HotfixVersion. getHotfixVersion sends the fixed service name and the current app version, taken
 * from MyAppUtils with the application context, and returns the parsed response unchecked.
 * parseBaseResponse then copies the patch name, download address, validity and patch version from
 * the data map. The key constants name the fields of both the request and the response.
 */
package com.talvalio.http.network;

import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.HotfixVersion;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class HotfixVersionNetManager extends BaseNetManager {

	/** 应用的服务编号值，固定传递此字符串即可 */
	public static final String APP_NAME_VALUE = "cxycwz";

	/** 应用的服务编号 */
	public static final String APP_NAME ="appName";

	/** 补丁包的版本号 */
	public static final String APATCH_VERSION="apatchVersion";

	/** 应用的版本号 */
	public static final String APP_VERSION = "appVersion";

	/** 补丁包的名称 */
	public static final String APATCH_NAME ="apatchName";

	/** 补丁包的下载链接 */
	public static final String DOWN_LOAD_URL ="downLoadUrl";

	/** 补丁包是否有效 */
	public static final String VALID="valid";



	/**
	 * 获取热修复的补丁包版本号
	 * @return
	 */
	public static BaseResponse getHotfixVersion(){
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> methodParams = new HashMap<String, Object>();
		methodParams.put(APP_NAME, APP_NAME_VALUE);
		methodParams.put(APP_VERSION, MyAppUtils.getAppVersion(MainApplication.getContext()));
		params = setParams(params);
		params.put("command", "appgw.service.appService.getHotFixVersion");
		params.put("params", methodParams);
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
		return ProtocolUtil.parseBaseResponseJsonByGson(json);
	}

	public static HotfixVersion parseBaseResponse(BaseResponse resp){

		// An object is always returned, and the response code is not checked here; a null data map
		// or missing keys leave its fields at HotfixVersion's defaults.
		HotfixVersion hotfixVersion = new HotfixVersion();

		Map<String,Object> data = resp.getData();
		if(data != null){
			//检查补丁包名称
			if(data.containsKey(APATCH_NAME)){
				hotfixVersion.setApatchName(StringUtil.nullToEmpty(data.get(APATCH_NAME)));
			}
			//检查补丁包下载地址
			if(data.containsKey(DOWN_LOAD_URL)){
				hotfixVersion.setDownLoadUrl(StringUtil.nullToEmpty(data.get(DOWN_LOAD_URL)));
			}
			//判断补丁包是否有效的
			if (data.containsKey(VALID)) {

				// Only a cast result of 1 marks the patch valid; any other result marks it
				// invalid, and a missing key leaves validity unset.
				int isValid = CastUtil.cast(StringUtil.nullToEmpty(data.get(VALID)),0);

				if (isValid==1){
					hotfixVersion.setValid(HotfixVersion.Valid.VALID);
				}else{
					hotfixVersion.setValid(HotfixVersion.Valid.INVALID);
				}

			}
			//检查最新的补丁包的版本号
			if(data.containsKey(APATCH_VERSION)){
				hotfixVersion.setApatchVersion(StringUtil.nullToEmpty(data.get(APATCH_VERSION)));
			}
		}
		return hotfixVersion;
	}
}
