/*
 * Runs the credit card payment confirmation screen. It requests an SMS verification code on open,
 * submits the code the user enters, and tracks the outcome in a ProcessStatus state. Background
 * work goes through executeAsyncTask with a task id: doInBackgroundTask calls
 * CreditCardPayNetManager, and onPostExecuteTask or onPostExecuteTaskError turn the outcome into
 * updateStatus calls that set widgets and cancel timers. The code request returns an invoice
 * number and code index that the commit call needs. A commit timeout starts a 40-second countdown
 * that queries the trade at 10 seconds left and then offers to wait again or cancel.
 */
package com.talvalio.ui.activity.creditcardpay;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CXDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.CreditCardPayManager;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.http.network.CreditCardPayNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CreditCard;
import com.talvalio.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 信用卡还款验证码获取、提交交易
 * 
 */
public class CreditCardVerifyCodeActivity extends BaseActivityAsync {

	/** 交易支付 */
	public static final String ACTION_FOR_PAY = "actionForPay";

	/** 签约支付 */
	public static final String ACTION_FOR_SIGN = "actionForSign";

	/**
	 * Task ids passed to executeAsyncTask; the same ids select the branch in doInBackgroundTask,
	 * onPostExecuteTask and onPostExecuteTaskError.
	 */
	private static final int TASK_GEN_VERIFY_CODE = 10;
	private static final int TASK_COMMIT = 11;
	/** 交易取消 */
	private static final int TASK_TRADE_CANCEL = 12;
	/** 交易状态查询 */
	private static final int TASK_TRADE_QUERY = 13;

	private TextView tvAmmount;
	private TextView tvTip;
	private EditTextCheckable etVerifyCode;
	private EditTextCheckable et;
	private Button btnGetCode;
	private Button btnCommit;
	/**
	 * Card, amount and order id come from the intent in initData, and every network call in
	 * doInBackgroundTask reuses them.
	 */
	private CreditCard card;
	private int amount;
	private String orderId;
	/**
	 * Set from the intent action in initData, so the default true is replaced before any request
	 * is made.
	 */
	private boolean is4Sign = true;
	/**
	 * Empty until a code request returns data; both values are then sent with every commit.
	 */
	private String verifyInvioceNo = "";
	private String verifyCodeIndex = "";
	private Instrumentation inst;
	/**
	 * Set true only when a code request returns a non-empty data map; onClick refuses to commit
	 * while it is false.
	 */
	private boolean isVerifyCodeGened = false;
	/**
	 * Written only at the end of updateStatus; onClick and keyBackEvent read it to decide which
	 * actions are allowed.
	 */
	private ProcessStatus curStatus = ProcessStatus.WAITTING_CODE;
	private Handler handler = new Handler();
    
	/** 获取验证码频率控制 */
	private MyCountDownTask verifyCodeCdt;
	/** 交易时效控制 */
    private MyCountDownTask commitTimeoutCdt;
    /** 一次交易超时后的二次等待 */
	private MyCountDownTask commitReWaitCdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getResources().getString(R.string.activity_credit_card_verify_code);
		setSubActivityBeforeOnResume(this, title);

		setContentView(R.layout.activity_credit_card_verify_code);
		((TextView) findViewById(R.id.tv_title)).setText(title);

		isProgressBarShowable = false;
		isOperableWhenInBackground = false;
		// When initData fails it has already called finish(), so the views are never bound and no
		// code request is sent.
		if (initData()) {
    		findViews();
    		setupViews();
		}
	}

	private boolean initData() {
		Intent it = getIntent();
		// Any action other than ACTION_FOR_SIGN, including a null action, selects the pay flow.
		is4Sign = ACTION_FOR_SIGN.equals(it.getAction());
		if (it.hasExtra("creditCard")) {
			card = (CreditCard) it.getSerializableExtra("creditCard");
			// The -1 default makes a missing amount fail the check below, while an amount of 0
			// passes.
			amount = it.getIntExtra(Constants.IntentKey.AMOUNT, -1);
			if (amount < 0) {
				ToastUtil.toastFree("缺少必须入参：总支付金额");
				finish();
				return false;
			}
			if (it.hasExtra("orderId"))
				orderId = it.getStringExtra("orderId");
			else {
				ToastUtil.toastFree("缺少必须入参：订单号");
				finish();
				return false;
			}
		} else {
			ToastUtil.toastFree("缺少必须入参：信用卡信息");
			finish();
			return false;
		}
		return true;
	}

	/** 通用页面组件初始化 **/
	private void findViews() {
		tvAmmount = (TextView) findViewById(R.id.tv_amount);
		tvTip = (TextView) findViewById(R.id.tv_verify_tip);
		etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
		et = (EditTextCheckable) findViewById(R.id.et);
		btnGetCode = (Button) findViewById(R.id.btn_gen_vertify_code);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	/** 通用页面组件逻辑配置 **/
	private void setupViews() {
		tvAmmount.setText(getString(R.string.credit_card_verify_code_amount, StringUtil.moneyFen2YuanStr(amount)));
		tvTip.setText(getString(R.string.credit_card_verify_code_page_tip, StringUtil.forTelSecureDisp(card.getTel())));
		// The commit button follows the field text: empty text disables it and any text enables
		// it.
		etVerifyCode.setOnTextChangedListener(new EditTextCheckable.OnTextChangedListener() {
			public boolean onTextChange(EditTextCheckable et, String changedText) {
				btnCommit.setEnabled(!TextUtils.isEmpty(changedText));
				return true;
			}
		});
		etVerifyCode.setOnCheckableFocusChangeListener(new EditTextCheckable.OnCheckableFocusChangeListener() {
			public void onFocusChange(EditTextCheckable et, boolean isFocused) {
				// Validity is only checked when the field loses focus with some text in it, so an
				// empty field keeps its current mark.
				if (et.length() > 0 && !isFocused)
					et.setValid(CreditCardPayManager.isVerifyCodeValid(et.getText().toString()));
			}
		});
		// The status is set before the first request so the commit button starts disabled.
		updateStatus(ProcessStatus.WAITTING_CODE);
		genVerifyCode();
	}

	private void genVerifyCode() {
		executeAsyncTask(true, TASK_GEN_VERIFY_CODE);
		showOrUpdateProgressDialogNoTitle("发送验证码，请稍后…", false);
	}

	private void checkReGetVerifyCode() {
		// The 60-second cooldown timer is created on first use and restarted after each request;
		// its onFinish re-enables the button.
		btnGetCode.setEnabled(false);
		if (verifyCodeCdt == null)
			verifyCodeCdt = genCountDownTask(CountDownType.VERIFY_CODE);
		verifyCodeCdt.start();
	}
	
	private enum CountDownType {
		VERIFY_CODE, COMMIT_TIME_OUT, COMMIT_RE_WAIT
	}
    
	private MyCountDownTask genCountDownTask(final CountDownType type) {
		// A code cooldown lasts 60 seconds, and both commit waits last 40 seconds. Each timer
		// ticks once per second.
		int timeInMillis = type == CountDownType.VERIFY_CODE ? 60 * 1000 : 40 * 1000;
		return new MyCountDownTask(this, timeInMillis, 1000L) {
			@Override
			public void onTick(@Nullable WeakReference<Activity> aContextWeakRef, long millisUntilFinished) {
				// The timer reaches the activity through a weak reference and cancels itself once
				// the activity is gone or finishing.
				if (aContextWeakRef != null) {
					CreditCardVerifyCodeActivity hostActivity = (CreditCardVerifyCodeActivity) aContextWeakRef.get();
					if (hostActivity != null && !hostActivity.isFinishing()) {
						long seconds = millisUntilFinished / 1000;
						if (type == CountDownType.VERIFY_CODE)
							hostActivity.btnGetCode.setText(hostActivity.getString(R.string.gen_vertify_code_wait, "" + seconds));
						else {
							hostActivity.btnCommit.setText(hostActivity.getString(R.string.status_pay_time_out, "" + seconds));
							LogUtils.d("--->", "倒计时进行时，剩余：" + seconds);
							// 交易超时倒计时剩余10秒时进行交易查询
							if (type == CountDownType.COMMIT_TIME_OUT && seconds == 10) {
								hostActivity.executeAsyncTask(true, TASK_TRADE_QUERY);
							}
						}
					} else {
						cancel();
					}
				}
			}

			@Override
			public void onFinish(@Nullable WeakReference<Activity> aContextWeakRef) {
				if (aContextWeakRef != null) {
					CreditCardVerifyCodeActivity hostActivity = (CreditCardVerifyCodeActivity) aContextWeakRef.get();
					if (hostActivity != null && !hostActivity.isFinishing()) {
						if (type == CountDownType.VERIFY_CODE) {
							hostActivity.btnGetCode.setText(hostActivity.getString(R.string.gen_vertify_code));
							hostActivity.btnGetCode.setEnabled(true);
						} else {
							// Keeps the button text up to the first "(", which drops the countdown
							// part that onTick appended.
							String txt = hostActivity.btnCommit.getText().toString();
							txt = txt.substring(0, txt.indexOf("("));
							hostActivity.btnCommit.setText(txt);
							// Passing false means choosing to wait in the dialog starts the second
							// 40-second wait.
							showTradeCancelDg(false);
						}
					}
				}
			}
		};
	}

	/**
	 * Each case sets the widgets for the target state and cancels timers that must not keep
	 * running. curStatus is then assigned for every value, including the default.
	 */
	private void updateStatus(ProcessStatus toStatus) {
		switch (toStatus) {
		case WAITTING_CODE:
			btnCommit.setEnabled(false);
			btnCommit.setText(R.string.status_pay);
			break;
		case COMMITING:
			if (verifyCodeCdt != null)
				verifyCodeCdt.cancel();
			etVerifyCode.setEnabled(false);
			btnGetCode.setText(getString(R.string.gen_vertify_code));
			btnGetCode.setEnabled(false);
			showOrUpdateProgressDialogNoTitle(getString(R.string.status_commiting), false);
			btnCommit.setText(R.string.status_commiting);
			btnCommit.setEnabled(false);
			break;
		case COMMIT_SUCCESS:
			dismissProgressDialogIfShowing();
			if (commitTimeoutCdt != null)
				commitTimeoutCdt.cancel();
			if (commitReWaitCdt != null)
				commitReWaitCdt.cancel();
			etVerifyCode.setEnabled(false);
			btnCommit.setEnabled(true);
			btnCommit.setText(R.string.status_pay_success);
			break;
		case RE_WAITTING:
		case COMMIT_TIME_OUT:
			dismissProgressDialogIfShowing();
			etVerifyCode.setEnabled(false);
			btnCommit.setEnabled(false);
			// The "40" matches the 40-second commit countdowns, so the button shows the full time
			// before the first tick.
			btnCommit.setText(getString(R.string.status_pay_time_out, "40"));
			break;
		case COMMIT_FAILED:
			dismissProgressDialogIfShowing();
			if (commitTimeoutCdt != null)
				commitTimeoutCdt.cancel();
			if (commitReWaitCdt != null)
				commitReWaitCdt.cancel();
			etVerifyCode.setEnabled(true);
			btnGetCode.setEnabled(true);
			btnCommit.setEnabled(true);
			btnCommit.setText(R.string.status_re_pay);
			break;
		case TRADE_CANCELING:
			if (commitTimeoutCdt != null)
				commitTimeoutCdt.cancel();
			if (commitReWaitCdt != null)
				commitReWaitCdt.cancel();
			etVerifyCode.setEnabled(false);
			btnCommit.setEnabled(false);
			btnCommit.setText(R.string.status_trade_cancel);
			break;

		default:
			break;
		}
		curStatus = toStatus;
	}

	public void onClick(View v) {
		// Moving focus to the other field takes it off the code field, so that field's focus
		// listener can run its check.
		et.requestFocus();
		if (CommonUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.btn_gen_vertify_code:
			genVerifyCode();
			break;
		case R.id.btn_commit:
			// A commit is accepted only while waiting for a code or after a failure. Taps during
			// committing, timeout, success or cancelling are ignored.
			if (curStatus != ProcessStatus.WAITTING_CODE && curStatus != ProcessStatus.COMMIT_FAILED)
				return;
			AppUtils.switchSoftInputShowHide(this);
			String verifyCode = etVerifyCode.getText().toString().trim();
			etVerifyCode.setValid(CreditCardPayManager.isVerifyCodeValid(verifyCode));
			etVerifyCode.updateIconStatus();
			if (!etVerifyCode.isValid()) {
				ToastUtil.toastFree(R.string.credit_card_verify_code_tip);
				return;
			}
			// A code that passes the format check is still refused without a successful request,
			// because commit needs the invoice number and code index.
			if (!isVerifyCodeGened) {
				ToastUtil.toastFree(R.string.credit_card_verify_code_reget_tip);
				return;
			}
			updateStatus(ProcessStatus.COMMITING);
			executeAsyncTask(true, TASK_COMMIT, verifyCode);
			break;
		case R.id.ll_toolbar_left:
			if (inst == null)
				inst = new Instrumentation();
			// Toolbar back is turned into a simulated back key press instead of finishing
			// directly.
			AppUtils.sendAKeyEvent(inst, KeyEvent.KEYCODE_BACK);
		}
	}

	private void onCommitSuccess() {
		updateStatus(ProcessStatus.COMMIT_SUCCESS);
		// The 2-second delay leaves the success text visible before the screen finishes with
		// result code 1008.
		handler.postDelayed(new Runnable() {
			public void run() {
				setResult(1008);
				finish();
			}
		}, 2000);
	}

	private void onCommitFailed(String msg) {
		ToastUtil.toastFree(msg);
		updateStatus(ProcessStatus.COMMIT_FAILED);
	}
    
	private void showTradeCancelDg(final boolean isUSerAction) {
		CXDialog dg = new CXDialog.CXDialogBuilder(this).setMsg(R.string.trade_time_out_finish_msg)
				.setBtnConfirmText(R.string.re_wait).setBtnCancelText(R.string.trade_cancel)
				.setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
					public void onClickConfirm(View v) {
						// When the dialog was opened by the back key, choosing to wait only closes
						// it and the running countdown continues.
						if (!isUSerAction) {
							updateStatus(ProcessStatus.RE_WAITTING);
							if (commitReWaitCdt == null)
								commitReWaitCdt = genCountDownTask(CountDownType.COMMIT_RE_WAIT);
							commitReWaitCdt.start();
						}
					}

					public void onClickCancel(View v) {
						updateStatus(ProcessStatus.TRADE_CANCELING);
						// The cancel request is sent and the screen finishes 2 seconds later with
						// result code 1010, whatever the cancel request returns.
						executeAsyncTask(true, TASK_TRADE_CANCEL);
						setResult(1010);
						handler.postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 2000);
					}
				}).build();
		dg.setCancelable(false);
		dg.setCanceledOnTouchOutside(false);
		dg.show();
	}

	@Override
	public boolean keyBackEvent(KeyEvent event) {
		// Back is always consumed. During a timeout it opens the cancel dialog. During committing,
		// success or cancelling it does nothing.
		if (curStatus == ProcessStatus.COMMIT_TIME_OUT || curStatus == ProcessStatus.RE_WAITTING)
			showTradeCancelDg(true);
		else if (curStatus == ProcessStatus.WAITTING_CODE || curStatus == ProcessStatus.COMMIT_FAILED) {
			setResult(1009);
			finish();
		}
		return true;
	}

	@Override
	protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
		Object result;
		switch (taskId) {
		case TASK_GEN_VERIFY_CODE:
			if (is4Sign)
				result = CreditCardPayNetManager.getVertifyCode4SignPay(card, amount, orderId);
			else
				result = CreditCardPayNetManager.getVertifyCode4Pay(card, amount, orderId);
			break;
		case TASK_COMMIT:
			// params[0] is the trimmed verification code that onClick passed to executeAsyncTask.
			result = CreditCardPayNetManager.commitTrade(card, amount, orderId, (String) params[0], verifyInvioceNo, verifyCodeIndex, is4Sign);
			break;
		case TASK_TRADE_CANCEL:
			result = CreditCardPayNetManager.tradeCancel(orderId);
			break;
		case TASK_TRADE_QUERY:
			result = CreditCardPayNetManager.tradeQuery(orderId);
			break;
		default:
			result = super.doInBackgroundTask(taskId, params);
			break;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecuteTask(int taskId, Object[] params, Object result) throws NormalException {
		switch (taskId) {
		case TASK_GEN_VERIFY_CODE:
			dismissProgressDialogIfShowing();
			// The cooldown starts even when the response carries no data, so the user must wait
			// before asking again.
			checkReGetVerifyCode();
			BaseResponse baseResp = (BaseResponse) result;
			Map<String, Object> resultMap = baseResp.getData();
			// A null or empty data map counts as no code sent, which blocks commit until a later
			// request succeeds.
			if (resultMap != null && resultMap.size() > 0) {
				ToastUtil.toastFree(R.string.verify_code_send_success);
				this.verifyInvioceNo = StringUtil.nullToEmpty(resultMap.get("invioceNo"));
				this.verifyCodeIndex = StringUtil.nullToEmpty(resultMap.get("verifyCodeIndex"));
				isVerifyCodeGened = true;
				// In the signing flow the response supplies the card id, which is stored on the
				// card used by later calls.
				if (is4Sign)
					card.setCardId(StringUtil.nullToEmpty(resultMap.get("cardId")));
			} else
				isVerifyCodeGened = false;
			break;
		case TASK_COMMIT:
		// Commit and query both return a Boolean; only a true value changes anything here.
		case TASK_TRADE_QUERY:
			if ((Boolean) result)
				onCommitSuccess();
			break;
		default:
			super.onPostExecuteTask(taskId, params, result);
			break;
		}
	}

	@Override
	protected void onPostExecuteTaskError(int taskId, Object[] params, Exception e) {
		boolean isNE = e instanceof NormalException;
		// An invalid token ends the screen for every task id: the state becomes failed, result
		// code 1011 is set, and finish runs after 1 second unless the activity is already
		// finishing.
		if (isNE && ProtocolUtil.INVALID_TOKEN.equals(((NormalException) e).getErrCode())) {
			updateStatus(ProcessStatus.COMMIT_FAILED);
			ToastUtil.toastFree(e.getMessage());
			setResult(1011);
			if (!isFinishing()) {
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing())
							finish();
					}
				}, 1000);
			}
			return;
		}
		switch (taskId) {
		case TASK_GEN_VERIFY_CODE:
			dismissProgressDialogIfShowing();
			// A failed request clears the flag, so a code from an earlier request can no longer be
			// committed.
			isVerifyCodeGened = false;
			super.onPostExecuteTaskError(taskId, params, e);
			break;
		case TASK_COMMIT:
			if (!isNE)
				super.onPostExecuteTaskError(taskId, params, e);
			else {
				// An HTTP timeout on commit is not treated as a failure. The trade may still
				// complete, so the 40-second countdown starts and queries the trade at 10 seconds
				// left.
				if (ProtocolUtil.HTTP_TIME_OUT.equals(((NormalException) e).getErrCode())) {
					ToastUtil.toastFree(e.getMessage());
					updateStatus(ProcessStatus.COMMIT_TIME_OUT);
					if (commitTimeoutCdt == null)
						commitTimeoutCdt = genCountDownTask(CountDownType.COMMIT_TIME_OUT);
					commitTimeoutCdt.start();
				} else
					onCommitFailed(e.getMessage());
			}
			break;
		case TASK_TRADE_QUERY:
			if (!isNE)
				onCommitFailed(e.getMessage());
			else {
				if (ProtocolUtil.HTTP_TIME_OUT.equals(((NormalException) e).getErrCode())) {
					// A query that times out is retried at once while the activity is running and
					// not finishing. Any other query error ends as a failed payment.
					if (isRunning && !isFinishing())
						executeAsyncTask(true, TASK_TRADE_QUERY);
				} else
					onCommitFailed(e.getMessage());
			}
			break;
		}
	}

	@Override
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_cc_creditPayAndVerify);
	}
    
	/**
	 * 信用卡还款页面状态
	 */
    private enum ProcessStatus {
    	
		/** 待获取验证码 **/
		WAITTING_CODE,
		/** 支付中 **/
		COMMITING,
		/** 支付成功 **/
		COMMIT_SUCCESS,
		/** 支付失败 **/
		COMMIT_FAILED,
		/** 交易超时 **/
		COMMIT_TIME_OUT,
		/** 交易超时后的二次等待 **/
		RE_WAITTING,
		/** 订单交易取消 **/
		TRADE_CANCELING;
	}
}
