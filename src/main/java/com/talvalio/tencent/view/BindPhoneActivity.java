/*
 * Binds a phone number to a third-party account in two steps on one screen: entering the phone
 * number, then entering the SMS verification code. The current step is held in mCurrentPageType,
 * and switchPage swaps the two input panels to match it. The Next and get-code buttons pass the
 * field values to BindPhonePresenter. The presenter answers through the IBindPhoneViewBiz
 * callbacks, which start the resend countdown, move to the code step, or finish the screen with
 * result code 1001.
 */
package com.talvalio.tencent.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.model.User;
import com.talvalio.tencent.biz.IBindPhoneViewBiz;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.tencent.presenter.BindPhonePresenter;
import com.talvalio.util.CommonUtils;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 绑定手机号
 * */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, IBindPhoneViewBiz {

    /**
     * The presenter is given this activity as its view, so its results come back through the
     * IBindPhoneViewBiz methods implemented below.
     */
    BindPhonePresenter mBindPhonePresenter = new BindPhonePresenter(this);

    enum CurrentPageType {
        /**
         * 绑定手机号
         */
        LOGIN_INPUT_BIND_PHONE,
        /**
         * 输入验证码
         */
        LOGIN_INPUT_VERIFY
    }

    /**
     * 当前页面类型
     */
    private CurrentPageType mCurrentPageType;

    private EditTextCheckable etPhone;
    public EditTextCheckable etVerifyCode;
    public Button btnGetCode;
    private View tvSendMsgHint;
    private View llInputVerify;
    private View llInputPhone;
    private Button btnNext;
    private TextView tvTitle;
    private boolean isGettingVerifyCode = false;
    private BindPhoneActivity mContext;


    /**
     * Counts down 60000 ms in 1000 ms ticks after a code is sent, and keeps the get-code button
     * disabled until it finishes. The activity reaches the callbacks only through a WeakReference
     * and is checked for null and isFinishing, so a finished screen's views are never touched.
     */
    private MyCountDownTask myCountDownTask = new MyCountDownTask(this, 60000L, 1000L) {
        @Override
        public void onTick(@Nullable WeakReference<Activity> activity, long millisUntilFinished) {
            if (activity != null) {
                BindPhoneActivity baseActivity = (BindPhoneActivity) activity.get();
                if (baseActivity != null && !baseActivity.isFinishing()) {
                    // Shows whole seconds remaining, e.g. millisUntilFinished 45300 gives 45300 /
                    // 1000 = 45 in the wait label.
                    baseActivity.btnGetCode.setText(MainApplication.getFormatStringById(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));
                }

            }
        }

        @Override
        public void onFinish(@Nullable WeakReference<Activity> activity) {
            if (activity != null) {
                BindPhoneActivity baseActivity = (BindPhoneActivity) activity.get();
                if (baseActivity != null && !baseActivity.isFinishing()) {
                    // Restores the normal label and re-enables the button, so the user can request
                    // a new code.
                    baseActivity.btnGetCode.setText(MainApplication.getFormatStringById(R.string.gen_vertify_code));
                    baseActivity.btnGetCode.setEnabled(true);
                    baseActivity.isGettingVerifyCode = false;
                }
            }
        }

    };
    private ThirdUser thirdUser;
    private ImageView imageView;

    /**
     * Shared by both input fields and told apart by view id. A non-empty field gets its validity
     * mark refreshed from CommonUtils. The Next button is then recomputed for every change,
     * including when the field becomes empty.
     */
    EditTextCheckable.OnTextChangedListener textChangedListener = new EditTextCheckable.OnTextChangedListener() {
        @Override
        public boolean onTextChange(EditTextCheckable editTextCheckable, String text) {
            switch (editTextCheckable.getId()) {
                case R.id.et_phone:
                    if (!TextUtils.isEmpty(text)) {
                        etPhone.setValid(CommonUtils.isPhoneNumber(etPhone.getText().toString()));
                    }
                    break;
                case R.id.et_verify_code:
                    if (!TextUtils.isEmpty(text)) {
                        etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode.getText().toString()));
                        etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode.getText().toString()));
                    }
                    break;

            }
            // The Next button's state depends only on field length in setBtnNextEnable, not on the
            // validity mark set above.
            setBtnNextEnable();
            return true;
        }
    };

    /**
     * Re-validates a field only when it loses focus and already holds text, so an empty field is
     * not flagged while untouched.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditTextCheckable) {
                EditTextCheckable editTextCheckable = (EditTextCheckable) v;
                if (editTextCheckable.length() > 0) {
                    switch (v.getId()) {
                        case R.id.et_phone:
                            if (!hasFocus) {
                                etPhone.setValid(CommonUtils.isPhoneNumber(etPhone.getText().toString()));
                            }
                            break;
                        case R.id.et_verify_code:
                            if (!hasFocus) {
                                etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode.getText().toString()));
                            }
                            break;
                    }
                }
                // Hands the event on to the field's own onFocusChange, because setting this
                // listener would otherwise bypass the widget's own focus handling.
                editTextCheckable.onFocusChange(v, hasFocus);
            }
        }
    };

    /**
     * Set by inputPhoneGetVerify and dismissed on success, on error, or in onDestroy.
     */
    CxyProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mContext = BindPhoneActivity.this;
        // Starts on the phone step. initView must run before switchPage, because switchPage reads
        // the views it looks up.
        mCurrentPageType = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
        initView();
        switchPage();
        initData();
    }

    private void initData() {

        // Expects the launching intent to carry a serializable ThirdUser under "USER_INFO". Its
        // auth type and data are sent with every presenter request.
        thirdUser = (ThirdUser) getIntent().getExtras().getSerializable("USER_INFO");
        String avatarUrl = thirdUser.getAvatar().trim();
        // Loads the account avatar as a circle, showing the default head image until the load
        // completes.
        Glide.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.img_ib_common_head_default_logined)
                .thumbnail(0.1f)
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .into(imageView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing, so it is not left attached to a destroyed activity.
        if (null != mProgressDialog) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * Called only after a code has been sent. It locks the get-code button, shows the "message
     * sent" hint and starts the countdown that unlocks the button again.
     */
    private void checkReGet() {
        btnGetCode.setEnabled(false);
        isGettingVerifyCode = true;
        tvSendMsgHint.setVisibility(View.VISIBLE);
        myCountDownTask.start();
    }

    private void initView() {
        findViewById(R.id.btn_next).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(MainApplication.getStringById(R.string.phone_verify));
        llInputPhone = findViewById(R.id.ll_input_phone);
        llInputVerify = findViewById(R.id.ll_input_verify);
        etPhone = (EditTextCheckable) findViewById(R.id.et_phone);
        etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        etPhone.setOnTextChangedListener(textChangedListener);
        etVerifyCode.setOnTextChangedListener(textChangedListener);
        etPhone.setOnFocusChangeListener(focusChangeListener);
        etVerifyCode.setOnFocusChangeListener(focusChangeListener);
        btnGetCode = (Button) findViewById(R.id.btn_gen_vertify_code);
        btnGetCode.setOnClickListener(this);
        tvSendMsgHint = findViewById(R.id.tv_send_msg_hint);
        imageView = ((ImageView) findViewById(R.id.iv_head));
        tvSendMsgHint.setVisibility(View.GONE);
        btnNext.setEnabled(false);
    }

    /**
     * Shows the panel for mCurrentPageType and hides the other. The phone panel slides in from the
     * left and the code panel from the right.
     */
    private void switchPage() {
        Animation hideAnimationR = AnimationUtils.loadAnimation(mContext, R.anim.disappear_right);
        Animation hideAnimationL = AnimationUtils.loadAnimation(mContext, R.anim.disappear_left);
        Animation showAnimationR = AnimationUtils.loadAnimation(mContext, R.anim.appear_right);
        Animation showAnimationL = AnimationUtils.loadAnimation(mContext, R.anim.appear_left);

        if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_BIND_PHONE) {
            llInputVerify.setVisibility(View.GONE);
            llInputPhone.setVisibility(View.VISIBLE);

            llInputVerify.setAnimation(hideAnimationR);
            llInputPhone.setAnimation(showAnimationL);

            btnNext.setText(MainApplication.getStringById(R.string.activity_bind_phone_next));

            // An empty phone field gets focus and disables Next. An 11-character number enables
            // Next. Any other length leaves the button's state unchanged.
            if (TextUtils.isEmpty(etPhone.getText())) {
                etPhone.requestFocus();
                btnNext.setEnabled(false);
            } else {
                if (etPhone.length() == 11) {
                    btnNext.setEnabled(true);
                }
            }
        } else if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_VERIFY) {
            llInputVerify.setVisibility(View.VISIBLE);
            llInputPhone.setVisibility(View.GONE);

            llInputPhone.setAnimation(hideAnimationL);
            llInputVerify.setAnimation(showAnimationR);

            btnNext.setText(MainApplication.getStringById(R.string.activity_bind_phone_complete));

            // The code step only moves focus here and does not touch the Next button. The button
            // stays disabled from the phone-step click until an edit to the code field calls
            // setBtnNextEnable.
            if (TextUtils.isEmpty(etVerifyCode.getText().toString())) {
                etVerifyCode.requestFocus();
            }
        }
    }


    /**
     * 根据输入框的填写情况设置下一步按钮是否可用
     */

    private void setBtnNextEnable() {
        // An 11-character phone number is required on the phone step, and a 6-character code on
        // the code step. For example, a 5-digit code keeps Next disabled.
        if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_BIND_PHONE) {
            if (etPhone.length() == 11) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }
        } else {

            if (etVerifyCode.length() == 6) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // On the code step, the toolbar's left view goes back to the phone step. On the phone
            // step it closes the screen, the same as handleBack.
            case R.id.ll_toolbar_left:
                if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_VERIFY) {
                    mCurrentPageType = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
                    switchPage();
                } else {
                    if (!isFinishing())
                        finish();
                }
                break;
            case R.id.btn_gen_vertify_code:
                // Requests a code for the current phone text without checking it here. The button
                // is locked only once getVerifySuccess arrives.
                mBindPhonePresenter.getVerify(etPhone.getText().toString(),thirdUser.getAuthType());
                break;

            case R.id.btn_next:
                if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_VERIFY) {

                    // Submits the third-party user with the entered phone number and code. The
                    // result comes back through createUserSuccess or createUserFail.
                    mBindPhonePresenter.loadUserInfo(thirdUser,etPhone.getText().toString(),etVerifyCode.getText().toString());
                } else {
                    // Disabled here to block repeat submits while the request runs. phoneBindError
                    // enables it again.
                    btnNext.setEnabled(false);
                    tvSendMsgHint.setVisibility(View.GONE);
                    mBindPhonePresenter.getVerify(etPhone.getText().toString(),thirdUser.getAuthType());
                }
                break;
        }
    }

    @Override
    public boolean keyBackEvent(KeyEvent keyEvent) {

        handleBack();
        // Returning true means the back key is fully handled here, so the code step steps back
        // instead of closing.
        return true;
    }

    private void handleBack() {
        if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_VERIFY) {
            mCurrentPageType = CurrentPageType.LOGIN_INPUT_BIND_PHONE;
            switchPage();
        } else if (mCurrentPageType == CurrentPageType.LOGIN_INPUT_BIND_PHONE) {
            finish();
        }
    }

    /**
     * 功能：设置页面的事件id
     */
    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_bindPhone);
    }


    @Override
    public void inputPhoneGetVerify(String phone, String userName) {
        // The phone and userName arguments are not used here. This callback only shows a progress
        // dialog that cannot be cancelled.
        mProgressDialog = ProgressDialogManager.show(BindPhoneActivity.this, false);
    }

    @Override
    public void phoneBindError(String errorMsg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        ToastUtil.toastShort(BindPhoneActivity.this, errorMsg);
        // Re-enables Next so the user can retry after the failed phone step.
        btnNext.setEnabled(true);
    }

    @Override
    public void getVerifySuccess() {
        // Starts the countdown before switching to the code step, so the get-code button is
        // already locked when the code panel appears.
        checkReGet();
        mCurrentPageType = CurrentPageType.LOGIN_INPUT_VERIFY;
        switchPage();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void createUserSuccess(User user, String message) {
        // Result code 1001 tells the calling screen that binding succeeded. An empty message
        // closes at once. Otherwise the screen closes only after the message dialog is confirmed.
        setResult(1001);
        if(TextUtils.isEmpty(message)){
            finish();
        }else {
            AlertDialogManager.showCustomizeDialog(this, null,
                    message, null, "确定",
                    null, new AlertDialogManager.CustomizeDialogLister() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                    finish();
                } }, false, false);
        }

    }

    @Override
    public void createUserFail(String message) {
        // Only shows the message. The screen stays on the code step, so the user can correct the
        // code and submit again.
        ToastUtil.toastShort(BindPhoneActivity.this, message);
    }
}
