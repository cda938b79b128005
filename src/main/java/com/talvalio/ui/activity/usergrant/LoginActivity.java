/*
 * Runs the sign-in screen, which offers two swappable pages: phone plus password, and phone plus
 * SMS code. It also offers WeChat, QQ and Alipay sign-in through presenters that call back into
 * the IAuthViewBiz methods. Clicks validate the fields and start numbered background tasks;
 * doInBackgroundTask calls UserNetManager, and onPostExecuteTask or onPostExecuteTaskError handles
 * the outcome. Signup, password reset and phone binding run as child screens, and a result of 1001
 * from them counts as a sign-in. Every successful path ends in onLoginFinished, which broadcasts
 * the outcome, sets result 1002, may open a follow-up screen and closes this one.
 */
package com.talvalio.ui.activity.usergrant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.ProgressDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.CxyProgressDialog;
import com.drarinor.applib.widget.EditTextCheckable;
import com.tencent.tauth.Tencent;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AlertDialogManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.LoadAppSettingTask;
import com.talvalio.common.task.MyCountDownTask;
import com.talvalio.common.task.ResetAssertCouponIntagralTask;
import com.talvalio.http.network.UserNetManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.User;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.tencent.biz.IAuthViewBiz;
import com.talvalio.tencent.model.ThirdUser;
import com.talvalio.tencent.presenter.AliPayAuthPresenter;
import com.talvalio.tencent.presenter.QQAuthPresenter;
import com.talvalio.tencent.presenter.WeChatPresenter;
import com.talvalio.tencent.view.BindPhoneActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.MyAppUtils;
import com.drarinor.applib.utils.crypt.MD5Util;

import java.lang.ref.WeakReference;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivityAsync implements View.OnClickListener, IAuthViewBiz {
    /**
     * Bundle key under which doNotExistUser hands the ThirdUser to BindPhoneActivity; the
     * receiving screen has to read it with the same key.
     */
    public static final String USER_INFO = "USER_INFO";

    /**
     * Task ids passed to executeAsyncTask and switched on in doInBackgroundTask, onPostExecuteTask
     * and onPostExecuteTaskError, so each must stay distinct.
     */
    public static final int TASK_LOGIN = 10;
    public static final int TASK_GEN_VERIFY_CODE = 12;
    public static final int TASK_LOGIN_WITH_CODE = 13;

    /**
     * 是否需要处理用户改变后的事件
     */
    private boolean isNeedToHandleAfterUserChanged;
    /**
     * 记录登录前的用户id
     */
    private String oldAccountId;
    /**
     * 当前登录页面的上下文
     */
    private Activity mContext = LoginActivity.this;
    /**
     * Set by the password text listener and cleared after a child screen returns 1001; while it is
     * true, doInBackgroundTask hashes the password with MD5 before sending it, and while it is
     * false the text is sent unchanged.
     */
    private boolean isPasswordChanged = false;
    /**
     * 登录成功后传递跳转的页面
     */
    private String nextActivityName = "";
    /**
     * 微信
     */
    private WeChatPresenter weChatPresenter = new WeChatPresenter(this);

    /**
     * 登录返回的数据
     */
    private Intent loginRst = new Intent();
    /**
     * View references filled by findViews, which onCreate calls before any setup method that uses
     * them.
     */
    private View layoutHeader;
    private View layoutBody;
    private TextView tvTitleRight;
    private TextView tvTitle;
    private Button btnLogin;
    /**
     * 请求焦点的输入框
     */
    private EditText et;
    private Button btnGetCode;
    private TextView tvUserProtocolTipWithCode;
    /**
     * 登录获取验证码-客户协议
     */
    public static String licenseURL = "";
    private Button btnLoginWithCode;

    /**
     * qq登录
     */
    QQAuthPresenter mQQAuthPresenter = null;
    /**
     * Login type that TASK_LOGIN_WITH_CODE sends to UserNetManager.login; onCreate sets it to
     * LOGIN_WITH_PASSWORD, and only a click on tv_loginWithCode changes it to
     * LOGIN_WITH_VERIFY_CODE.
     */
    private UserNetManager.LoginType loginToCodeType;
    private AliPayAuthPresenter aliPayAuthPresenter;

    /**
     * Called before a third-party authorization starts: it closes any dialog still showing and
     * opens a new progress dialog, so only one is visible at a time.
     */
    @Override
    public void doGoAuthBefore(String authType) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialogManager.show(this, false);
    }

    /**
     * 授权登录取消
     *
     * @param type 授权类型
     */
    @Override
    public void doAuthCancel(final String type) {
        // Wrapped in runOnUiThread so the toast and the dialog change run on the main thread,
        // whatever thread the presenter calls from. Only "weiXin" gets the WeChat text; every
        // other type, "alipay" included, shows the QQ text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type.equals("weiXin")) {
                    ToastUtil.toastShort(mContext, "微信授权取消");
                } else {
                    ToastUtil.toastShort(mContext, "QQ授权取消");
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * 授权失败
     *
     * @param type 授权类型
     */
    @Override
    public void doAuthFail(String type) {
        // The generic text stays when the type is not one of "qq", "weiXin" or "alipay".
        String msg = "授权登录失败";
        switch (type) {
            case "qq":
                msg = "QQ授权登录失败";
                break;
            case "weiXin":
                msg = "微信授权登录失败";
                break;
            case "alipay":
                msg = "支付宝授权登录失败";
                break;
        }
        ToastUtil.toastFree(msg);
        dismissProgressDialog();
    }

    /**
     * 存在过的用户
     */
    @Override
    public void doExistUser(User user, String token) {
        // The presenter has already handled the returned user and token; this only closes the
        // dialog and lets onLoginFinished check UserManager.isLogined().
        dismissProgressDialog();
        onLoginFinished();
    }

    /**
     * 不存在过的用户
     */
    @Override
    public void doNotExistUser(String type, ThirdUser thirdUser) {
        // A third-party account with no linked user goes on to phone binding under request code
        // 114; onActivityResult treats a result of 1001 for that code as a finished sign-in.
        dismissProgressDialog();
        Intent i = new Intent();
        i.setClass(this, BindPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(USER_INFO, thirdUser);
        i.putExtras(bundle);
        startActivityForResult(i, 114);
    }

    /**
     * 获取用户信息失败
     *
     * @param msg  提示信息
     * @param code
     */
    @Override
    public void doCXYGetUserInfoError(String msg, String code) {
        // Shows the server message and closes the dialog, so the user stays on this screen.
        ToastUtil.toastShort(this, msg);
        dismissProgressDialog();
    }

    /**
     * 获取用户信息
     */
    @Override
    public void doGetUserInfo() {
        // Swaps the dialog for one carrying a user-info message, posted to the UI thread like
        // doAuthCancel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                mProgressDialog = ProgressDialogManager.show(LoginActivity.this, "正在获取用户信息", false);
            }
        });
    }

    /**
     * Does nothing when no dialog was created or it is not showing, so callbacks can call it in
     * any order.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 微信登录回调
     *
     * @param authSucceed 授权是否成功
     */
    @Override
    public void doGoWeChatAuthResult(Boolean authSucceed) {
        // On success the dialog is left open, because the later callbacks (doGetUserInfo,
        // doExistUser, doNotExistUser) replace or close it.
        if (!authSucceed) {
            dismissProgressDialog();
        }
    }

    /**
     * The single progress dialog shared by all the auth callbacks, the helper above and onDestroy.
     */
    CxyProgressDialog mProgressDialog;

    /**
     * Setup order matters: findViews must fill the fields first, the setup methods then attach
     * listeners, and autoFillPhone runs last so its setText goes through the listeners that enable
     * the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubActivityBeforeOnResume(this,MainApplication.getStringById(R.string.activity_login));
        setContentView(R.layout.activity_login);


        // Builds the QQ presenter on a Tencent SDK instance; onActivityResult forwards the SDK's
        // login request code to it.
        mQQAuthPresenter = new QQAuthPresenter(Tencent.createInstance("YOUR_TENCENT_APP_ID", this), this);
        aliPayAuthPresenter = new AliPayAuthPresenter(this);
        //透明状态栏
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));

        findViews();
        initData();
        setupCellphoneWithPasswordViews();
        setupCellphoneWithCodeViews();
        // Puts the last saved phone into both phone fields before the first page switch.
        autoFillPhone();

        //默认页面
        mCurrentPageType = CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD;
        // This page type is what switchPage reads below to decide which layout to show.
        loginToCodeType = UserNetManager.LoginType.LOGIN_WITH_PASSWORD;

        // Focuses the code page fields first; switchPage then runs for the password page and makes
        // its own focus request after this one.
        etPhoneWithCode.requestFocus();
        if (CommonUtils.isPhoneNumber(etPhoneWithCode.getText().toString().trim())) {
            etVerifyCode.requestFocus();
        }
        // Shows the password layout and copies the phone from the code page into etPhone.
        switchPage();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // Reads launch extras: "nextAcitivtyName" is the class name that startTargetActivityIfNeed
        // opens later, and "isNeedToHandleAfterUserChanged" decides whether onLoginFinished brings
        // MainActivity forward.
        tvTitleRight.setText(R.string.signup);

        Intent intent = this.getIntent();
        if (intent.hasExtra("nextAcitivtyName")) {
            nextActivityName = intent.getStringExtra("nextAcitivtyName");
        }
        // Remembers who was signed in before this screen, so onLoginFinished can tell whether the
        // account changed; an empty id means nobody was signed in.
        oldAccountId = UserManager.getUser().getAccountId();

        // The relogin event is sent only when an account was already signed in.
        if (!TextUtils.isEmpty(oldAccountId)) {
            onEvent(R.string.event_cxyapp_e_relogin);
        }
        isNeedToHandleAfterUserChanged = this.getIntent().getBooleanExtra(
                "isNeedToHandleAfterUserChanged", false);
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        // Binds every view the other methods use; every field read later by the listeners is set
        // here.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_toolbar_right);

        findViewById(R.id.ll_toolbar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.ib_toolbar_right).setVisibility(View.GONE);
        etPhone = (EditTextCheckable) this.findViewById(R.id.et_phone);
        etPhoneWithCode = (EditTextCheckable) findViewById(R.id.et_phoneWithCode);
        etPassword = (EditTextCheckable) this.findViewById(R.id.et_password);
        etVerifyCode = (EditTextCheckable) findViewById(R.id.et_verify_code);

        et = (EditText) findViewById(R.id.et);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLoginWithCode = (Button) findViewById(R.id.btn_signup);
        btnGetCode = (Button) findViewById(R.id.btn_gen_vertify_code);
        layoutCellphoneAndCode = findViewById(R.id.layout_cellphone_and_code);
        layoutCellphoneAndPassword = findViewById(R.id.layout_cellphone_and_password);

        layoutHeader = findViewById(R.id.layout_header);
        layoutBody = findViewById(R.id.layout_body);
        tvUserProtocolTipWithCode = (TextView) findViewById(R.id.tv_userProtocolTipWithCode);
        tvUserProtocolTipWithCode.setVisibility(View.GONE);
        // The status bar placeholder view is sized to the real status bar height so the content
        // starts below it.
        View viewStatusBar = findViewById(R.id.view_statusBar);
        int statusBarHeight = MyAppUtils.getStatusBarHeight(mContext);
        // The height is applied only on KitKat and later, and below Marshmallow the placeholder
        // also gets a solid gray background.
        if (MyAppUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) params;
            layoutParam.height = statusBarHeight;
            viewStatusBar.setLayoutParams(layoutParam);//要先设置长和宽，再设置背景图

            if (MyAppUtils.getAndroidSDKVersion() < Build.VERSION_CODES.M) {
                viewStatusBar.setBackgroundColor(getResources().getColor(R.color.mine_gray));
            }
        }
        // Sets the status bar mode on the activity through AppUtils.
        AppUtils.setStatusBarMode(this,true);

        tvTitle.setVisibility(View.GONE);
        tvTitleRight.setVisibility(View.VISIBLE);

        int h = DisplayUtils.getScreenHeight(mContext) - DisplayUtils.dip2px(mContext, 200);

        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);

        LinearLayout llThirdLogin = (LinearLayout) findViewById(R.id.ll_thirdLogin);
        llThirdLogin.setVisibility(View.VISIBLE);

        // Shows the link to the password page and routes its clicks to onClick.
        TextView tvLoginAccountPassword = (TextView) findViewById(R.id.tv_loginAccountPassword);
        tvLoginAccountPassword.setVisibility(View.VISIBLE);
        tvLoginAccountPassword.setOnClickListener(this);

    }


    /**
     * Closes the progress dialog when the activity is destroyed, so no dialog is left showing
     * after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sets up the phone-plus-code page: it resolves the agreement URL, attaches validation and
     * button-enable listeners, and caps the input lengths.
     */
    private void setupCellphoneWithCodeViews() {
        // Uses the cached "userAgreement" setting when it exists; otherwise licenseURL stays empty
        // until the settings load calls back.
        AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
        if (setting != null) {
            licenseURL = setting.getModelValue();
        } else {
            LoadAppSettingTask.AsyncCallback callback = new LoadAppSettingTask.AsyncCallback() {
                @Override
                public void callback(boolean isExcuteSuc) {
                    AppBaseSetting setting = AppBaseSettingManager.getAppBaseSettingByName("userAgreement");
                    if (setting != null) {
                        licenseURL = setting.getModelValue();
                    }
                }
            };
            // If a settings load is already running, the callback joins it instead of starting a
            // second LoadAppSettingTask.
            if (LoadAppSettingTask.isLoading) {//正在加载的App配置任务
                LoadAppSettingTask.addCallback(callback);
            } else {
                new LoadAppSettingTask(callback).execute();
            }
        }

        // Marks a field valid or invalid only when it loses focus and holds text; an empty field
        // keeps whatever validity it had before.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v instanceof EditTextCheckable) {
                    EditTextCheckable textCheckable = (EditTextCheckable) v;
                    // The check covers only the phone and code fields; any other EditTextCheckable
                    // still gets its icon updated below.
                    if (textCheckable.length() > 0) {
                        switch (v.getId()) {
                            case R.id.et_phoneWithCode:
                                if (!hasFocus)
                                    etPhoneWithCode.setValid(CommonUtils.isPhoneNumber(etPhoneWithCode
                                            .getText().toString()));
                                break;
                            case R.id.et_verify_code:
                                if (!hasFocus)
                                    etVerifyCode.setValid(CommonUtils.isVertifyCodeValid(etVerifyCode
                                            .getText().toString()));

                                break;

                            default:
                                break;
                        }
                    }

                    // 更新图标
                    textCheckable.onFocusChange(v, hasFocus);
                }

            }
        };

        // Strips leading and trailing spaces as the user types and refreshes the login button
        // after every change.
        EditTextCheckable.OnTextChangedListener textChangedListener = new EditTextCheckable.OnTextChangedListener() {

            @Override
            public boolean onTextChange(EditTextCheckable editTextCheckable, String text) {
                // Example: " 138" becomes "138" with the cursor at 3; the trimmed text passes this
                // length check, so a second pass changes nothing.
                if (text.length() != text.trim().length()) {
                    editTextCheckable.setText(text.trim());
                    editTextCheckable.setSelection(editTextCheckable.length());
                }
                setBtnLoginWithCodeEnable();
                return true;
            }

        };

        // The same listener objects serve both fields, and they tell the fields apart by view id.
        etPhoneWithCode.setOnFocusChangeListener(focusChangeListener);
        etPhoneWithCode.setOnTextChangedListener(textChangedListener);
        etVerifyCode.setOnFocusChangeListener(focusChangeListener);
        etVerifyCode.setOnTextChangedListener(textChangedListener);

        etPhoneWithCode.setMaxLength(Constants.getPhoneLength());
        // The code field is capped at 6 characters; the phone limit comes from
        // Constants.getPhoneLength().
        etVerifyCode.setMaxLength(6);
        // Runs once so the button starts disabled until both fields hold text.
        setBtnLoginWithCodeEnable();

        String registerTip = getString(R.string.activity_login_login_tip);
        // The tip text must contain "《", because the white span runs from that character to the
        // end of the string.
        int indexAgreement = registerTip.indexOf("《");
        SpannableString strRegister = new SpannableString(registerTip);
        strRegister.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)),
                indexAgreement, strRegister.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvUserProtocolTipWithCode.setText(strRegister);

        // Hides the password row that belongs to this shared layout and relabels the code page
        // button as the login button.
        findViewById(R.id.ll_password).setVisibility(View.GONE);
        btnLoginWithCode.setText(MainApplication.getStringById(R.string.login));
    }

    /**
     * Enables the code login button once both fields have at least one character; the real format
     * checks happen on click.
     */
    private void setBtnLoginWithCodeEnable() {
        if (etPhoneWithCode.length() > 0 && etVerifyCode.length() > 0) {
            btnLoginWithCode.setEnabled(true);
        } else {
            btnLoginWithCode.setEnabled(false);
        }

    }

    /**
     * 初始化密码登录按钮Focus监听
     */
    private void setupCellphoneWithPasswordViews() {
        // Focus listener for the password page; unlike the code page version, it also refreshes
        // the login button on every focus change.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (v instanceof EditTextCheckable) {
                    EditTextCheckable textCheckable = (EditTextCheckable) v;
                    // As on the code page, a field is checked only when it has text and focus is
                    // leaving it.
                    if (textCheckable.length() > 0) {
                        switch (v.getId()) {
                            case R.id.et_phone:
                                if (!hasFocus)
                                    etPhone.setValid(CommonUtils.isPhoneNumber(etPhone
                                            .getText().toString()));
                                break;
                            case R.id.et_password:
                                if (!hasFocus)
                                    etPassword.setValid(CommonUtils.isPasswordValid(etPassword
                                            .getText().toString()));

                                break;

                            default:
                                break;
                        }
                    }

                    // 更新图标
                    textCheckable.onFocusChange(v, hasFocus);
                    setBtnLoginEnable();
                }

            }
        };

        // Returns before any listener is attached if either field was not found.
        if (etPhone == null || etPassword == null) {
            return;
        }

        etPhone.setOnFocusChangeListener(focusChangeListener);
        etPassword.setOnFocusChangeListener(focusChangeListener);

        // 监听密码变化
        EditTextCheckable.OnTextChangedListener textChangedListener = new EditTextCheckable.OnTextChangedListener() {

            @Override
            public boolean onTextChange(EditTextCheckable editTextCheckable, String text) {
                // Validates the phone as it is typed, and the password both as it is typed and
                // after trimming.
                switch (editTextCheckable.getId()) {
                    case R.id.et_phone:
                        if (!TextUtils.isEmpty(text)) {
                            etPhone.setValid(CommonUtils.isPhoneNumber(etPhone
                                    .getText().toString()));
                        }
                        break;
                    case R.id.et_password:
                        // Any edit of the password, even a trim, sets the flag that makes
                        // doInBackgroundTask send an MD5 hash.
                        isPasswordChanged = true;
                        if (text.length() != text.trim().length()) {
                            etPassword.setText(text.trim());
                            etPassword.setSelection(etPassword.length());
                        }
                        // An empty field is not marked invalid here; the click handler for
                        // btn_login covers that case.
                        if (!TextUtils.isEmpty(text)) {
                            etPassword.setValid(CommonUtils.isPasswordValid(etPassword
                                    .getText().toString()));
                        }
                        break;
                    default:
                        break;
                }

                setBtnLoginEnable();
                return true;
            }

        };

        etPhone.setOnTextChangedListener(textChangedListener);
        etPassword.setOnTextChangedListener(textChangedListener);
        // The password is capped at 25 characters and the phone at the length given by Constants.
        etPassword.setMaxLength(25);
        etPhone.setMaxLength(Constants.getPhoneLength());
        // The IME "done" or enter key hides the keyboard and clicks the login button; any other
        // action returns false so the default handling runs.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    MyAppUtils.switchSoftInputShowHide(LoginActivity.this);
                    btnLogin.performClick();
                } else {
                    return false;
                }

                return true;
            }
        });

        // The button starts disabled; it is enabled only through setBtnLoginEnable once both
        // fields hold text.
        btnLogin.setEnabled(false);
    }

    /**
     * 自动填充上次登录的手机号
     */
    private void autoFillPhone() {
        // The phone comes from preferences under "lastLoginPhone", and nothing is filled when it
        // is empty.
        String phone = SPManager.get("lastLoginPhone", "");
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            etPhoneWithCode.setText(phone);
            etPhone.setSelection(etPhone.getText().length());
        }

    }

    /**
     * 登录按钮有效性
     */
    protected void setBtnLoginEnable() {
        // Enables the password login button only when both fields are non-empty.
        if (etPassword.length() > 0 && etPhone.length() > 0) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    /**
     * Central click handler; a click is ignored whenever AppUtils.isFastClick() returns true.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.ll_toolbar_left://返回
                handleBack();
                break;
            // Signup uses request code 102; onActivityResult treats a 1001 result for it as a
            // finished sign-in.
            case R.id.ll_toolbar_right://注册
                onEvent(R.string.umeng_event_login_fast_registration);
                Intent intent = new Intent(this, SignupActivity.class);
                startActivityForResult(intent, 102);
                break;
            // Reset password uses request code 105 and passes the trimmed phone only when it is
            // not empty.
            case R.id.tv_forgot://忘记密码
                onEvent(R.string.umeng_event_login_forget_password);
                String phone = etPhone.getText().toString().trim();
                Intent intentResetPass = new Intent(this, ResetPasswordActivity.class);
                if (!TextUtils.isEmpty(phone)) {
                    intentResetPass.putExtra("phone", phone);
                }
                startActivityForResult(intentResetPass, 105);
                break;
            // Moves focus into the et view and hides the keyboard, then checks the phone and then
            // the password, stopping at the first invalid one.
            case R.id.btn_login://登录
                onEvent(R.string.umeng_event_login_sign_in);
                et.requestFocus();
                AppUtils.hideSoftInput(et);

                if (!etPhone.isValid()) {
                    ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
                    etPhone.requestFocus();
                    break;
                }
                // A password field that is still marked valid but empty is forced invalid, so the
                // next check rejects it and its icon shows the error.
                if (etPassword.isValid()
                        && (etPassword.getText().toString()).length() == 0) {
                    etPassword.setValid(false);
                    etPassword.updateIconStatus();
                }
                if (!etPassword.isValid()) {
                    ToastUtil.toastFree(R.string.password_input_tip, Gravity.CENTER);
                    etPassword.requestFocus();
                } else {
                    // Sends the trimmed phone and password; doInBackgroundTask reads them as
                    // params[0] and params[1].
                    executeAsyncTask(TASK_LOGIN, etPhone.getText().toString().trim(),
                            etPassword.getText().toString().trim());
                }
                break;
            // Despite its id, this button signs in with phone plus code; a true result from
            // checkIsEmpty stops the sign-in with no further action here.
            case R.id.btn_signup:
                et.requestFocus();
                AppUtils.hideSoftInput(et);

                if (!etPhoneWithCode.isValid()) {
                    ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
                    etPhoneWithCode.requestFocus();
                } else if (etVerifyCode.checkIsEmpty(R.string.vertify_code_tip, Gravity.CENTER)) {
                } else {
                    // The analytics event is sent only when the current page is the password page.
                    if (mCurrentPageType != CurrentPageType.LOGIN_WITH_CODE) {
                        if (mCurrentPageType == CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD) {
                            onEvent(MainApplication.getStringById(R.string.umeng_event_login_active_verifiycode));
                        }
                    }
                    //执行登录
                    executeAsyncTask(TASK_LOGIN_WITH_CODE, etPhoneWithCode.getText().toString().trim(), etVerifyCode.getText().toString().trim());
                }
                break;
            // Requests an SMS code only for a phone that passes the format check and only while no
            // countdown is running; during a countdown a wait message is shown.
            case R.id.btn_gen_vertify_code:
                //发送获取验证码的请求
                if (!CommonUtils.isPhoneNumber(etPhoneWithCode.getText().toString().trim())) {
                    ToastUtil.toastFree(R.string.phone_input_error_tip, Gravity.CENTER);
                } else if (!isGettingVerifyCode) {
                    // The phone field is read directly, so its validity flag does not matter here.
                    executeAsyncTask(TASK_GEN_VERIFY_CODE,
                            etPhoneWithCode.getText().toString().trim());

                } else {
                    ToastUtil.toastFree("验证码已下发，请稍后", Gravity.CENTER);
                }
                break;
            // WeChat, QQ and Alipay sign-in hand over to their presenters, which report back
            // through the IAuthViewBiz callbacks above.
            case R.id.iv_loginByWechat://微信登录
                onEvent(MainApplication.getStringById(R.string.umeng_event_login_weixin));
                weChatPresenter.goWeChatAuthLogin(this);
                break;
            case R.id.tv_loginByQQ://qq登录
                onEvent(MainApplication.getStringById(R.string.umeng_event_login_qq));
                mQQAuthPresenter.goQQAuthLogin(this);
                break;
            // A tap on the page body clears the keyboard by moving focus into the et view.
            case R.id.layout_body://取消弹出的输入法
                et.requestFocus();
                AppUtils.hideSoftInput(et);
                break;
            case R.id.tv_loginWithCode:
                onEvent(R.string.umeng_event_login_phone_verification_code);
                // Switches to the code page and sets the login type that TASK_LOGIN_WITH_CODE will
                // send.
                loginToCodeType = UserNetManager.LoginType.LOGIN_WITH_VERIFY_CODE;//获取验证码
                mCurrentPageType = CurrentPageType.LOGIN_WITH_CODE;
                tvTitle.setText(MainApplication.getStringById(R.string.activity_login_with_code));
                switchPage();
                break;
            // Going back to the password page leaves loginToCodeType unchanged.
            case R.id.tv_loginAccountPassword:
                mCurrentPageType = CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD;
                tvTitle.setText(MainApplication.getStringById(R.string.activity_login_account_password));
                switchPage();
                break;
            // Opens whatever licenseURL holds at that moment, which stays empty until the settings
            // load has filled it.
            case R.id.tv_userProtocolTipWithCode://协议
                onEvent(R.string.umeng_event_login_active_agreement);
                WebviewManager.enter(LoginActivity.this, licenseURL);
                break;
            case R.id.tv_loginByAlipay:
                //支付宝登录
                onEvent(R.string.event_cxyapp_e_login_alipay);
                aliPayAuthPresenter.doAuth();
                break;
        }

    }

    /**
     * 返回操作  ：
     * #1 验证码登录页面返回->账号密码登录页面
     * #2 账号密码登录页面->返回上一个页面(主页等)
     */
    private void handleBack() {
        // On the code page, back only returns to the password page; on the password page it
        // cancels and closes the screen.
        if (mCurrentPageType == CurrentPageType.LOGIN_WITH_CODE) {//验证码登录页面点击返回->改变至账号密码登录页面
            mCurrentPageType = CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD;
            switchPage();
        } else if (mCurrentPageType == CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD) {//直接退出
            // finish() is overridden, so this close can still open the screen named in
            // nextActivityName.
            this.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The code page and password page each have their own phone field; switchPage copies the
     * number between them.
     */
    private View layoutCellphoneAndCode;// 手机+验证码
    private View layoutCellphoneAndPassword;// 用户名+密码
    private EditTextCheckable etVerifyCode;// 验证码
    private EditTextCheckable etPhoneWithCode;// 手机号
    private EditTextCheckable etPhone;// 用户名
    private EditTextCheckable etPassword;//密码

    /**
     * Which of the two pages is showing; switchPage, handleBack and the btn_signup case all read
     * it.
     */
    private CurrentPageType mCurrentPageType;

    /**
     * The two pages this screen can show.
     */
    enum CurrentPageType {
        LOGIN_WITH_CODE, LOGIN_WITH_ACCOUNT_PASSWORD
    }

    /**
     * 切换页面
     * #1 验证码登录页面->账号密码登录页面
     * #1 账号密码登录页面->验证码登录页面
     */
    private void switchPage() {
        // Loads all four slide animations, and the branch below uses two of them.
        Animation anDesRight = AnimationUtils.loadAnimation(mContext, R.anim.disappear_right);
        Animation anDesLeft = AnimationUtils.loadAnimation(mContext, R.anim.disappear_left);
        Animation anAppRight = AnimationUtils.loadAnimation(mContext, R.anim.appear_right);
        Animation anAppLeft = AnimationUtils.loadAnimation(mContext, R.anim.appear_left);

        // Only the layout of the selected page is made visible, and the other is hidden.
        if (mCurrentPageType == CurrentPageType.LOGIN_WITH_ACCOUNT_PASSWORD) {//进入密码登陆页面
            layoutCellphoneAndCode.setVisibility(View.GONE);
            layoutCellphoneAndPassword.setVisibility(View.VISIBLE);
            layoutCellphoneAndCode.setAnimation(anDesLeft);
            layoutCellphoneAndPassword.setAnimation(anAppRight);
            tvTitle.setText(MainApplication.getStringById(R.string.activity_login));
            // Carries the typed phone across pages, then focuses the password when a phone is
            // present or the phone field when it is empty.
            etPhone.setText(etPhoneWithCode.getText());

            if (TextUtils.isEmpty(etPhone.getText())) {
                etPhone.requestFocus();//请求焦点
            } else {
                etPassword.requestFocus();
            }
        } else if (mCurrentPageType == CurrentPageType.LOGIN_WITH_CODE) {//进入验证码登录页面
            // Shows the code layout and hides the password layout.
            layoutCellphoneAndCode.setVisibility(View.VISIBLE);
            layoutCellphoneAndPassword.setVisibility(View.GONE);
            layoutCellphoneAndPassword.setAnimation(anDesRight);
            layoutCellphoneAndCode.setAnimation(anAppLeft);

            // Copies the phone across, and when it is already a valid number, focus moves on to
            // the code field.
            etPhoneWithCode.setText(etPhone.getText());
            etPhoneWithCode.requestFocus();
            if (CommonUtils.isPhoneNumber(etPhoneWithCode.getText().toString().trim())) {
                etVerifyCode.requestFocus();
            }
        }
    }

    /**
     * Page id used by the base class for page events.
     */
    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_global_login);
    }

    /**
     * Closes any progress dialog left from an auth flow or child screen when the activity becomes
     * visible again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dismissProgressDialog();
    }

    /**
     * Handles results from the QQ SDK and from the signup (102), reset password (105) and bind
     * phone (114) screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QQ SDK's own login request code goes to the QQ presenter.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            if (mQQAuthPresenter != null) {
                mQQAuthPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }
        // For a bind phone result other than 1001, the dialog left open by the auth flow is
        // closed.
        if (requestCode == 114 && resultCode != 1001) {
            dismissProgressDialog();
        }
        // For the three child screens, 1001 means the user is now signed in, so the password flag
        // is cleared, auto-login is stored and onLoginFinished runs. Any other result leaves this
        // screen open.
        boolean needToFinish = false;
        switch (requestCode) {
            case 102:
            case 105:
            case 114:
                needToFinish = true;
                break;
        }
        if (needToFinish) {
            if (resultCode == 1001) {
                isPasswordChanged = false;
                SPManager.set("is_auto_login", true);
                onLoginFinished();
            }
        }
    }

    /**
     * Every close made through finish(), including the back path, first opens the screen named in
     * nextActivityName if there is one.
     */
    @Override
    public void finish() {
        startTargetActivityIfNeed();
        super.finish();
    }

    /**
     * Reads the changed-user flag that onLoginFinished stored in loginRst before calling here;
     * when the account changed, ResetAssertCouponIntagralTask runs, and UserManager.onLogin always
     * gets the flag.
     */
    private void doAfterLogin() {
        boolean isUserChanged = false;
        if (loginRst != null) {
            isUserChanged = loginRst.getBooleanExtra("isChangedUser", false);
        }
        LogUtils.d("-->", "onLogin   isChangedUser=" + isUserChanged);
        if (loginRst != null && isUserChanged) {
            new ResetAssertCouponIntagralTask().execute();
        }
        UserManager.onLogin(isUserChanged);
    }

    /**
     * 登录成功跳转页面
     */
    private void startTargetActivityIfNeed() {
        // The name is passed to Class.forName, so it must be a fully qualified class name
        // including its package; an unknown name shows a toast and opens nothing.
        if (!TextUtils.isEmpty(nextActivityName)) {
            try {
                Class nextClass = Class.forName(nextActivityName);
                if (nextClass != null) {
                    startActivity(new Intent(this, nextClass));
                }
            } catch (ClassNotFoundException e) {
                ToastUtil.toastFree("页面传递出错，请提供页面全名称，含包名");
            }
        }
    }

    /**
     * Runs on the background worker; params[0] is always the phone, and params[1] is the password
     * or the code.
     */
    @Override
    protected Object doInBackgroundTask(int method, Object... params) throws NormalException {
        switch (method) {
            case TASK_LOGIN:// 用户名+密码
            	// Example: with isPasswordChanged true, the typed password is replaced by
            	// MD5Util.MD5 of it; with false, the text goes out as typed.
            	String pass = (String) params[1];
            	if(isPasswordChanged ){
            		pass = MD5Util.MD5((String)params[1]);

            	}
            	// An empty code is sent for password sign-in.
            	return UserNetManager.login((String)params[0],pass,"",UserNetManager.LoginType.LOGIN_WITH_PASSWORD);
            case TASK_GEN_VERIFY_CODE:
                // The Boolean this returns decides in onPostExecuteTask whether the countdown
                // starts.
                return UserNetManager.getVertifyCode(this,
                        (String) params[0], UserNetManager.VerifyCodeType.LOGIN, null);
            case TASK_LOGIN_WITH_CODE:
                // An empty password is sent for code sign-in, with the type taken from
                // loginToCodeType.
                return UserNetManager.login((String) params[0], "", (String) params[1], loginToCodeType);
            default:
                // Any other task id goes to the base class.
                return super.doInBackgroundTask(method, params);
        }
    }

    /**
     * 验证码是否处于下发后的倒计时中
     */
    private boolean isGettingVerifyCode = false;

    /**
     * Locks the phone field and the request button while the countdown runs, so the code is tied
     * to the number it was sent to.
     */
    private void checkReGet() {
        btnGetCode.setEnabled(false);
        isGettingVerifyCode = true;
        etPhoneWithCode.setEnabled(false);
        myCountDownTask.start();
    }

    /**
     * Countdown of 60000 ms in 1000 ms steps; each tick shows the seconds left, for example 45000
     * ms shows 45. The callbacks touch views only while the referenced activity exists and is not
     * finishing.
     */
    private MyCountDownTask myCountDownTask = new MyCountDownTask(LoginActivity.this, 60000, 1000) {

        @Override
        public void onTick(@Nullable WeakReference<Activity> ref, long millisUntilFinished) {
            if (ref != null) {
                LoginActivity loginActivity = (LoginActivity) ref.get();
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    btnGetCode.setText(
                            MainApplication.getFormatStringById(R.string.gen_vertify_code_wait, millisUntilFinished / 1000));
                }
            }
        }

        // At the end the phone field and the button are re-enabled, the button shows the "get
        // again" text, and isGettingVerifyCode is cleared so another request can be made.
        @Override
        public void onFinish(@Nullable WeakReference<Activity> ref) {
            if (ref != null) {
                LoginActivity loginActivity = (LoginActivity) ref.get();
                if (loginActivity != null && !loginActivity.isFinishing()) {
                    etPhoneWithCode.setEnabled(true);
                    btnGetCode.setText(MainApplication.getFormatStringById(R.string.gen_vertify_code_again));
                    btnGetCode.setEnabled(true);
                    isGettingVerifyCode = false;
                }
            }
        }
    };

    /**
     * Handles successful task results on the main thread after the base class has done its own
     * handling.
     */
    @Override
    protected void onPostExecuteTask(int method, Object[] params, Object result)
            throws NormalException {
        super.onPostExecuteTask(method, params, result);
        switch (method) {
            // A password sign-in result is not read here; onLoginFinished decides from
            // UserManager.isLogined().
            case TASK_LOGIN:
            	onLoginFinished();
            	break;
            case TASK_GEN_VERIFY_CODE:
                // Starts the countdown only when the server confirms the code was sent.
                if ((Boolean) result) {
                    checkReGet();
                }
                break;
            case TASK_LOGIN_WITH_CODE://验证码登录,有提示信息时先弹框再结束登录
                // For code sign-in the result is a message; when it is non-empty it is shown in a
                // dialog, and the sign-in finishes only after OK is pressed.
                String message = (String) result;
                if (TextUtils.isEmpty(message)) {
                    onLoginFinished();
                } else {
                    AlertDialogManager.showCustomizeDialog(this, null, message, null, "确定", null, new AlertDialogManager.CustomizeDialogLister() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            onLoginFinished();
                        }
                    }, false, false);
                }
                break;
        }
    }

    /**
     * 当用户验证已经登陆(acessToken已存储，user已存在且有权限)
     * 发送登录成功广播
     * 登录或者绑定账号后跳转页面
     */
    private void onLoginFinished() {
        // Decides success from UserManager state rather than from any task result, so all sign-in
        // paths share it.
        if (UserManager.isLogined()) {
            boolean isChangedUser = false;
            if (!TextUtils.isEmpty(oldAccountId)
                    && !oldAccountId.equals(UserManager.getUser().getAccountId())) {
                // Example: old id "A" and new id "B" count as a change; an empty old id never
                // does, so a first sign-in is not a change.
                isChangedUser = true;
            }
            // Stores the flag in loginRst before doAfterLogin reads it and before it is returned
            // as the result.
            loginRst.putExtra("isChangedUser", isChangedUser);
            Intent intent = new Intent("com.drarinor.action_login_success");
            // Limits the success broadcast to this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("token", UserManager.getToken());
            intent.putExtra("isChangedUser", isChangedUser);
            intent.putExtra("accountId", UserManager.getUser().getAccountId());

            this.sendBroadcast(intent);

            // MainActivity is brought forward only when the caller asked for it and the account
            // actually changed.
            if (isNeedToHandleAfterUserChanged && isChangedUser) {
                Intent intentMain = new Intent();
                intentMain.setClass(this, MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intentMain);
            }
            doAfterLogin();
            setResult(1002, loginRst);
            // Opens the target screen directly and then calls super.finish(), which skips the
            // override, so the target is not opened twice.
            startTargetActivityIfNeed();
            super.finish();
        } else {
            // On failure a fail broadcast is sent and the screen closes with no result set and no
            // target screen opened.
            Intent intent = new Intent("com.drarinor.action_login_fail");
            this.sendBroadcast(intent);
            super.finish();
        }
    }

    /**
     * All three tasks pass the phone as params[0], which UserManager.showUserGrantMsg receives;
     * once the message finishes, the keyboard reopens on etPhone.
     */
    @Override
    protected void onPostExecuteTaskError(int method, Object[] params, Exception e) {
        UserManager.showUserGrantMsg(this, e, true, (String) params[0], new AsyncCallBack() {

            @Override
            public void onFinish() {
                AppUtils.showSoftInput(etPhone);
            }
        });
    }

    /**
     * The hardware back key follows the same page-then-close rule as the toolbar back button, and
     * returning true means the event is consumed.
     */
    @Override
    public boolean keyBackEvent(KeyEvent event) {
        handleBack();
        return true;
    }

}
