/*
 * Sends one JSON POST through HttpURLConnection and returns a map with the status code as a string
 * under ProtocolUtil.CODE and the response body under ProtocolUtil.DATA. Extra request headers
 * come from heads, and cookies from Set-Cookie response headers are collected into cookies.
 * ProtocolUtil.excutePost creates a new instance for each request, so both maps start empty.
 */
package com.drarinor.cxystatistics.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpClientManager
{
	private Map<String, String> heads = new HashMap<String, String>();
	private Map<String, String> cookies = new HashMap<String, String>();
	
	/**
	 * Ten seconds to connect and fifteen seconds to read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;

	/**
	 * 网络通信
	 */
	public Map<String, Object> httpPost(String path, String param)
	{
		Map<String, Object> data = new HashMap<String, Object>();

		InputStream inptStream = null;
        ByteArrayOutputStream bos = null;
		HttpURLConnection connection = null;

		try
		{
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] paramData = param.getBytes();
			URL url = new URL(path);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestProperty("content-type", "application/json");
			connection.setRequestMethod("POST");
			
			// 设置head
			if (heads != null)
			{
				for (String key : heads.keySet())
					connection.addRequestProperty(key, heads.get(key));
			}

			// 传参
			OutputStream out = connection.getOutputStream();
			out.write(paramData, 0, paramData.length);
			out.flush();
			out.close();

			// 请求完毕,获取返回结果
			int code = connection.getResponseCode();

			// For any status other than 200, the body is not read and DATA is set to an empty
			// string.
			if (HttpURLConnection.HTTP_OK == code)
			{
				inptStream = connection.getInputStream();

				bos = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int len;
				while ((len = inptStream.read(bytes, 0, bytes.length)) != -1)
				{
					bos.write(bytes, 0, len);
				}
				
				String requestHead;
				Map<String, List<String>> headers = connection.getHeaderFields();
				for (Iterator i = headers.keySet().iterator(); i.hasNext();)
				{
					requestHead = (String) i.next();
					List<String> values = headers.get(requestHead);
					for (int j = 0; j < values.size(); j++)
					{
						String headerValue = values.get(j);
						// HttpURLConnection lists the status line under a null key. Calling equals
						// on the constant keeps that null key from throwing.
						if ("Set-Cookie".equals(requestHead))	// 获取 cookie
						{
							// Example: "sid=abc; Path=/" stores sid -> abc. A cookie with no '='
							// or an empty value is stored with an empty value.
							String[] sid = headerValue.split(";")[0].split("=");
							cookies.put(sid[0], sid.length > 1 ? sid[1] : "");
						}
					}
				}
				
				// 获取返回内容
				data.put(ProtocolUtil.DATA, new String(bos.toByteArray()));

			} else
			{
				data.put(ProtocolUtil.DATA, "");
			}

			// The code is stored as a string, so callers compare it with ProtocolUtil.HTTP_OK,
			// which is "200".
			data.put(ProtocolUtil.CODE, code + "");

		}
		catch (Exception e)
		{
			// A timeout sets CODE to "4002". Any other failure before the response code is read
			// returns a map with no CODE, which NetWorkManager treats as a failed upload.
			if (e instanceof SocketTimeoutException)
			{
				data.put(ProtocolUtil.CODE, ProtocolUtil.ERR_CODE_TIME_OUT);
			}
		}
		finally
		{
			// The streams are closed and the connection is disconnected on both the success path
			// and the failure path.
			HttpUtils.closeHttpResourse(inptStream);
			HttpUtils.closeHttpResourse(bos);
			
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return data;
	}
}
