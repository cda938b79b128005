/*
 * Activates the device or refreshes the user token in the background, then reconciles login state
 * on the UI thread. An unactivated device is activated; otherwise progress 50 is published so the
 * stored token is cached on the UI thread before the token update. onPostExecute sends an
 * invalid-token failure to LoginActivity, otherwise re-applies the token and refreshes login or
 * syncs WebView cookies, then reports whether any token is present.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.AdDeviceInfoManager;
import com.talvalio.common.manager.OpenUDIDManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.LoginActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.lang.ref.WeakReference;
import com.talvalio.util.protocol.ProtocolUtil;

public class  ActivateOrTokenUpdateTask extends
		AsyncTask<String, Integer, Object> {
	/**
	 * Static and shared by all instances: set true in onPreExecute and false at the end of
	 * onPostExecute; the early returns there leave it unchanged.
	 */
	public static boolean isRunning = true;
	private boolean isActivateOnly = false;//只是激活，并不更新Token
	
	/**
	 * Weak so the task does not keep an Activity alive; it stays null when no context or a
	 * finishing Activity was given, which later skips the login redirect and cookie sync.
	 */
	private WeakReference<Context> mContextWeakReference = null;

	public ActivateOrTokenUpdateTask(Context context) {
		if(context != null){
			if(context instanceof Activity && ((Activity) context).isFinishing()){
				assumeSuccess("页面被回收");
				return ;
			}
			mContextWeakReference = new WeakReference<Context>(context);
		}
	}

	/**
	 * When true, an activated device skips the token update and the result is true; an unactivated
	 * device is still activated.
	 */
	public ActivateOrTokenUpdateTask setActivateOnly(boolean isActivateOnly){
		this.isActivateOnly = isActivateOnly;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRunning = true;
	}

	@Override
	protected Object doInBackground(String... params) {
		Object resultObj = null;
		try {
			// 设备未激活
			if (!UserManager.isActivated()) {
				OpenUDIDManager.sync(MainApplication.getContext());
				resultObj = AppNetManager.activate(OpenUDIDManager.getOpenUDID(),UserManager.getUser().getDeviceId());
			} else { //设备已经激活
				if(!isActivateOnly){
					// 50 is only a signal for onProgressUpdate, which caches the token on the UI
					// thread before the update runs.
					publishProgress(50);
					resultObj = UserNetManager.updateToken();
				}else{
					resultObj = true;
				}
			}
		} catch (Exception e) {
			// Returned instead of thrown so onPostExecute can branch on the exception type.
			resultObj = e;
		}
		return resultObj;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(values != null && values.length > 0 && values[0] == 50){
			//更新Token前先把本地Token设置到缓存中
			UserManager.setToken((UserManager.getToken()), UserManager.getLevel());
			if(resultCallBack != null){
				resultCallBack.onCacheTokenSet();
			}
		}
	}

	@Override
	protected void onPostExecute(Object resultMap) {
		super.onPostExecute(resultMap);

		//updata Ad Device Info
		AdDeviceInfoManager.uploadAdDeviceInfo();
		
		String msg = "";
		if (resultMap instanceof Exception) {
			Exception e = ((Exception) resultMap);
			msg = e.getMessage();
			//错误码4001，跳转到登录界面
			if( e instanceof NormalException && ProtocolUtil.INVALID_TOKEN.equals(((NormalException)e).getErrCode())){
				ToastUtil.toastFree(msg);
				
				if(mContextWeakReference != null){
					Context context = mContextWeakReference.get();
					if(context != null){
						
						//页面已关闭或仍需显示隐私政策时不跳转登录
						boolean isNeedAgreeShared = SPManager.get("displayPrivacyPolicy", true);
						if((context instanceof Activity && ((Activity) context).isFinishing()) || isNeedAgreeShared){
							assumeSuccess("页面被回收");
							return ;
						}
						Intent intent = new Intent(context,LoginActivity.class);
						intent.putExtra("nextAcitivtyName", MainActivity.class.getName());
						context.startActivity(intent);
						if (context instanceof Activity) {
							((Activity)context).finish();
						}
						return ;
					}
				}
			}
			//更新失败的时候也应该给一个Token
			UserManager.setToken((UserManager.getToken()), UserManager.getLevel());
		}
		if(UserManager.isLogined()){
			UserManager.onLogin(false);
		}else{
			//未登录时同步Cookies
			if(mContextWeakReference != null && mContextWeakReference.get() != null){
				BaseWebViewManager.synLoginCookies(mContextWeakReference.get());
			}
		}
		
		if(resultCallBack != null){
			// Success means a non-empty token afterwards, not that the request succeeded; msg is
			// the exception message or empty.
			resultCallBack.callBack(!TextUtils.isEmpty(UserManager.getToken()),msg);
		}
		
		isRunning = false;
	}

	/**
	 * 激活或Token更新结果回调
	 */
	public abstract static class OnActivateOrTokenUpdateCallBack {
		public void onCacheTokenSet() {
		}//Token设置到缓存中

		public abstract void callBack(boolean isSuccess, String msg);
	}
	
	private OnActivateOrTokenUpdateCallBack resultCallBack;
	public ActivateOrTokenUpdateTask setOnResultCallBack(OnActivateOrTokenUpdateCallBack resultCallBack) {
		this.resultCallBack = resultCallBack;
		return this;
	}
	
	/**
	 * 按成功处理
	 * @param msg
	 */
	private void assumeSuccess(String msg) {
		//与 onProgressUpdate 保持一致
		UserManager.setToken((UserManager.getToken()), UserManager.getLevel());
		if(UserManager.isLogined()){
			UserManager.onLogin(false);
		}
		if(resultCallBack != null){
			resultCallBack.callBack(!TextUtils.isEmpty(UserManager.getToken()),msg);
		}
		
	}
}
