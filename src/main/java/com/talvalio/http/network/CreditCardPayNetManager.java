/*
 * Wraps the credit card payment server commands: requesting an SMS verification code for signing a
 * card, for signing and paying, or for paying alone, then submitting the sign or the trade,
 * querying or cancelling a trade by order id, and cancelling a card's signing. Each static method
 * builds a fresh parameter map from a CreditCard or plain arguments and hands it, with a command
 * name, to the inherited post. Success is judged only by comparing the response code with
 * ProtocolUtil.HTTP_OK; every other code ends in a NormalException that carries the code, so the
 * boolean methods either return true or throw. No state is kept between calls, so the order id and
 * card must be passed again at each step.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.common.manager.CreditCardPayManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CreditCard;

import java.util.HashMap;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Description:信用卡接入协议接口封装与封装类
 */
public class CreditCardPayNetManager extends BaseNetManager {
	public static final String TAG = "CreditCardPayNetManager";

	/**
	 * 获取签约短信验证码
	 * 
	 * @param card
	 * @return
	 * @throws NormalException
	 */
	public static BaseResponse getVertifyCode4Sign(CreditCard card) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cardId", card.getCardId());
		params.put("cardNo", card.getCardNo());
		// The expiry date is converted by CreditCardPayManager.expiryDateFormatToSrv before
		// sending; the other card fields go as their getters return them.
		params.put("expiryDate", CreditCardPayManager.expiryDateFormatToSrv(card.getExpiryDate()));
		params.put("name", card.getName());
		params.put("phone", card.getTel());
		params.put("idCardNo", card.getIdCardNo());
		params.put("cvv2", card.getCvv2());

		// Same command and identity fields as the sign-and-pay branch of getVertifyCode, but
		// without orderId and amount.
		BaseResponse baseResponse = post(params, "appgw.service.bocom.getSignCode");
		// A timeout code is not singled out here, unlike the submit methods below; whatever
		// message the server sent is thrown with the code.
		if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		} else {
			return baseResponse;
		}
	}

	/**
	 * 获取签约并支付短信验证码
	 * 
	 * @param card
	 * @return
	 * @throws NormalException
	 */
	public static BaseResponse getVertifyCode4SignPay(CreditCard card, int amount, String orderId) throws NormalException {
		// Delegates with isSignPay true, so the holder's identity fields go to getSignCode
		// together with the order amount.
		return getVertifyCode(card, amount, orderId, true);
	}

	/**
	 * 获取支付短信验证码
	 * 
	 * @param card
	 * @param amount
	 * @param orderId
	 * @return
	 * @throws NormalException
	 */
	public static BaseResponse getVertifyCode4Pay(CreditCard card, int amount, String orderId) throws NormalException {
		// Pay-only variant: only the order id, card id, card number and amount are sent, to
		// getPayCode.
		return getVertifyCode(card, amount, orderId, false);
	}

	/**
	 * 获取验证码,包含签约并支付短信方法,和支付短信方法
	 * 
	 * @param card
	 * @param amount
	 * @param orderId
	 * @param isSignPay
	 *            true:签约并支付短信验证码<br>
	 *            false:支付短信验证码
	 * @return
	 * @throws NormalException
	 */
	private static BaseResponse getVertifyCode(CreditCard card, int amount, String orderId, boolean isSignPay) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);

		params.put("cardId", card.getCardId());
		params.put("cardNo", card.getCardNo());
		params.put("amount", amount);
		// One of the two branches below always sets command before post is called.
		String command = null;
		// Only the sign-and-pay branch adds the holder's identity and card security fields; the
		// pay-only request carries just the order, card and amount.
		if (isSignPay) {// 签约并支付
			params.put("expiryDate", CreditCardPayManager.expiryDateFormatToSrv(card.getExpiryDate()));
			params.put("name", card.getName());
			params.put("phone", card.getTel());
			params.put("idCardNo", card.getIdCardNo());
			params.put("cvv2", card.getCvv2());

			command = "appgw.service.bocom.getSignCode";
		} else {// 支付需要短信验证码
			command = "appgw.service.bocom.getPayCode";
		}
		BaseResponse baseResponse = post(params, command);
		if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		} else {
			return baseResponse;
		}
	}

	/**
	 * 提交签约信息
	 * 
	 * @param model
	 * @return
	 * @throws NormalException
	 */
	public static boolean commitSign(CreditCard model, String code, String invoiceNo, String verifyCodeIndex) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cardNo", model.getCardNo());
		params.put("cardId", model.getCardId());
		params.put("verifyCodeIndex", verifyCodeIndex);
		params.put("verifyCode", code);
		params.put("invioceNo", invoiceNo);

		BaseResponse baseResponse = post(params, "appgw.service.bocom.sign");
		// Returns true only on HTTP_OK. A timeout code gets the fixed message 网络超时 and any other
		// code gets the server's message; both are thrown with the code so callers can tell them
		// apart.
		if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			return true;
		} else if (ProtocolUtil.HTTP_TIME_OUT.equals(baseResponse.getCode())) {
			throw new NormalException("网络超时", baseResponse.getCode());
		} else {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		}
	}

	/**
	 * 提交可获取签约交易信息
	 * 
	 * @param model
	 * @return
	 * @throws NormalException
	 */
	public static boolean commitTrade(CreditCard model, int amount, String orderId, String code, String invoiceNo, String verifyCodeIndex,
			boolean isSign) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);

		params.put("cardNo", model.getCardNo());
		params.put("cardId", model.getCardId());
		params.put("verifyCodeIndex", verifyCodeIndex);
		params.put("verifyCode", code);
		params.put("invioceNo", invoiceNo);

		params.put("amount", amount);
		String command = null;
		// isSign selects signAndPay, otherwise pay; the parameter map is identical for both
		// commands.
		if (isSign) {// 签约支付
			command = "appgw.service.bocom.signAndPay";
		} else {
			command = "appgw.service.bocom.pay";
		}
		BaseResponse baseResponse = post(params, command);
		if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
			return true;
		} else if (ProtocolUtil.HTTP_TIME_OUT.equals(baseResponse.getCode())) {
			throw new NormalException("网络超时", baseResponse.getCode());
		} else {
			throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
		}
	}

	/**
	 * 交易查询，支持支付、直接支付、签约并支付（交易状态可能会成功或失败）
	 * 
	 * @param orderId
	 * @return
	 * @throws NormalException
	 */
	public static boolean tradeQuery(String orderId) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);

		LogUtils.d("--->", "交易查询调起");

		BaseResponse resp = post(params, "appgw.service.bocom.queryTransaction");
		// An OK code alone is not success: the status in data must equal success. For example,
		// HTTP_OK with status failed throws the tip text together with the HTTP_OK code, so
		// callers cannot judge a trade by the code alone.
		if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
			Map<String, Object> data = resp.getData();
			if (data != null && data.size() > 0) {
				if (!"success".equals(data.get("status"))) {// 交易返回失败
					Object tip = data.get("tip");
					// tip is passed through StringUtil.nullToEmpty because the key may be missing
					// from data.
					throw new NormalException(StringUtil.nullToEmpty(tip), resp.getCode());
				} else {
					return true;
				}
			} else {// 数据异常
				// Null or empty data on an OK response is treated as a failed query.
				throw new NormalException("交易查询异常", resp.getCode());
			}
		} else if (ProtocolUtil.HTTP_TIME_OUT.equals(resp.getCode())) {
			throw new NormalException("网络超时", resp.getCode());
		} else {
			throw new NormalException(resp.getMsg(), resp.getCode());
		}
	}

	/**
	 * 交易取消
	 * 
	 * @param orderId
	 * @return
	 * @throws NormalException
	 */
	public static boolean tradeCancel(String orderId) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		LogUtils.d("--->", "交易取消调起");

		BaseResponse resp = post(params, "appgw.service.bocom.cancelTransaction");
		if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
			return true;
		} else if (ProtocolUtil.HTTP_TIME_OUT.equals(resp.getCode())) {
			throw new NormalException("网络超时", resp.getCode());
		} else {
			throw new NormalException(resp.getMsg(), resp.getCode());
		}
	}

	/**
	 * 移除信用卡
	 * 
	 * @param cardId
	 * @return
	 * @throws NormalException
	 */
	public static String delCreditCard(String cardId) throws NormalException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cardId", cardId);
		BaseResponse resp = post(params, "appgw.service.bocom.cancelSign");
		if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
			// Echoes back the cardId that was passed in; the response data is not read.
			return cardId;
		} else if (ProtocolUtil.HTTP_TIME_OUT.equals(resp.getCode())) {
			throw new NormalException("网络超时", resp.getCode());
		} else {
			throw new NormalException(resp.getMsg(), resp.getCode());
		}
	}

}
