/*
 * Uploads a device position: six fields of an UploadPosition are copied under the key constants
 * below and sent with the position upload command. The raw reply is parsed into a BaseResponse.
 * Its code is not checked here, so callers must inspect it.
 */
package com.talvalio.http.network;

import com.talvalio.model.BaseResponse;
import com.talvalio.model.UploadPosition;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadPostionNetManager extends BaseNetManager{
	public final static String ACCOUNTID = "accountId";
	public final static String DEVICEID = "deviceId";
	public final static String LONGITUDE = "longitude";
	public final static String LATITUDE = "latitude";
	public final static String CITYCODE = "cityCode";
	public final static String CITYNAME = "cityName";

	public static BaseResponse uploadPostion(UploadPosition uploadPosition){
		HashMap<String, Object> commParams = new HashMap<String, Object>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ACCOUNTID, uploadPosition.getAccountId());
		params.put(DEVICEID, uploadPosition.getDeviceId());
		params.put(LONGITUDE, uploadPosition.getLongitude());
		params.put(LATITUDE, uploadPosition.getLatitude());
		params.put(CITYCODE, uploadPosition.getCityCode());
		params.put(CITYNAME, uploadPosition.getCityName());
		// An empty map goes to setParams, which returns the envelope that receives the command and
		// params.
		Map<String, Object> reqParams = setParams(commParams);
		reqParams.put("command", "appgw.service.position.uploadPosition");
		reqParams.put("params", params);
		String ret = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(reqParams));
		// A failing response code is returned to the caller, not thrown.
		return ProtocolUtil.parseBaseResponseJsonByGson(ret);
	}
	
}
