/*
 * Holds the upload endpoints, the keys and codes used in response maps, and excutePost, which
 * posts through a new HttpClientManager. parsedData returns its argument unchanged.
 */
package com.drarinor.cxystatistics.network;

import java.util.Map;

public class ProtocolUtil
{
	public static final String PROTOCOL_VERSION = "protocolVersion";

	public static final String PROTOCOL_URL_DEV = "https://stats.example/batchGather";
	public static final String PROTOCOL_URL = "https://stats.example/batchGather";

	public static final String HTTP_OK = "200";
	public static final String DATA = "data";
	public static final String CODE = "code";
	public static final String MSG = "msg";

	//客户端错误
	public static final String ERR_CODE_TIME_OUT = "4002";

	public static Map<String, Object> excutePost(String url, String data)
	{
 		HttpClientManager clientManager = new HttpClientManager();

 		return parsedData(clientManager.httpPost(url, data));
 	}
	
	public static Map<String, Object> parsedData(Map<String, Object> data)
	{
		return data;
	}

}
