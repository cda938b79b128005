/*
 * Lets a signed-in user either change an existing password or, when the account has none, set one
 * through a phone verification code. onCreate calls switchPage first: it loads the stored user,
 * decides mCurrentPageType and shows one of the two layout sections, and findViews and setupViews
 * then branch on that type. A password change runs as the base class async task TASK_DO_MODIFY,
 * and its result arrives in onPostExecuteTask or onPostExecuteTaskError. Setting a new password
 * goes through SetNewUserPwdPresenter, which reports back through the INewUserSetPwd callbacks
 * below. Each field's valid flag is set by the focus-loss listener and read later by the submit
 * checks.
 */
package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.biz.INewUserSetPwd;
import com.talvalio.tencent.presenter.SetNewUserPwdPresenter;
import com.talvalio.util.CommonUtils;
import com.drarinor.applib.utils.crypt.MD5Util;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click listener and as the view the presenter calls back into, so verification
 * and password-set results land directly on these fields.
 */
public class ModifyPasswordActivity extends BaseActivityAsync implements INewUserSetPwd, View.OnClickListener {
    /**
     * MODIFY_PWD is chosen when the user reports an existing password, NEW_USER_SET_PWD otherwise;
     * the choice fixes the visible section and which input etNewPassword points at.
     */
    enum CurrentPageType {
        NEW_USER_SET_PWD, MODIFY_PWD
    }

    /**
     * Built during field initialisation with this activity as its callback target, so it exists
     * before any click can reach it.
     */
    SetNewUserPwdPresenter mSetNewUserPwdPresenter = new SetNewUserPwdPresenter(this);
    /**
     * Assigned only in switchPage; if no user is stored, that method returns before assigning it.
     */
    CurrentPageType mCurrentPageType;

    /**
     * etNewPassword is shared by both forms, so validation and submit code read whichever
     * new-password input findViews bound to it.
     */
    private EditTextCheckable etOldPassword, etNewPassword, etNewPasswordRe;
    private EditTextCheckable etPhoneWithCode, etVerifyCode, etNewUserPasswordRe;
    private Button btnSet, btnGetVerifyCode;
    private User mUser;
    private CxyProgressDialog mProgressDialog;
    /**
     * Plain field that onClick focuses before checking input, which moves focus off the field
     * being edited so that field's focus-loss listener runs and sets its valid flag.
     */
    private EditText et;

    /**
     * Flag passed to executeAsyncTask and matched again in doInBackgroundTask and
     * onPostExecuteTask to route this request.
     */
    public final static int TASK_DO_MODIFY = 10;
    //倒计时
    private MyCountDownTask myCountDownTask = new MyCountDownTask(this,
            60 * 1000, 1000) {
        // Counts down 60 seconds in one-second ticks and shows whole seconds left, e.g. 42500 ms
        // remaining gives 42; the activity is reached through a weak reference and skipped once it
        // is gone or finishing.
        @Override
        public void onTick(@Nullable WeakReference<Activity> mActivityReference, long millisUntilFinished) {
            if (mActivityReference != null) {
                final ModifyPasswordActivity thisActivity = (ModifyPasswordActivity) mActivityReference.get();
                if (thisActivity != null && !thisActivity.isFinishing()) {
                    thisActivity.btnGetVerifyCode.setText(MainApplication.getFormatStringById(R.string
                            .gen_vertify_code_wait, millisUntilFinished / 1000));
                }
            }
        }

        // Restores the original label and re-enables the button that getVerifySuccess disabled,
        // allowing another code request.
        @Override
        public void onFinish(@Nullable WeakReference<Activity> mActivityReference) {
            if (mActivityReference != null) {
                final ModifyPasswordActivity thisActivity = (ModifyPasswordActivity) mActivityReference.get();
                if (thisActivity != null && !thisActivity.isFinishing()) {
                    thisActivity.btnGetVerifyCode.setText(MainApplication.getFormatStringById(R.string.gen_vertify_code));
                    thisActivity.btnGetVerifyCode.setEnabled(true);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwordmodify);
        // Makes the status bar transparent, passing the title view so the helper can lay it out
        // under the bar.
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(ModifyPasswordActivity.this, android.R.color.transparent), findViewById(R.id.in_title));

        //切换页面
        switchPage();

        // Only the modify mode registers the title through setSubActivityBeforeOnResume; the
        // set-password mode just shows its title text.
        if (mCurrentPageType == CurrentPageType.MODIFY_PWD) {
            String title = getResources().getString(R.string.activity_modify_password);
            ((TextView) findViewById(R.id.tv_title)).setText(title);
            setSubActivityBeforeOnResume(this, title);
        } else {
            String title = getResources().getString(R.string.activity_set_password);
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }

        findViews();
        setupViews();
    }

    /**
     * 查找视图
     */
    private void findViews() {
        // Only btnSet and btnGetVerifyCode get this activity as click listener here.
        btnGetVerifyCode = (Button) findViewById(R.id.btn_gen_vertify_code);
        etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
        btnSet = (Button) findViewById(R.id.btn_set);
        btnSet.setOnClickListener(this);
        btnGetVerifyCode.setOnClickListener(this);

        etOldPassword = (EditTextCheckable) findViewById(R.id.et_old_password);
        // Each form has its own new-password input; binding the right one here lets the shared
        // listener and the submit code work through etNewPassword in both modes.
        if (mCurrentPageType == CurrentPageType.NEW_USER_SET_PWD) {
            etNewPassword = (EditTextCheckable) findViewById(R.id.et_new_user_new_pwd);
        } else {
            etNewPassword = (EditTextCheckable) findViewById(R.id.et_new_password);
        }
        etNewUserPasswordRe = (EditTextCheckable) findViewById(R.id.et_new_user_password_re);
        etNewPasswordRe = (EditTextCheckable) findViewById(R.id.et_new_password_re);
        etOldPassword.setMaxLength(25);
        etNewPassword.setMaxLength(25);
        etNewPasswordRe.setMaxLength(25);
        et = (EditText) findViewById(R.id.et);
    }

    private void setupViews() {
        // One listener for all checkable fields, keyed by view id; it acts only when a non-empty
        // field loses focus, sets that field's valid flag and shows a hint toast when the value
        // fails.
        EditTextCheckable.OnCheckableFocusChangeListener onCheckableFocusListener = new EditTextCheckable
                .OnCheckableFocusChangeListener() {

            @Override
            public void onFocusChange(EditTextCheckable editTextCheckable, boolean hasFocus) {
                if (editTextCheckable.length() > 0 && !hasFocus) {
                    switch (editTextCheckable.getId()) {
                        case R.id.et_old_password:
                        case R.id.et_new_password:
                        case R.id.et_new_user_new_pwd:
                            editTextCheckable.setValid(CommonUtils.isPasswordValid(editTextCheckable.getText().toString()));
                            if (!editTextCheckable.isValid()) {
                                ToastUtil.toastFree(R.string.password_tip);
                            }
                            break;
                        // A confirmation is first checked for format, then compared with the
                        // trimmed new password when one is typed; e.g. new "abc123" and confirm
                        // "abc124" both pass the format check but fail the match and show
                        // password_new_tip, while an empty new password leaves the format result
                        // alone.
                        case R.id.et_new_password_re: {
                            editTextCheckable.setValid(CommonUtils.isPasswordValid(editTextCheckable.getText()
                                    .toString()));
                            if (editTextCheckable.isValid()) {
                                if (!TextUtils.isEmpty(etNewPassword.getText().toString().trim())) {
                                    editTextCheckable.setValid(etNewPassword.getText().toString().trim().equals(editTextCheckable.getText().toString().trim()));
                                    if (!editTextCheckable.isValid()) {
                                        ToastUtil.toastFree(R.string.password_new_tip);
                                    }
                                }
                            } else {
                                ToastUtil.toastFree(R.string.password_tip);
                            }

                            break;
                        }
                        // Same rule for the set-password form; in that mode etNewPassword is the
                        // new-user input, so the comparison is against the right field.
                        case R.id.et_new_user_password_re: {
                            editTextCheckable.setValid(CommonUtils.isPasswordValid(editTextCheckable.getText()
                                    .toString()));
                            if (editTextCheckable.isValid()) {
                                if (!TextUtils.isEmpty(etNewPassword.getText().toString().trim())) {
                                    editTextCheckable.setValid(etNewPassword.getText().toString().trim()
                                            .equals(editTextCheckable.getText().toString().trim()));
                                    if (!editTextCheckable.isValid()) {
                                        ToastUtil.toastFree(R.string.password_new_tip);
                                    }
                                }
                            } else {
                                ToastUtil.toastFree(R.string.password_tip);
                            }


                            break;
                        }
                        case R.id.et_phoneWithCode: {
                            editTextCheckable.setValid(CommonUtils.isPhoneNumber(editTextCheckable.getText()
                                    .toString()));
                            if (!editTextCheckable.isValid()) {
                                ToastUtil.toastFree(R.string.correct_cellphone);
                            }
                            break;
                        }
                        case R.id.et_verify_code: {
                            editTextCheckable.setValid(CommonUtils.isVertifyCodeValid(editTextCheckable.getText
                                    ().toString()));
                            if (!editTextCheckable.isValid()) {
                                ToastUtil.toastFree(R.string.vertify_code_tip);
                            }
                            break;
                        }
                    }
                }
            }
        };
        // Trims leading and trailing whitespace as the user types, e.g. " ab" becomes "ab";
        // setText moves the caret, so it is put back at the end, and the change this triggers sees
        // equal lengths and stops there.
        EditTextCheckable.OnTextChangedListener onTextChangedListener = new EditTextCheckable.OnTextChangedListener() {
            @Override
            public boolean onTextChange(EditTextCheckable v, String text) {
                if (text.length() != text.trim().length()) {
                    v.setText(text.trim());
                    //edittext都去除空格
                    v.setSelection(v.length());
                }
                return true;
            }
        };
        //旧密码
        etOldPassword.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        etOldPassword.setOnTextChangedListener(onTextChangedListener);
        //密码
        etNewPassword.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        etNewPassword.setOnTextChangedListener(onTextChangedListener);
        //确认密码
        etNewPasswordRe.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        etNewPasswordRe.setOnTextChangedListener(onTextChangedListener);
        //手机号
        etPhoneWithCode.setOnTextChangedListener(onTextChangedListener);
        etPhoneWithCode.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        //验证码
        etVerifyCode.setOnTextChangedListener(onTextChangedListener);
        etVerifyCode.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        //确认新密码
        etNewUserPasswordRe.setOnTextChangedListener(onTextChangedListener);
        etNewUserPasswordRe.setOnCheckableFocusChangeListener(onCheckableFocusListener);
        //自动获取焦点
        if (mCurrentPageType == CurrentPageType.NEW_USER_SET_PWD) {
            if (etPhoneWithCode.length() > 0) {
                etVerifyCode.requestFocus();
            } else {
                etPhoneWithCode.requestFocus();
            }
        }
    }

    /**
     * 切换页面
     */
    private void switchPage() {
        // Looked up here rather than in findViews because switchPage runs first and may prefill
        // and lock this field.
        etPhoneWithCode = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
        mUser = UserManager.getUser();
        // Without a stored user there is nothing to change, so the page closes.
        if (mUser == null) {
            finish();
            return;
        }
        // Only the string "1" means a password exists; null or any other value selects the
        // set-password flow, and calling equals on the literal avoids failing on null.
        if ("1".equals(mUser.getHasPassword())) {
            this.mCurrentPageType = CurrentPageType.MODIFY_PWD;
        } else {
            this.mCurrentPageType = CurrentPageType.NEW_USER_SET_PWD;
            //用户是否已经设置了手机号？(用户手机号)
            if (!TextUtils.isEmpty(mUser.getPhone())) {
                etPhoneWithCode.setEnabled(false);
                etPhoneWithCode.setText(mUser.getPhone());
            }
        }
        if (mCurrentPageType == CurrentPageType.NEW_USER_SET_PWD) {
            findViewById(R.id.ll_new_user_set_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_modify_pwd).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_new_user_set_pwd).setVisibility(View.GONE);
            findViewById(R.id.ll_modify_pwd).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks stop at the first failure: emptiness in order, then each field's valid flag,
            // then an exact match of new and confirmation; only then does the async task start
            // with trimmed old and new passwords.
            case R.id.btn_confirm: {
                et.requestFocus();
                if (!etOldPassword.checkIsEmpty(R.string.password_old_hint) && !etNewPassword.checkIsEmpty
                        (R.string.password_new_hint) && !etNewPasswordRe.checkIsEmpty(R.string
                        .password_new_re_hint)) {
                    if (checkInputValid(etOldPassword, etNewPassword, etNewPasswordRe)) {
                        if (etNewPassword.getText().toString().equals(etNewPasswordRe.getText().toString())) {
                            executeAsyncTask(TASK_DO_MODIFY, etOldPassword.getText().toString().trim(),
                                    etNewPassword.getText().toString
                                            ().trim());
                        } else {
                            ToastUtil.toastFree(R.string.password_new_tip);
                            etNewPasswordRe.requestFocus();
                        }
                    }
                }
            }
            break;
            case R.id.btn_gen_vertify_code: {
                // The presenter sends the request and reports through getVerifyBefore,
                // getVerifySuccess or getVerifyFail.
                mSetNewUserPwdPresenter.getVerifyCodeByPhoneNumber(etPhoneWithCode.getText().toString());
            }
            break;
            case R.id.btn_set: {
                // The analytics event is sent before validation, so it is counted even when the
                // input is rejected.
                onEvent(MainApplication.getStringById(R.string.umeng_event_me_my_info_save_password));
                if (!etPhoneWithCode.checkIsEmpty(R.string.input_cellphone) && !etVerifyCode.checkIsEmpty(R.string
                        .vertify_code_hint) && !etNewPassword.checkIsEmpty
                        (R.string.password_new_hint) && !etNewUserPasswordRe.checkIsEmpty(R.string
                        .password_new_re_hint)) {
                    if (checkInputValid(etPhoneWithCode, etVerifyCode, etNewPassword, etNewUserPasswordRe)) {
                        if (etNewUserPasswordRe.getText().toString().equals(etNewPassword.getText().toString())) {
                            // Here the new password is MD5-hashed on the UI thread and sent with
                            // the phone, code and account id, whereas the modify path hashes
                            // inside the background task.
                            mSetNewUserPwdPresenter.setNewPwdByPhoneNumber(etPhoneWithCode.getText().toString(),
                                    etVerifyCode.getText().toString(), MD5Util.MD5(etNewPassword.getText().toString
                                            ()), mUser.getAccountId());
                        } else {
                            ToastUtil.toastFree(R.string.password_new_tip);
                            etNewUserPasswordRe.requestFocus();
                        }
                    }
                }
            }
            break;
            case R.id.ll_toolbar_left: {
                finish();
            }
            break;
            // Only moves focus to et, then falls into the empty default branch.
            case R.id.ll_modify_password: {
                et.requestFocus();
            }
            default: {

            }
            break;
        }

    }

    /**
     * Returns false at the first field that is empty after trimming or already flagged invalid,
     * marking it invalid, focusing it and refreshing its icon; later fields are not examined. With
     * no arguments it returns true.
     */
    private boolean checkInputValid(EditTextCheckable... editTextCheckables) {
        if (editTextCheckables.length > 0) {
            for (int i = 0; i < editTextCheckables.length; i++) {
                if (TextUtils.isEmpty(editTextCheckables[i].getText().toString().trim()) || !editTextCheckables[i]
                        .isValid()) {
                    //标记为无效
                    editTextCheckables[i].setValid(false);
                    editTextCheckables[i].requestFocus();
                    editTextCheckables[i].updateIconStatus();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page closes only when both the request code and the result code equal these values;
        // any other result leaves it open.
        if (requestCode == 111 && resultCode == 1006) {
            finish();
        }
    }

    @Override
    protected Object doInBackgroundTask(int taskFlag, Object... params) throws NormalException {
        switch (taskFlag) {
            case TASK_DO_MODIFY: {
                // Both passwords are MD5-hashed off the UI thread before the request; the returned
                // value arrives as result in onPostExecuteTask, while other flags fall through to
                // the base class.
                return UserNetManager.modifyPassword(MD5Util.MD5((String) (params[0])), MD5Util.MD5((String)
                        (params[1])));
            }
            default:
                break;
        }
        return super.doInBackgroundTask(taskFlag, params);
    }

    @Override
    protected void onPostExecuteTask(int taskFlag, Object[] params, Object result) throws NormalException {
        super.onPostExecuteTask(taskFlag, params, result);
        switch (taskFlag) {
            case TASK_DO_MODIFY: {
                // The result is unboxed as a boolean; false leaves the page open and shows nothing
                // here.
                boolean itemObj = (boolean) result;
                if (itemObj) {
                    ToastUtil.toastFree(R.string.modify_password_success);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecuteTaskError(int taskFlag, Object[] params, Exception e) {
        // A null exception is ignored without a toast or log.
        if (e == null) {
            return;
        }
        if (e instanceof NormalException) {
            //token失效
            if (UserManager.checkTokenTimeOut(this, new BaseResponse().setCode(((NormalException) e).getErrCode()))) {
                return;
            }
        }
        // Any other error shows its message and is logged under this class name.
        ToastUtil.toastFree(e.getMessage());
        LogUtils.e(getClass().getSimpleName(), e);
    }

    @Override
    public void setNewUserPwdBefore() {
        // The dialog is kept in mProgressDialog so the success and failure callbacks can dismiss
        // it; verification-code requests reuse the same field.
        mProgressDialog = ProgressDialogManager.show(this, false);
    }

    @Override
    public void setNewUserPwdSuccess(String successMsg) {
        // After dismissing, the caller receives result -1, the value of Activity.RESULT_OK, before
        // this page finishes.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        ToastUtil.toastShort(this, MainApplication.getStringById(R.string.set_password_success));
        //1.通知调用页设置成功
        setResult(-1);
        //2.关闭当前页.
        finish();
    }

    @Override
    public void setNewUserPwdFail(String errorMsg) {
        ToastUtil.toastShort(this, errorMsg);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Focus returns to the code field, since a wrong or expired code is a likely cause of the
        // failure.
        etVerifyCode.requestFocus();
    }

    @Override
    public void getVerifyBefore() {
        mProgressDialog = ProgressDialogManager.show(this, false);
    }

    @Override
    public void getVerifySuccess() {
        ToastUtil.toastShort(this, "短信已发送，请注意查收");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The button stays disabled until the countdown's onFinish re-enables it; the countdown
        // starts only here, so a failed request leaves the button usable.
        btnGetVerifyCode.setEnabled(false);
        myCountDownTask.start();
    }

    @Override
    public void getVerifyFail(String errormsg) {
        ToastUtil.toastShort(this, errormsg);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public String setPageEventId() {
        // Supplies this page's analytics event id, read from a string resource.
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_modifyPassword);
    }
}
