/*
 * Two payment calls for an order: paying from the wallet for a given amount, and settling an order
 * whose amount is zero. Both read the account id from the current user in UserManager, send the
 * order id, amount and order type through the inherited post, and return true on HTTP_OK or throw
 * NormalException with the server message and code.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.manager.UserManager;

import java.util.HashMap;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class CxyPayNetManager extends BaseNetManager {

	/**
	 * 钱包支付
	 * 
	 * @param orderId
	 * @param payType
	 * @param amount
	 * @return
	 * @throws NormalException
	 */
	public static boolean walletPay(String orderId, String payType, String amount) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", UserManager.getUser().getAccountId());
		params.put("orderId", orderId);
		// The amount is sent as the caller's string without change, so its format is up to the
		// caller.
		params.put("orderAmt", amount);
		params.put("orderType", payType);
		BaseResponse baseResponse = post(params, "appgw.service.pay.useWallet");
		if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			return true;
		} else {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		}
	}

	/**
	 * 0元支付
	 * 
	 * @param orderId
	 * @param payType
	 * @return
	 * @throws NormalException
	 */
	public static boolean freePay(String orderId, String payType) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accountId", UserManager.getUser().getAccountId());
		params.put("orderId", orderId);
		params.put("orderType", payType);
		// The amount is fixed at 0.00 as a string, the same string form walletPay sends.
		params.put("orderAmt", "0.00");
		BaseResponse baseResponse = post(params, "appgw.service.pay.zeroPay");
		if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			return true;
		} else {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		}
	}

}
