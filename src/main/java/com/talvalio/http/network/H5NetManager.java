/*
 * Bridges H5 page business calls to the server: a general business call that carries a data
 * string, a picture upload that carries an id and base64 data, and a request for an H5 order
 * payment signature. Each method builds the envelope with setParams, a command name and a nested
 * params map, posts it as JSON to getServerUrl, and returns the parsed BaseResponse without
 * checking its code. Several of the string constants name the keys in these payloads.
 */
package com.talvalio.http.network;

import com.talvalio.model.BaseResponse;
import com.talvalio.util.protocol.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public class H5NetManager extends BaseNetManager{
	/**用于H5调用正常通用业务的参数*/
	public static final String DATA="data";
	
	/**用于H5调用h5通用业务上传照片的参数*/
	public static final String DATA_BASE64 = "dataBase64";
	
	public static final String ID = "id";
	
	public static final String URL = "url";
	public static final String HTML_DATA = "htmldata";
	
	/**
	 * 调用后台H5通用业务接口
	 * @param data 
	 * @return
	 */
	public static BaseResponse commonH5Biz(String data){
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> methodParams = new HashMap<String, Object>();
		// data is sent as one string under the data key; this method does not read or check its
		// contents.
		methodParams.put(DATA, data);
		params = setParams(params);
		params.put("command", "Order.Service.H5OrderService.commonH5Biz");
		params.put("params", methodParams);
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
		return ProtocolUtil.parseBaseResponseJsonByGson(json);
	}
	
	
	/**
	 * 上传H5业务照片
	 */
	public static BaseResponse uploadPicture(String id,String dataBase64) {

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> methodParams = new HashMap<String, Object>();
		// The picture travels as base64 text in the JSON body, next to the id.
		methodParams.put(DATA_BASE64, dataBase64);
		methodParams.put(ID, id);
		
		params = setParams(params);
		params.put("command", "Order.Service.H5OrderService.uploadPicture");
		params.put("params", methodParams);
		String json = ProtocolUtil.excutePost(getServerUrl(), gson.toJson(params));
		return ProtocolUtil.parseBaseResponseJsonByGson(json);
	}


	public static final String SIGN ="sign";
	public static final String PRODUCT_ID = "productID";
	public static final String PRODUCT_TYPE = "productType";
	public static final String EXORDER_ID = "exOrderId";
	public static final String PAY_MONEY ="payMoney";
	public static final String PAY_AMOUNT ="payAmount";
	public static final String ORDER_TITLE="orderTitle";
	public static final String ORDER_STATUS="orderStatus";
	public static final String CREATE_DATE="createDate";
	public static final String ORDER_AMOUNT="orderAmount";
	
    public static final String PRE_STATUS ="preStatus";
	public static final String PRE_IOC="preIoc";
	public static final String PRE_EXTENSION="preExtension";
	public static final String PRE_NUM="preNum";
	public static final String PRE_AMOUNT="preAmount";
	
	public static final String PRE_URL="preUrl";
	
	public static final String PROE_ACCORDNG="preAccording";
	public static final String RPE_TITLE="preTitle";
	public static final String PER1="pre1";
	public static final String RESULT="result";
	
	
	/** 获取H5订单支付签名*/
	public static BaseResponse payH5Order(Map<String, Object> params){
		// The caller's map is nested unchanged under params. Unlike the other methods here,
		// setParams is applied after that entry is added, and the command is set last.
		Map<String, Object> param=new HashMap<>();
		param.put("params", params);
		param=setParams(param);
		param.put("command", "appgw.service.h5Order.getH5PaySign");
		return ProtocolUtil.parseBaseResponseJsonByGson(ProtocolUtil.excutePost(getServerUrl(), gson.toJson(param)));	
	}

	
}
