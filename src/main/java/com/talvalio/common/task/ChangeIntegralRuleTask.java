/*
 * Sends a semicolon-joined list of points rule codes to the server in the background and, by
 * default, toasts the message parsed from the response. Both public constructors pass a null
 * listener to BaseAsynTask.
 */
package com.talvalio.common.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.base.BaseAsynTask;
import com.talvalio.http.network.IntegralNetManager;

import java.util.List;

public class ChangeIntegralRuleTask extends BaseAsynTask<String> {
	private String pointsCodes = "";
	private boolean isNeedShowMsgToast = true;

	private ChangeIntegralRuleTask(LoadListener<String> listener) {
		super(listener);
	}

	@Deprecated
	public ChangeIntegralRuleTask(String pointsCodes){
		super(null);
		this.pointsCodes = pointsCodes;
	}

	public ChangeIntegralRuleTask(List<String> integralRuleCodes){
		super(null);
		pointsCodes = constituteIntegralCodes(integralRuleCodes);
	}

	public ChangeIntegralRuleTask setNeedShowMsgToast(boolean isNeedShowMsgToast) {
		this.isNeedShowMsgToast = isNeedShowMsgToast;
		return ChangeIntegralRuleTask.this;
	}

	@Override
	protected String doInBackground(Void... params) {
		// An empty code string skips the request and returns "", which onPostExecute never toasts.
		return !TextUtils.isEmpty(pointsCodes) ? IntegralNetManager.parseBaseResponseForChangeIntegralRule(IntegralNetManager.changeIntegralRule(pointsCodes)) : "";
	}

	@Override
	protected void onPostExecute(@NonNull String msg) {
		super.onPostExecute(msg);
		if (isNeedShowMsgToast && !TextUtils.isEmpty(msg)) {
			ToastUtil.toastFree(msg);
		}
	}

	/**
	 * Joins codes with ";" and drops the trailing separator; for example ["a","b"] becomes "a;b;"
	 * then "a;b", and null or empty gives "".
	 */
	private static String constituteIntegralCodes(@Nullable List<String> integralRuleCodes) {
		if (integralRuleCodes == null || integralRuleCodes.size() < 1) {
			return "";
		}
		StringBuilder joinStr= new StringBuilder();
		for (String str: integralRuleCodes) {
			// A null element appends "null;" because string concatenation is used.
			joinStr.append(str + ";");
		}
		String result = new String(joinStr);
		if (!TextUtils.isEmpty(result) && result.substring(result.length() - 1).equals(";")) {
			return result.substring(0, result.length() - 1);
		}
		return result;
	}
}
