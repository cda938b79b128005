/*
 * Runs a password-reset screen that collects a phone number, a verification code and a new
 * password, checks each field when it loses focus, and enables the confirm button only while all
 * three are non-empty. The get-code button and the confirm button each start a request through
 * executeAsyncTask with a task id, which doInBackgroundTask and onPostExecuteTask switch on. A
 * successful code request starts a 60-second countdown that locks the phone field and the code
 * button. A successful reset sets a result code and shows a dialog that closes the screen. The
 * isGettingVerifyCode flag is shared by the listeners, the click handler and the timer, so the
 * code button stays disabled for the whole countdown.
 */
package com.talvalio.ui.activity.usergrant;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.DialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.Constants;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyAppUtils;
import com.drarinor.applib.utils.crypt.MD5Util;

/**
 * Desc : 重置密码界面
 */
public class ResetPasswordActivity extends BaseActivityAsync {

    /**
     * These task ids are matched in doInBackgroundTask, onPostExecuteTask and
     * onPostExecuteTaskError, so each one must stay distinct from the others.
     */
    public static final int TASK_RESET_PASSWORD = 11;// 重置密码
    public static final int TASK_GEN_VERIFY_CODE = 10;// 获取验证码


    /**
     * Set after a successful code request and cleared when the countdown finishes; while it is
     * true, editing or leaving the phone field cannot re-enable the code button.
     */
    private boolean isGettingVerifyCode = false;

    //界面组件
    private EditTextCheckable etPhone;  //手机号码
    private EditTextCheckable etVerifyCode;  //验证码
    private EditTextCheckable etPassword;  //密码
    private Button btnGetCode;

    /**
     * Takes focus before each request so that the focused checkable field loses focus and its
     * validation in the focus listener runs.
     */
    private EditText etFocus;
    private Button btnSignup;
    /**
     * Stays null until a code request succeeds; onDestroy cancels it so its ticks stop once the
     * screen is destroyed.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setSubActivityBeforeOnResume(this, this.getResources().getString(R.string.activity_reset_password));
        // The login layout is reused; setupViews changes the title, the password hint and the
        // button text, and hides the protocol tip.
        setContentView(R.layout.activity_login);

        // Must run before setupViews, which uses every field assigned here.
        findViews();
        setupViews();
    }

    private void findViews() {
        etPhone = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
        etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
        etPassword = (EditTextCheckable) findViewById(R.id.et_passwordWithCode);
        etFocus = (EditText) findViewById(R.id.et);
        btnGetCode = (Button) findViewById(R.id.btn_gen_vertify_code);
        btnSignup = (Button) findViewById(R.id.btn_signup);

    }

    private void setupViews() {
        //状态栏
        View v = findViewById(R.id.view_statusBar);
        int statusBarHeight = MyAppUtils.getStatusBarHeight(this);
        //android 4.4 需要修改状态栏高度
        if (MyAppUtils.getAndroidSDKVersion() >= 19) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.height = statusBarHeight;
            v.setLayoutParams(params);
            if (MyAppUtils.getAndroidSDKVersion() < 23) {
                v.setBackgroundColor(this.getResources().getColor(R.color.mine_gray));
            }
        }
        //状体栏文字显示为 dark(深色)
        AppUtils.setStatusBarMode(this, true);


        etPassword.setHint(R.string.password_new_hint);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.activity_reset_password);
        btnSignup.setText(R.string.confim);
        findViewById(R.id.tv_userProtocolTipWithCode).setVisibility(View.GONE);

        // Validates a field only when it loses focus and only when it is non-empty, so an empty
        // field gets no toast until the submit check.
        View.OnFocusChangeListener l = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditTextCheckable) {
                    EditTextCheckable editTextCheckable = (EditTextCheckable) v;
                    if (editTextCheckable.length() > 0) {
                        switch (v.getId()) {
                            case R.id.et_verify_code:
                                if (!hasFocus) {
                                    etVerifyCode.setValid(CommonUtils
                                            .isVertifyCodeValid(etVerifyCode.getText().toString()));
                                    if (!etVerifyCode.isValid()) {
                                        ToastUtil
                                                .toastFree(R.string.vertify_code_tip,
                                                        Gravity.CENTER);
                                    }
                                }
                                break;
                            case R.id.et_phoneWithCode:
                                if (!hasFocus) {
                                    etPhone.setValid(CommonUtils
                                            .isPhoneNumber(etPhone.getText()
                                                    .toString()));
                                    if (!etPhone.isValid()) {
                                        // An invalid phone always disables the code button; a
                                        // valid one re-enables it only when no countdown is
                                        // running.
                                        btnGetCode.setEnabled(false);

                                        ToastUtil.toastFree(R.string.phone_tip, Gravity.CENTER);
                                    } else if (!isGettingVerifyCode) {
                                        btnGetCode.setEnabled(true);
                                    }
                                }
                                break;
                            case R.id.et_passwordWithCode:
                                if (!hasFocus) {
                                    etPassword.setValid(CommonUtils
                                            .isPasswordValid(etPassword
                                                    .getText().toString()));
                                    if (!etPassword.isValid()) {
                                        ToastUtil.toastFree(
                                                R.string.password_tip, Gravity.CENTER);
                                    }
                                }
                                break;
                        }
                    }
                    // Runs on every focus change, empty field or not, after the validation above.
                    editTextCheckable.onFocusChange(v, hasFocus);
                }
            }

        };

        // Reacts on each edit; for example, a phone text that passes isPhoneNumber enables the
        // code button only if no countdown is running.
        EditTextCheckable.OnTextChangedListener textChangedListener = new EditTextCheckable.OnTextChangedListener() {

            @Override
            public boolean onTextChange(EditTextCheckable editText, String s) {
                switch (editText.getId()) {
                    case R.id.et_phoneWithCode:
                        if (CommonUtils.isPhoneNumber(s) && !isGettingVerifyCode) {
                            btnGetCode.setEnabled(true);
                        } else {
                            btnGetCode.setEnabled(false);
                        }
                        break;
                    case R.id.et_passwordWithCode:
                        // Strips leading and trailing spaces as they are typed: " abc" (4
                        // characters, 3 once trimmed) becomes "abc", with the caret moved to the
                        // end.
                        if (s.length() != s.trim().length()) {
                            etPassword.setText(s.trim());
                            etPassword.setSelection(etPassword.length());
                        }
                        break;
                    case R.id.et_verify_code:
                        setBtnSignupEnable();
                        // The code field updates the confirm button here and returns false,
                        // skipping the shared update below.
                        return false;
                }
                setBtnSignupEnable();
                return true;
            }
        };

        etPhone.setOnFocusChangeListener(l);
        etPhone.setOnTextChangedListener(textChangedListener);
        etVerifyCode.setOnFocusChangeListener(l);
        etVerifyCode.setOnTextChangedListener(textChangedListener);
        etPassword.setOnFocusChangeListener(l);
        etPassword.setOnTextChangedListener(textChangedListener);

        etPhone.setMaxLength(Constants.getPhoneLength());
        etPassword.setMaxLength(25);
        // Input caps: the phone length comes from Constants, the password is limited to 25
        // characters and the code to 6.
        etVerifyCode.setMaxLength(6);//修改验证码最大长度

        Intent data = getIntent();
        // The phone is prefilled from the "phone" extra when present, otherwise from the current
        // user's stored phone.
        if (data.hasExtra("phone")) {
            etPhone.setText(data.getStringExtra("phone"));
        } else {
            etPhone.setText(UserManager.getUser().getPhone());
        }
        etPhone.setSelection(etPhone.getText().length());
        // An invalid prefill keeps focus on the phone field with the caret at the end; a valid one
        // is marked valid and focus moves on to the code.
        if (!CommonUtils.isPhoneNumber(etPhone.getText().toString())) {
            etPhone.requestFocus(etPhone.getText().toString().length());
        } else {
            etPhone.setValid(true);
            etVerifyCode.requestFocus();
        }
        // Sets the initial button state, since the prefill alone may leave other fields empty.
        setBtnSignupEnable();

    }

    /**
     * Checks only that each field is non-empty, not its format; for example, an 11-digit phone
     * with an empty code leaves the button disabled.
     */
    private void setBtnSignupEnable() {

        int phoneLength = etPhone.length();
        int vertifyLength = etVerifyCode.length();
        int passwordLength = etPassword.length();
        if (phoneLength > 0 && vertifyLength > 0 && passwordLength > 0) {
            btnSignup.setEnabled(true);
        } else {
            btnSignup.setEnabled(false);
        }

    }

    private void checkReGet() {
        /**
         * 60000,// 60秒 1000// 1秒
         */
        btnGetCode.setEnabled(false);
        isGettingVerifyCode = true;
        etPhone.setEnabled(false);
        // Each tick shows the remaining whole seconds using integer division, so 59400 ms left
        // displays "59".
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                btnGetCode.setText(getString(R.string.gen_vertify_code_wait,
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Undoes everything that checkReGet locked and clears the flag, so a new code can
                // be requested.
                etPhone.setEnabled(true);
                btnGetCode.setText(getString(R.string.gen_vertify_code_again));
                btnGetCode.setEnabled(true);
                isGettingVerifyCode = false;
            }
        }.start();
    }

    /**
     * Dispatches by view id for the code button, the confirm button and the toolbar's left area.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gen_vertify_code:// 获取验证码
                onEvent(MainApplication.getStringById(R.string.umeng_event_login_forget_verifiycode));
                // The trimmed phone is checked again here, because the button state may be stale
                // if the field never lost focus.
                if (!CommonUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
                } else if (isGettingVerifyCode) {
                    ToastUtil.toastFree("验证码已下发，请稍后", Gravity.CENTER);
                } else {
                    // Moving focus first runs the blur validation of whichever field was being
                    // edited.
                    etFocus.requestFocus();
                    executeAsyncTask(TASK_GEN_VERIFY_CODE, etPhone.getText().toString()
                            .trim());
                }
                break;
            case R.id.btn_signup:
                etFocus.requestFocus();
                // The && chain stops at the first field whose checkIsEmpty returns true, so later
                // fields are not checked.
                if (!etPhone.checkIsEmpty(R.string.phone_tip, Gravity.CENTER)
                        && !etVerifyCode.checkIsEmpty(R.string.vertify_code_tip, Gravity.CENTER)
                        && !etPassword.checkIsEmpty(R.string.password_tip, Gravity.CENTER)
                        ) {
                    // The argument order of phone, code and password must match the params indices
                    // 0, 1 and 2 used in doInBackgroundTask.
                    executeAsyncTask(TASK_RESET_PASSWORD,
                            etPhone.getText().toString().trim(),
                            etVerifyCode.getText().toString().trim(),
                            etPassword.getText().toString().trim());
                }
                break;
            case R.id.ll_toolbar_left:
                finish();
                break;
        }
    }

    /**
     * The password is passed through MD5Util.MD5 here, so resetPassword receives the hash rather
     * than the typed text; any other id falls through to the superclass.
     */
    @Override
    protected Object doInBackgroundTask(int asyncId, Object[] params)
            throws NormalException {
        switch (asyncId) {
            case TASK_GEN_VERIFY_CODE:
                return UserNetManager.getVertifyCode(this,
                        (String) params[0], UserNetManager.VerifyCodeType.FORGET_PASSWORD, null);
            case TASK_RESET_PASSWORD:
                return UserNetManager.resetPassword((String) params[0],
                        (String) params[1], MD5Util.MD5((String) params[2]));
            default:
                return super.doInBackgroundTask(asyncId, params);
        }
    }

    @Override
    protected void onPostExecuteTask(int asyncId, Object[] params, Object result)
            throws NormalException {
        switch (asyncId) {
            case TASK_GEN_VERIFY_CODE:
                // The result is cast to Boolean, so the countdown starts only when the request
                // reports true.
                if ((Boolean) result) {
                    checkReGet();
                }
                break;

            case TASK_RESET_PASSWORD:
                if ((Boolean) result) {
                    // The result code 1001 is set before the dialog opens, so it is already in
                    // place whenever the screen finishes.
                    setResult(1001);
                    DialogManager.showMdAlert(this, "", getString(R.string.pw_reset_success), new AsyncCallBack() {
                        @Override
                        public void onFinish() {
                            // finish is called only while isRunning is set.
                            if (isRunning) {
                                finish();
                            }
                        }
                    });

                }
                break;
        }
    }

    @Override
    protected void onPostExecuteTaskError(final int asyncId, final Object[] params,
                                          Exception e) {
        // Failures of both tasks are reported with the trimmed phone; after a failed code request,
        // the keyboard is reopened on the phone field.
        UserManager.showUserGrantMsg(this, e, false, etPhone
                .getText().toString().trim(), new AsyncCallBack() {

            @Override
            public void onFinish() {
                if (asyncId == TASK_GEN_VERIFY_CODE) {
                    AppUtils.showSoftInput(etPhone);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The check is needed because the timer is null when no code request has succeeded.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String setPageEventId() {
        // The page event id is read from a string resource.
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_resetPassword);
    }
}
