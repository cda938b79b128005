/*
 * Gathers the app's payment entry points: each static pay method hands an order to one channel,
 * which is the Alipay SDK's PayTask, the WeChat open SDK, card-selection activities, a wallet
 * manager, a background free-pay request, or the payment module's PayActivity. Results come back
 * by different routes: a Handler message for Alipay, activity results for the card screens, and
 * OnPayFinishCallback for the free, wallet and PayActivity payments. PayType maps configured
 * numeric codes to channels and display names, and the nested callback interfaces carry outcomes
 * back to callers.
 */
package com.talvalio.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.paymodule.interfaces.PayListener;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.view.PayActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.PayTypeConfig;
import com.talvalio.common.manager.CreditCardPayManager;
import com.talvalio.http.network.CxyPayNetManager;
import com.talvalio.ui.activity.creditcardpay.AddCreditCardActivity;
import com.talvalio.ui.activity.creditcardpay.SignedCreditCardListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付管理类
 *
 */
public class PayManager {
	protected static final String TAG = "PayManager";

	public static final String CMD_PAY_PLUGIN = "cmd_pay_plugin";

	/**
	 * Message.what tag that payByAlipay puts on the result it posts, so the receiving Handler can
	 * tell that message apart from others.
	 */
	public static final int ALIPAY_RQF_PAY = 121;
	public static final int ALIPAY_RQF_LOGIN = 122;


	/**
	 * 支付类型
	 */
	public enum PayType {
		/**
		 * Codes come from PayTypeConfig and labels from string resources when the enum class first
		 * loads, so string lookup through MainApplication must already work the first time PayType
		 * is used.
		 */
		UNION(Integer.valueOf(PayTypeConfig.getUnion()), MainApplication.getStringById(R.string.union)),
		ALIPAY(Integer.valueOf(PayTypeConfig.getAlipay()), MainApplication.getStringById(R.string.alipay)),
		WXPAY(Integer.valueOf(PayTypeConfig.getWxpay()), MainApplication.getStringById(R.string.wxpay)),
		BCMPAY(Integer.valueOf(PayTypeConfig.getBocomPay()), MainApplication.getStringById(R.string.bcmpay)),
		FREEPAY(Integer.valueOf(PayTypeConfig.getFreePay()), MainApplication.getStringById(R.string.freepay)),
		SWITFPASS_ALI(Integer.valueOf(PayTypeConfig.getSwitfpassAliPay()), MainApplication.getStringById(R.string.switfpass_ali)),
		WALLETPAY(Integer.valueOf(PayTypeConfig.getWalletPay()), MainApplication.getStringById(R.string.walletpay)),
		/**
		 * Fallback for codes that match no channel; its empty label is what toString shows.
		 */
		DEFAULT(-1, "");
		private int code;
		private String desc;

		PayType(int code, String desc) {
			this.code = code;
			this.desc = desc;
		}

		public int code() {
			return code;
		}

		public String codeStr() {
			return String.valueOf(code);
		}

		/**
		 * Compares against each constant in a fixed order and returns the first match, so if two
		 * configured codes were equal, the earlier one in this chain wins; a value that matches
		 * none yields DEFAULT.
		 */
		public static PayType parse(int i) {
			PayType type = DEFAULT;
			if (UNION.code() == i) {
				type = UNION;
			} else if (ALIPAY.code() == i) {
				type = ALIPAY;
			} else if (WXPAY.code() == i) {
				type = WXPAY;
			} else if (BCMPAY.code() == i) {
				type = BCMPAY;
			} else if (FREEPAY.code() == i) {
				type = FREEPAY;
			} else if (WALLETPAY.code() == i) {
				type = WALLETPAY;
			} else if (SWITFPASS_ALI.code() == i) {
				type = SWITFPASS_ALI;
			}
			return type;
		}

		/**
		 * Hands DEFAULT's code, -1, to CastUtil as the fallback value, then matches the number
		 * through parse(int).
		 */
		public static PayType parse(String str) {
			return parse(CastUtil.cast(str, PayType.DEFAULT.code));
		}

		/**
		 * Returns the display label rather than the constant name, so DEFAULT prints as an empty
		 * string.
		 */
		@Override
		public String toString() {
			return desc;
		}
	}

	/**
	 * 支付发起渠道
	 */
	public enum PayFrom {
		H5,
		VIOLATION_ORDER,
	}


	/**
	 * The PayTask call runs on the caller's thread and waits for its result string; posting that
	 * string in a message tagged ALIPAY_RQF_PAY passes the handling to the Handler's own thread.
	 */
	public static void payByAlipay(final Activity activity, String orderInfo, Handler handler) {

		PayTask alipay = new PayTask(activity);

		String version = alipay.getVersion();
		LogUtils.d(TAG, "alipay version:" + version);
		String result = alipay.pay(orderInfo, false);
		Message msg = new Message();
		msg.what = ALIPAY_RQF_PAY;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * A null or empty card list opens the add-card screen with request code 117. Otherwise the
	 * signed-card list opens with 119; H5PayUtil.onActivityResult takes the result of either.
	 */
	public static void payByBcmPay(Activity activity, List<Map<String, Object>> mapList, int payAmount, String orderId) {
		// 再次组装成creditcard数据
		List<Object> creditCardList = new ArrayList<Object>();
		// A null list leaves creditCardList empty, which sends the user to the add-card screen
		// below.
		if (mapList != null) {
			for (Map<String, Object> map : mapList) {
				Object creditCard = CreditCardPayManager.parseSrvCreditCard(map);
				creditCardList.add(creditCard);
			}
		}
		// 如果交通银行卡数量等于0，直接使用新卡支付界面
		if (creditCardList.size() == 0) {
			Intent intent = new Intent(activity, AddCreditCardActivity.class);
			intent.putExtra(Constants.IntentKey.AMOUNT, payAmount);
			intent.putExtra("orderId", orderId);
			activity.startActivityForResult(intent, 117);
		} else {
			Intent intent = new Intent(activity, SignedCreditCardListActivity.class);
			intent.putExtra(Constants.IntentKey.AMOUNT, payAmount);
			intent.putExtra("orderId", orderId);
			// The cast lets the ArrayList of parsed cards go into the Intent as a single
			// Serializable extra.
			intent.putExtra("creditCardList", (Serializable) creditCardList);
			activity.startActivityForResult(intent, 119);
		}
	}

	/**
	 * A new WalletPayManager is created for each call, and the callback is passed through
	 * unchanged.
	 */
	public static void payByWallet(Context context, String key, String state, Map<String, Object> wallet_data, OnPayFinishCallback onPayFinishCallback) {
		new WalletPayManager().showWalletPay(context, key, state, wallet_data, onPayFinishCallback);
	}

	/**
	 * Argument order matters: FreePayAsyncTask reads the key, state and callback from positions 0,
	 * 1 and 2.
	 */
	public static void payFree(String key, String state, OnPayFinishCallback onPayFinishCallback) {
		new FreePayAsyncTask().execute(key, state, onPayFinishCallback);
	}

	/**
	 * Only SWITFPASS_ALI starts a payment. Any other type fails at once, through the callback if
	 * one is given, and otherwise only with a log entry.
	 */
	public static void payBySwitfpass(Activity activity, final String payKey, PayType payType, final OnPayFinishCallback onPayFinishCallback) {
		if (payType == PayType.SWITFPASS_ALI) {
			PayInfo payInfo = new PayInfo();
			// Requests the payment module's WFT channel with its ZFB_WAP type, keyed by payKey.
			payInfo.payType = new com.drarinor.paymodule.model.PayType(com.drarinor.paymodule.model.PayType.PayChannel.WFT, com.drarinor.paymodule.model.PayType.Type.ZFB_WAP);
			payInfo.payKey = payKey;
			PayActivity.pay(activity, payInfo, new PayListener() {
				@Override
				public void callback(boolean isPaySuccess, String msg) {
					// Maps PayActivity's boolean result onto the callback and wraps the failure
					// message in a NormalException.
					if (onPayFinishCallback != null) {
						if (isPaySuccess) {
							onPayFinishCallback.onPaySuccess();
						} else {
							onPayFinishCallback.onPayFailed(new NormalException(msg));
						}
					}
				}
			});
		} else {
			if (onPayFinishCallback != null) {
				onPayFinishCallback.onPayFailed(new NormalException("错误的支付方式，只有威富通支付宝、威富通微信这两种方式才可以调起支付"));
			} else {
				LogUtils.e(TAG, "错误的支付方式，只有威富通支付宝、威富通微信这两种方式才可以调起支付");
			}
		}
	}

	/**
	 * Takes the text between the first <respCode> and </respCode>; the +10 skips the ten
	 * characters of the opening tag. For "<r><respCode>00</respCode></r>", begin is 3 and end is
	 * 15, giving substring(13, 15) = "00". Both tags must be present.
	 */
	public static String getAliPayRespCode(String respPayApi) {
		String result = "";
		int begin = respPayApi.indexOf("<respCode>");
		int end = respPayApi.indexOf("</respCode>");
		result = respPayApi.substring(begin + 10, end); // 解析出结果
		return result;
	}

	/*
			 * 微信支付
			 */
	public static void sendWxPayReq(Activity activity, Map<String, String> wxResMap) throws NormalException{
		String appId = "YOUR_WX_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		// Throws before any request is built when the WeChat app is not installed, so callers must
		// catch NormalException to report that case.
		if (!api.isWXAppInstalled()) {
			throw new NormalException("您还没打开微信或是没安装");
		} else {
			PayReq req = new PayReq();
			req.appId = appId;
			// Fields are copied from the server map by its lowercase keys; a missing key leaves
			// that request field null.
			req.partnerId = wxResMap.get("partnerid");
			req.prepayId = wxResMap.get("prepayid");
			req.packageValue = wxResMap.get("package");
			req.nonceStr = wxResMap.get("noncestr");
			req.timeStamp = wxResMap.get("timestamp");
			req.sign = wxResMap.get("sign");
			api.sendReq(req);
			LogUtils.d("--->", "已发起微信支付");
		}
	}

	/**
	 * Package-private, so only code in this package can implement it; the wallet, free-pay and
	 * PayActivity routes report through it.
	 */
	interface OnPayFinishCallback {
		void onPaySuccess();

		void onPayFailed(Exception e);
	}

	/**
	 * Expects execute(key, state, callback). Its result is either freePay's return value, read as
	 * a boolean, or the NormalException it threw, and onPostExecute turns that result into a
	 * callback on the main thread.
	 */
	public static class FreePayAsyncTask extends AsyncTask<Object, Void, Object> {
		OnPayFinishCallback onPayFinishCallback;

		@Override
		protected Object doInBackground(Object... objects) {
			// The callback is stored here in the background step and read later in onPostExecute;
			// AsyncTask runs the two steps in that order, so the field is set before it is read.
			onPayFinishCallback = (OnPayFinishCallback) objects[2];
			Object resultObject = null;
			try {
				return CxyPayNetManager.freePay((String) objects[0], (String) objects[1]);
			} catch (NormalException e) {
				resultObject = e;
				LogUtils.e("", e);
			}

			return resultObject;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// A caught exception is passed on as the failure. Any other result is unboxed as a
			// boolean, and false becomes a generic failure.
			if (o instanceof NormalException) {
				if (onPayFinishCallback != null) {
					onPayFinishCallback.onPayFailed((NormalException) o);
				}
			} else {
				boolean isPaySuccess = (boolean) o;
				if (isPaySuccess) {
					if (onPayFinishCallback != null) {
						onPayFinishCallback.onPaySuccess();
					}
				} else {
					if (onPayFinishCallback != null) {
						onPayFinishCallback.onPayFailed(new NormalException("支付失败"));
					}
				}
			}

		}
	}

	/**
	 * Receives the status code and message that QueryWeiXinOrderStatusTask derives from its query,
	 * using codes such as those in PayStatus.
	 */
	public static interface WXPayQeuryFinishCallBack {

		/**
		 * 查询完毕回调
		 *
		 * @param payStatus 支付状态码
		 * @param msg       消息，如果有错，则是错误消息
		 */
		void onPayFinish(String payStatus, String msg);
	}
}
