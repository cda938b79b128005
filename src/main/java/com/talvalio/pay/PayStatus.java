/*
 * Holds string status codes for the WeChat query service, client-side results, the UNION_PAY_
 * group and H5 orders. It also provides getDesc, which turns a WeChat query state or one of the
 * three WX_ error codes into a Chinese description. Values in different groups overlap:
 * WX_NETWORK_ERROR and CLIENT_NETWORK_ERROR are both "6002".
 */
package com.talvalio.pay;

/** 支付状态码  */
public class PayStatus {
	/** 微信服务查询状态码: 支付失败(其他原因，如银行返回失败) */
	public static final String WX_PAYERROR = "PAYERROR";
	/** 用户中途取消时返回的错误码 */
	public static final String WX_USER_CANCELED = "-2";
	/** 网络连接错误 */
	public static final String WX_NETWORK_ERROR = "6002";
	/** 微信支付其他错误 */
	public static final String WX_SYS_ERROR = "6003";
	/** 微信服务查询状态码: 待支付 */
	public static final String WX_NOTPAY = "NOTPAY";
	/**  微信服务查询状态码: 转入退款 */
	public static final String WX_REFUND = "REFUND";
	/** 微信服务查询状态码: 已关闭 */
	public static final String WX_CLOSED = "CLOSED";
	/** 微信服务查询状态码: 已撤销（刷卡支付） */
	public static final String WX_REVOKED = "REVOKED";
	/** 微信服务查询状态码: 支付成功 */
	public static final String WX_SUCCESS = "SUCCESS";
	/** 微信服务查询状态码: 用户支付中 */
	public static final String WX_USERPAYING = "USERPAYING";

	/** 客户端状态吗: 订单支付成功 */
	public static final String CLIENT_SUCCESS = "9000";
	/** 客户端状态吗: 订单支付失败 */
	public static final String CLIENT_FAIL = "4000";
	/** 客户端状态码: 用户中途取消 */
	public static final String CLIENT_CANCEL = "6001";
	/** 客户端状态码: 网络连接错误 */
	public static final String CLIENT_NETWORK_ERROR = "6002";
	/** 客户端状态码: 正在处理中 */
	public static final String CLIENT_HANDLING = "8000";

	/** 客户端状态吗: 订单支付成功 */
	public static final String UNION_PAY_SUCCESS = "success";
	/** 客户端状态吗: 订单支付失败 */
	public static final String UNION_PAY_FAIL = "fail";
	/** 客户端状态码: 用户中途取消 */
	public static final String UNION_PAY_CANCEL = "cancel";
	/** 01:表示是测试环境的订单信息 */
	public static final String UNION_PAY_TEST = "01";
	/** 00:表示是标准的生产环境的订单信息 */
	public static final String UNION_PAY_STANDARD = "00";

	/**
	 * Compares case-insensitively in a fixed order and returns "" for anything unmatched,
	 * including null, since equalsIgnoreCase(null) is false. For example, "success" matches
	 * WX_SUCCESS, and "6003", which QueryWeiXinOrderStatusTask reports for failed queries, yields
	 * "其他错误". Client codes such as "9000" have no entry and return "".
	 */
	public static String getDesc(String paymode) {
		if (PayStatus.WX_SUCCESS.equalsIgnoreCase(paymode)) {
			return  "订单支付成功";
		} else if (PayStatus.WX_USERPAYING.equalsIgnoreCase(paymode)) {
			return "用户支付中";
		} else if (PayStatus.WX_NOTPAY.equalsIgnoreCase(paymode)) {
			return "待支付";
		} else if (PayStatus.WX_REFUND.equalsIgnoreCase(paymode)) {
			return "转入退款";
		} else if (PayStatus.WX_CLOSED.equalsIgnoreCase(paymode)) {
			return "已关闭";
		} else if (PayStatus.WX_REVOKED.equalsIgnoreCase(paymode)) {
			return "已撤销（刷卡支付）";
		} else if (PayStatus.WX_PAYERROR.equalsIgnoreCase(paymode)) {
			return "支付失败(其他原因，如银行返回失败)";
		} else if (PayStatus.WX_USER_CANCELED.equalsIgnoreCase(paymode)) {
			return "用户中途取消";
		} else if (PayStatus.WX_NETWORK_ERROR.equalsIgnoreCase(paymode)) {
			return "网络连接错误";
		} else if (PayStatus.WX_SYS_ERROR.equalsIgnoreCase(paymode)) {
			return "其他错误";
		} else {
			return "";
		}
	}

	/**
	 * H5支付状态
	 */
	public static class H5PayOrderResult {
		/**
		 * 支付成功
		 */
		public static final String PAY_SUCCESS = "1";
		/**
		 * 支付失败
		 */
		public static final String PAY_FAIL = "2";

		// 网络错误
		public static final String NET_ERR = "3";
		// 支付派发失败 token超时
		public static final String TOKEN_TIMEOUT = "4";
		// 支付渠道不支持
		public static final String NO_SUPPORT = "5";

	}
}
