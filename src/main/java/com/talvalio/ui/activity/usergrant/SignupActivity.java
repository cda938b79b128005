/*
 * Drives phone-number sign-up with three checkable fields: phone, verification code and password.
 * Each field is trimmed as its text changes and validated when it loses focus, and the sign-up
 * button is enabled only while all three fields have text. The code button runs
 * TASK_GEN_VERIFY_CODE through the base class's executeAsyncTask, and a true result starts a
 * 60-second countdown that locks the phone field and the button. The sign-up button re-validates
 * the fields in order, then runs TASK_SIGNUP with an MD5 hash of the password. The click handler
 * and the countdown share the isGettingVerifyCode flag, and errors from either task are routed to
 * a user-grant message.
 */
package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.task.LoadAppSettingTask;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyAppUtils;
import com.drarinor.applib.utils.crypt.MD5Util;

import java.lang.ref.WeakReference;

/**
 * 注册
 */
public class SignupActivity extends BaseActivityAsync {

	/**
	 * Task codes passed to executeAsyncTask and switched on in doInBackgroundTask and
	 * onPostExecuteTask; any other code falls through to the base class in the background step.
	 */
	public static final int TASK_GEN_VERIFY_CODE = 10, TASK_SIGNUP = 11;
	private EditTextCheckable etPhone, etVerifyCode, etPassword;
	/**
	 * onClick focuses this field before hiding the soft input, so focus leaves whichever checked
	 * field held it and that field's focus-loss validation runs.
	 */
	private EditText et;
	private TextView tvTip;
	private Button btnGetCode, btnSignup;
	/**
	 * Static, so the agreement value is shared by every instance; setupViews fills it either at
	 * once or later from the settings-load callback.
	 */
	public static String LICENSE_URL = "";
	private Activity mContext = this;
	/**
	 * Set from a successful code request until the countdown finishes; while it is set, another
	 * click on the code button only shows a toast and sends no new request.
	 */
	private boolean isGettingVerifyCode = false;
	/**
	 * Counts down 60000 ms in 1000 ms ticks. Both callbacks reach the activity through a weak
	 * reference and do nothing if it is gone or finishing, so a countdown that outlives the screen
	 * never touches its views.
	 */
	private MyCountDownTask myCountDownTask = new MyCountDownTask(SignupActivity.this, 60000L, 1000L) {

		@Override
		public void onTick(@Nullable WeakReference<Activity> weakReference, long millisUntilFinished) {
			// Shows the remaining whole seconds on the button; the integer division truncates, so
			// 42,700 ms left displays 42.
			if (weakReference != null) {
				SignupActivity activity = (SignupActivity) weakReference.get();
				if (activity != null && !activity.isFinishing()) {
					activity.btnGetCode.setText(MainApplication
							.getFormatStringById(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));
				}
			}
		}

		@Override
		public void onFinish(@Nullable WeakReference<Activity> weakReference) {
			// Undoes each step of checkReGet: the phone field becomes editable again, the button
			// is re-enabled with the retry text, and the flag is cleared so a new code can be
			// requested.
			if (weakReference != null) {
				SignupActivity activity = (SignupActivity) weakReference.get();
				if (activity != null && !activity.isFinishing()) {
					activity.etPhone.setEnabled(true);
					activity.btnGetCode.setText(MainApplication
							.getFormatStringById(R.string.gen_vertify_code_again));
					activity.btnGetCode.setEnabled(true);
					activity.isGettingVerifyCode = false;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setStatusBarColor(this, ContextCompat.getColor(this,android.R.color.transparent));
		setSubActivityBeforeOnResume(this, getResources().getString(R.string.activity_signup));
		setContentView(R.layout.activity_login);
		// findViews must run before setupViews, which dereferences every field that findViews
		// assigns.
		findViews();
		setupViews();
	}

	private void findViews() {
		etPhone = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
		etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
		etPassword = (EditTextCheckable) findViewById(R.id.et_passwordWithCode);
		et = (EditText) findViewById(R.id.et);
		tvTip = (TextView) findViewById(R.id.tv_userProtocolTipWithCode);
		btnGetCode = (Button) findViewById(R.id.btn_gen_vertify_code);
		btnSignup = (Button) findViewById(R.id.btn_signup);
	}

	private void setupViews() {

		TextView tvTitle;
		//状态栏
		View statusBarView = findViewById(R.id.view_statusBar);
		//获取状态栏高度
		int statusBarHeight = MyAppUtils.getStatusBarHeight(mContext);
		//android 4.4 之前不支持状态栏模式
		if (MyAppUtils.getAndroidSDKVersion() >= 19) {
			// The cast assumes the placeholder's parent is a LinearLayout; the placeholder's
			// height is set to the measured status bar height so that content starts below the
			// bar.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
			layoutParams.height = statusBarHeight;
			statusBarView.setLayoutParams(layoutParams);

			/*android系统版本在4.4和6.0之间，状态栏占位设为灰色背景*/
			if (MyAppUtils.getAndroidSDKVersion() < 23) {
				statusBarView.setBackgroundColor(getResources().getColor(R.color.mine_gray));
			}
		}
		AppUtils.setStatusBarMode(this,true);


		etPassword.setHint(R.string.password_tip);
		// If the userAgreement setting is already cached, its value is used directly; otherwise
		// the same lookup is repeated in a callback after settings load. When a load is already
		// running, the callback is queued on it rather than starting a second load.
		AppBaseSetting agreement = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
		if (agreement != null)
			LICENSE_URL = agreement.getModelValue();
		else {
			LoadAppSettingTask.AsyncCallback callBack = new LoadAppSettingTask.AsyncCallback() {
				@Override
				public void callback(boolean result) {
					AppBaseSetting license = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
					if (license != null)
						LICENSE_URL = license.getModelValue();
				}
			};
			if (LoadAppSettingTask.isLoading)
				LoadAppSettingTask.addCallback(callBack);
			else
				new LoadAppSettingTask(callBack).execute();
		}
		//监听焦点改变
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs only on focus loss and only for non-empty fields, so an emptied
				// field keeps its previous validity. Every EditTextCheckable event is then
				// forwarded to the view's own onFocusChange, whether or not validation ran.
				if (v instanceof EditTextCheckable) {
					EditTextCheckable view = (EditTextCheckable) v;
					if (view.length() > 0)
						switch (v.getId()) {
							case R.id.et_phoneWithCode:
								if (!hasFocus) {
									etPhone.setValid(CommonUtils.isPhoneNumber(etPhone.getText().toString()));
								}
								break;
							case R.id.et_verify_code:
								if (!hasFocus) {
									etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode.getText()
											.toString()));
								}
								break;
							case R.id.et_passwordWithCode:
								if (!hasFocus) {
									etPassword.setValid(CommonUtils.isPasswordValid(etPassword.getText().toString()));
								}
								break;
							default:
								break;
						}
					view.onFocusChange(v, hasFocus);
				}
			}
		};
		//监听文本改变
		EditTextCheckable.OnTextChangedListener textChangedListener = new EditTextCheckable.OnTextChangedListener() {
			@Override
			public boolean onTextChange(EditTextCheckable et, String text) {
				// Leading or trailing spaces are removed by writing back the trimmed text and
				// moving the cursor to the end, so " 138" becomes "138" with the cursor at 3.
				// Every change, trimmed or not, re-evaluates the sign-up button.
				if (text.length() != text.trim().length()) {
					et.setText(text.trim());
					et.setSelection(et.length());
				}
				setBtnSignupEnable();
				return true;
			}
		};

		etPhone.setOnFocusChangeListener(listener);
		etPhone.setOnTextChangedListener(textChangedListener);
		etVerifyCode.setOnFocusChangeListener(listener);
		etVerifyCode.setOnTextChangedListener(textChangedListener);
		etPassword.setOnFocusChangeListener(listener);
		etPassword.setOnTextChangedListener(textChangedListener);

		// The phone limit comes from Constants; the password field allows 25 characters and the
		// code field 6.
		etPhone.setMaxLength(Constants.getPhoneLength());
		etPassword.setMaxLength(25);
		etVerifyCode.setMaxLength(6);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.signup);

		// A phone number passed in the intent pre-fills the field. A valid number marks the field
		// valid and moves focus to the code field; otherwise focus stays on the phone field with
		// the cursor at the end of its text.
		if ((getIntent() != null) && (getIntent().hasExtra("phone"))) {
			etPhone.setText(getIntent().getStringExtra("phone").trim());
		}

		if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
			etPhone.requestFocus(etPhone.getText().toString().length());
		} else {
			etPhone.setValid(true);
			etVerifyCode.requestFocus();
		}

		setBtnSignupEnable();
		String tip = getString(R.string.signup_tip);
		// The span colors everything from the first 《 to the end of the tip with the primary
		// color.
		int pos = tip.indexOf("《");
		SpannableString span = new SpannableString(tip);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), pos, span.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvTip.setText(span);
	}

	/* 设置重新获取验证码 */
	private void checkReGet() {
		// Runs only after a code request returns true. The phone field is locked so the number the
		// code was sent to can't change while the countdown runs.
		btnGetCode.setEnabled(false);
		isGettingVerifyCode = true;
		etPhone.setEnabled(false);
		myCountDownTask.start();
	}

	/*设置注册按钮是否可用*/
	private void setBtnSignupEnable() {
		// Only emptiness is checked here; the format rules are applied again when the sign-up
		// button is clicked.
		if (etPhone.length() > 0 && etVerifyCode.length() > 0 && etPassword.length() > 0) {
			btnSignup.setEnabled(true);
		} else {
			btnSignup.setEnabled(false);
		}
	}

	public void onClick(View v) {
		// Repeated fast clicks are dropped before anything else, so a double tap can't send two
		// requests.
		if (AppUtils.isFastClick())
			return;
		et.requestFocus();
		AppUtils.hideSoftInput(et);
		switch (v.getId()) {
			case R.id.btn_gen_vertify_code:
				onEvent(MainApplication.getStringById(R.string.umeng_event_login_register_verifiycode));
				// The number is trimmed for both the format check and the request, matching what
				// the text listener keeps in the field.
				if (!CommonUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
					ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
				} else {
					if (isGettingVerifyCode) {
						ToastUtil.toastFree("验证码已下发，请稍后", Gravity.CENTER);
					} else {
						executeAsyncTask(TASK_GEN_VERIFY_CODE, etPhone.getText().toString().trim());
					}
				}
				break;
			case R.id.btn_signup:
				// The chain continues only when every checkIsEmpty call returns false. The phone,
				// code and password are then validated in that order, stopping at the first
				// failure with a toast and focus on that field, so TASK_SIGNUP runs only when all
				// three pass.
				if (!etPhone.checkIsEmpty(R.string.phone_tip, Gravity.CENTER)
						&& !etVerifyCode.checkIsEmpty(R.string.vertify_code_tip, Gravity.CENTER)
						&& !etPassword.checkIsEmpty(R.string.password_tip, Gravity.CENTER)) {
					etPhone.setValid(CommonUtils.isPhoneNumber(etPhone.getText().toString().trim()));
					etPhone.updateIconStatus();
					if (!etPhone.isValid()) {
						ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
						etPhone.requestFocus();
					} else {
						etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode.getText().toString().trim()));
						etVerifyCode.updateIconStatus();
						if (!etVerifyCode.isValid()) {
							ToastUtil.toastFree(R.string.vertify_code_tip, Gravity.CENTER);
							etVerifyCode.requestFocus();
						} else {
							etPassword.setValid(CommonUtils.isPasswordValid(etPassword.getText().toString().trim()));
							etPassword.updateIconStatus();
							if (!etPassword.isValid()) {
								ToastUtil.toastFree(R.string.password_tip, Gravity.CENTER);
								etPassword.requestFocus();
							} else {
								executeAsyncTask(TASK_SIGNUP, etPhone.getText().toString().trim(), etVerifyCode
										.getText().toString().trim(), etPassword.getText().toString().trim());
								onEvent(MainApplication.getStringById(R.string.umeng_event_login_register));
							}
						}
					}
				}
				break;
			case R.id.tv_userProtocolTipWithCode:
				onEvent(MainApplication.getStringById(R.string.umeng_event_login_register_agreement));
				BaseWebViewManager.enter(mContext,
						"http://protocol.example/user_protocol-1567566898.html");
				break;
			case R.id.ll_toolbar_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected Object doInBackgroundTask(int taskcode, Object[] params) throws NormalException {
		Object result = null;
		switch (taskcode) {
			case TASK_GEN_VERIFY_CODE:
				result = UserNetManager.getVertifyCode(this, (String) params[0], UserNetManager.VerifyCodeType.SIGN_UP, null);
				break;
			case TASK_SIGNUP:
				result = UserNetManager.signup((String) params[0], (String) params[1], MD5Util.MD5((String) params[2]));
				break;
			default:
				result = super.doInBackgroundTask(taskcode, params);
				break;
		}
		return result;
	}

	@Override
	protected void onPostExecuteTask(int taskcode, Object[] params, Object result) throws NormalException {
		// A code request result is cast to Boolean, and only true starts the countdown; false
		// leaves the button free for another try. For sign-up, any result other than the string
		// "registerTypeFail" counts as success.
		switch (taskcode) {
			case TASK_GEN_VERIFY_CODE:
				if ((Boolean) result)
					checkReGet();
				break;
			case TASK_SIGNUP:
				if (!result.equals("registerTypeFail")){
					String s = (String)result;
					// On success, result code 1001 is set and the login state is updated. A
					// non-empty returned string is shown in a dialog that closes the screen on
					// confirm; an empty one closes the screen at once.
					setResult(1001);
					UserManager.onLogin(false);
					if(TextUtils.isEmpty(s)){
						finish();
					}else{
						AlertDialogManager.showCustomizeDialog(mContext, null, s, null, "确定", null, new AlertDialogManager.CustomizeDialogLister() {
							@Override
							public void onClick(AlertDialog dialog) {
								finish();
							}
						},false,false);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPostExecuteTaskError(int taskcode, Object[] params, Exception ex) {
		// Errors from either task end up here with the trimmed phone number; once the message
		// finishes, the keyboard is reopened on the phone field.
		UserManager.showUserGrantMsg(this, ex, true, etPhone.getText().toString().trim(), new AsyncCallBack() {
			@Override
			public void onFinish() {
				AppUtils.showSoftInput(etPhone);//弹出软键盘
			}
		});
	}

	@Override
	//设置当前activity的事件ID，需要统计的话可以重写此方法
	public String setPageEventId() {
		return MainApplication.getStringById(R.string.event_cxyapp_p_global_signUp);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 105 that is not 0 (RESULT_CANCELED) is passed up unchanged and
		// this screen closes; any other result leaves the screen open.
		if(requestCode == 105&&resultCode!=0){
			setResult(resultCode,data);
			finish();
		}
	}
}
