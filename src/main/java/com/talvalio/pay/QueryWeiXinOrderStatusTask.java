/*
 * Queries the server for an order's WeChat payment state on a background thread and reports the
 * result on the main thread through WXPayQeuryFinishCallBack. The background step returns a
 * message String when the device is offline, or otherwise a Map meant to hold payStatus and
 * payMsg. onPostExecute turns each outcome into a status code and message.
 */
package com.talvalio.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.talvalio.R;
import com.talvalio.http.network.OrderNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.util.Utils;

import java.util.HashMap;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 查询微信支付状态接口
 */
public class QueryWeiXinOrderStatusTask extends AsyncTask<Object, Object, Object> {
	private String orderType;

	private Activity mActivity;
	private String orderIdStr = "";

	PayManager.WXPayQeuryFinishCallBack payFinishCallBack = null;

	/**
	 * @param context
	 * @param orderType
	 * @param orderIdStr
	 * @param payFinishCallBack 查询状态完成回调
	 */
	public QueryWeiXinOrderStatusTask(Activity context, String orderType, String orderIdStr, PayManager.WXPayQeuryFinishCallBack payFinishCallBack) {
		this.orderType = orderType;
		this.mActivity = context;
		this.orderIdStr = orderIdStr;
		this.payFinishCallBack = payFinishCallBack;
	}

	/**
	 * Uses "1" as the order type.
	 */
	public QueryWeiXinOrderStatusTask(Activity context, String orderIdStr, PayManager.WXPayQeuryFinishCallBack payFinishCallBack) {
		this(context, "1", orderIdStr, payFinishCallBack);
	}

	/**
	 * 该回调返回的obj有两类，1.Map,代表状态 2.String,说明是网络异常
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		// Checked before any request, so an offline device gets the network message instead of a
		// query; onPostExecute reports that message with status "6002".
		if (!Utils.NetworkUtils.isOnline(mActivity)) {
			// 将刷新状态更改为失败
			return mActivity.getString(R.string.refresh_fail_by_network); // 网络不可用
		}
		BaseResponse response = null;
		response = OrderNetManager.queryPayState(orderType, orderIdStr,
				PayManager.PayType.WXPAY);

		Map<String, Object> responseTemp = getStatusData(response);
		return responseTemp;
	}

	/**
	 * A non-OK response code becomes a map with status "6003" and the server's message, so the
	 * callback still gets both keys. The response must be non-null.
	 */
	protected static Map<String, Object> getStatusData(BaseResponse response) {
		Map<String, Object> result = null;
		if (ProtocolUtil.HTTP_OK.equals(response.getCode())) {
			result = response.getData();
		} else {
			result = new HashMap<String, Object>();
			result.put("payStatus", "6003");
			result.put("payMsg", response.getMsg());
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object response) {
		super.onPostExecute(response);
		if (response instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> responseMap = (Map<String, Object>) response;
			// An empty data map is reported as a failed query with "6003". A non-empty map must
			// hold payStatus and payMsg with non-null values, because both are read with toString.
			if (responseMap == null||responseMap.size()==0) {
				payFinishCallBack.onPayFinish("6003", "订单状态查询失败");
			}else {
				payFinishCallBack.onPayFinish(responseMap.get("payStatus").toString(), responseMap.get("payMsg").toString());
			}
		} else {
			// Covers the offline message and any result that is not a Map. The callback is invoked
			// unconditionally, so it must not be null.
			payFinishCallBack.onPayFinish("6002", response == null ? "查询订单支付状态失败" : response.toString()); // 查询失败
		}
	}

}
