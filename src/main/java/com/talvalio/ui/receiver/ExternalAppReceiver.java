package com.talvalio.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.ui.activity.ExternalPayActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;

/**
 * CXYAppExternalTrigger of Android<br>
 * interface of android broadcast
 * <p>
 * 完成以下操作:<br>
 * 1.跳转到登陆界面<br>
 * 2.跳转到订单列表界面<br>
 * 3.传入支付订单执行支付<br>
 */

public class ExternalAppReceiver extends BroadcastReceiver{

	/**
	 * activity action of android external trigger<p>
	 * 启动登陆界面.
	 * <p>conllect values</p>
	 * <ul>
	 *    <li><pre>boolean isNeedToHandleAfterUserChanged</pre>是否需要处理外部调用</li>
	 * </ul>
	 */
	public static final String ACTION_LOGIN = "com.drarinor.action_login";
	
	/**
	 * activity action of android external trigger<p>
	 * 跳转至订单列表界面.
	 */
	public static final String ACTION_GO_TO_ORDER_LIST = "com.drarinor.action_go_to_order_list";
	
	/**
	 * activity action of android external trigger<p>
	 * 跳转至某个订单的详情界面.
	 */
	public static final String ACTION_GO_TO_ORDER_DETAIL = "com.drarinor.action_go_to_order_detail";
	
	/**
	 * activity action of android app external trigger<p>
	 * 支付订单.
	 * <p>conllect values</p>
	 * <ul>
	 *    <li><pre>String payOrderJson</pre>成单json</li>
	 * </ul>
	 */
	public static final String ACTION_GO_TO_PAY = "com.drarinor.action_go_to_pay";
	
	/**
	 * send broadcast by custom, just receive the status
	 */
	public static final String ACTION_LOGIN_SUCCESS = "com.drarinor.action_login_success";
	
	/**
	 * send broadcast by custom, just receive the status
	 */
	public static final String ACTION_LOGIN_FAIL = "com.drarinor.action_login_fail";
	
	/**
	 * send broadcast by custom, just receive the status.<p>
	 * 处理支付成功
	 */
	public static final String ACTION_PAY_SUCCESS = "com.drarinor.action_pay_success";
	
	
	@Override
	public void onReceive(Context context, Intent data) {
		if(data == null || TextUtils.isEmpty(data.getAction())){
			return;
		}
		String action = data.getAction();
		if(ACTION_LOGIN.equals(action)){
			boolean isNeedToHandleAfterUserChanged = data.getBooleanExtra("isNeedToHandleAfterUserChanged", false);
			Intent loginIntent = new Intent();
			loginIntent.setClass(context, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginIntent.putExtra("isNeedToHandleAfterUserChanged", isNeedToHandleAfterUserChanged);
			context.startActivity(loginIntent);
		}else if(ACTION_GO_TO_ORDER_LIST.equals(action)){
			JumpManager.toOrderList(context, true, true);
		}else if(ACTION_GO_TO_PAY.equals(action)){
			String payOrderJson = data.getStringExtra("payOrderJson");
			if(TextUtils.isEmpty(payOrderJson)){
				ToastUtil.toastShort(context, MainApplication.getStringById(R.string.system_busy));
				return;
			}
			data.putExtra("payOrderJson", payOrderJson);
			data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			data.setClass(context, ExternalPayActivity.class);
			context.startActivity(data);
		}
	}
	
	/**
	 * pass class to context and start it
	 */
	private void goToSpecifyActivity(Context cxt, Class clazz){
		Intent intent = new Intent();
		intent.setClass(cxt, clazz);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cxt.startActivity(intent);
	}
	
}
