/*
 * Runs the first-launch welcome screen: a ViewPager of image pages with dot indicators, plus two
 * full-screen overlays (privacy policy and permission intro) that cover the pager until they are
 * handled. Preference flags read in onCreate decide which overlays start shown. findViews wires
 * the overlays, and init builds the pages and the swipe-past-the-last-page exit to jumpToHomePage.
 * The phone-state permission flow runs through permissionControlApply and
 * setDisplayPermissionIntro, whose popup type is kept in mDisplayType so onResume can close the
 * settings prompt. completeJumpHomePage hides the intro and writes the flags that shape later
 * launches.
 */
package com.talvalio.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.PermissionPageUtils;
import com.drarinor.applib.widget.PopupWindowUtils;
import com.talvalio.R;
import com.talvalio.base.BaseFragmentActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.AppManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.fragment.WelcomeFragment;
import com.talvalio.ui.webview.CommonCxWebViewActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.MyAppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends BaseFragmentActivity {

    /**
     * Drawable ids of the welcome images, filled in init; setupDots, getFragments and the page
     * listener all size themselves from this list, so its order sets the page order.
     */
    private List<Integer> imgIds = new ArrayList<Integer>();
    private ViewPager vp;
    private RadioGroup rg;
    /**
     * Read by reflection from the ViewPager in init; it stays null if that read fails, which turns
     * off the swipe-past-the-end exit.
     */
    private EdgeEffectCompat rightEdge;


    /**
     * The permission or privacy popup currently built, or null once its onDismiss callback has
     * run; click guards test it to ignore overlay buttons while a popup is up.
     */
    private PopupWindow mPopupWindowPermission;
    /**
     * Set once the user is sent to the system permission settings page (popup type 2); onResume
     * checks it on return.
     */
    private boolean mIsOpenPermission = false;
    private View layoutPermissionIntro;
    private View layoutPrivacyPolicy;//隐私政策
    /**
     * Starts from the stored "isplayPermissionIntro" flag, which defaults to true; findViews also
     * forces it to true when the flag is off but permissions are missing, and jumpToHomePage and
     * completeJumpHomePage branch on it.
     */
    private boolean mIsDisplayPermissinoIntro;
    private boolean mIsDisplayPrivacyPolicy;
    /**
     * Type of the last popup built (1 phone rationale, 2 go to settings, 3 location rationale, 4
     * privacy cancel notice).
     */
    private int mDisplayType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyAppUtils.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.transparent));
        setSubActivityBeforeOnResume(this, getResources().getString(R.string.activity_welcome));


        setContentView(R.layout.activity_welcome);
        // Both flags must be read before findViews, which decides the overlay visibility from
        // them.
        mIsDisplayPermissinoIntro = SPManager.get("isplayPermissionIntro", true);
        mIsDisplayPrivacyPolicy = SPManager.get("displayPrivacyPolicy", true);

        findViews();
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAppUtils.hideNavigationBar(this,true);
        // Only after the type 2 popup sent the user to settings: if phone-state access is now
        // granted, the popup is closed; otherwise it stays up so the user can try again.
        if(mDisplayType==2&&mIsOpenPermission&&mPopupWindowPermission!=null){
            boolean lacksPhonePermission = MyAppUtils.lacksPermission(this,Manifest.permission.READ_PHONE_STATE);
            if (!lacksPhonePermission) {
                mPopupWindowPermission.dismiss();
            }
        }
    }


    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_welcome);
    }

    private void findViews() {
        vp = (ViewPager) findViewById(R.id.vp_welcome);
        rg = (RadioGroup) findViewById(R.id.rg_dot_welcome);
        //权限申请弹框
        layoutPermissionIntro = findViewById(R.id.layoutPermissionIntro);
        // An empty click listener makes the overlay consume taps, so touches do not fall through
        // to the pager underneath; the privacy overlay does the same.
        layoutPermissionIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        TextView tv_confirmNeedPermission = (TextView) layoutPermissionIntro.findViewById(R.id.tv_confirmNeedPermission);

        // When the intro was finished on an earlier launch, it is shown again only if any of the
        // read permissions in AppManager.permissionsREAD is missing. The flag is then raised
        // again, so completeJumpHomePage will ask for the location toast once more.
        if (!mIsDisplayPermissinoIntro) {
            layoutPermissionIntro.setVisibility(View.GONE);
            boolean lacksPermission = MyAppUtils.lacksPermissions(this, AppManager.permissionsREAD);
            if (lacksPermission) {
                layoutPermissionIntro.setVisibility(View.VISIBLE);
                mIsDisplayPermissinoIntro = true;
            }
        }
        tv_confirmNeedPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay button works only while no popup is showing, which avoids stacking a
                // second permission request over an open dialog.
                if (mPopupWindowPermission == null || !mPopupWindowPermission.isShowing()) {
                    permissionControlApply();//申请读取手机状态权限
                } else {
                    //不可点击
                }
            }
        });
        //隐私政策
        layoutPrivacyPolicy = findViewById(R.id.layoutPrivacyPolicy);
        layoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        TextView tvConfirmPrivacyPolicy = (TextView) layoutPrivacyPolicy.findViewById(R.id.tv_confirmPrivacyPolicy);
        tvConfirmPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the policy hides its overlay and stores the choice, so later launches
                // skip it; the permission intro beneath is left as it was.
                if (mPopupWindowPermission == null || !mPopupWindowPermission.isShowing()) {
                    layoutPrivacyPolicy.setVisibility(View.GONE);
                    SPManager.set("displayPrivacyPolicy", false);
                } else {
                    //不可点击
                }

            }
        });

        TextView tvCancelPrivacyPolicy = (TextView) layoutPrivacyPolicy.findViewById(R.id.tv_cancelPrivacyPolicy);
        tvCancelPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the policy does not close its overlay; it opens the type 4 notice
                // popup instead.
                if (mPopupWindowPermission == null || !mPopupWindowPermission.isShowing()) {
                    setDisplayPermissionIntro(4);
                } else {
                    //不可点击
                }
            }
        });
        TextView tv_PermissionIntro = (TextView) layoutPrivacyPolicy.findViewById(R.id.tv_PermissionIntro);

        // Two ClickableSpans are laid over character offsets 25–33 and 34–40 of the resource
        // string. If that text is reworded, these offsets must move with it or the links will
        // cover the wrong characters. LinkMovementMethod is needed for the spans to get taps at
        // all.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.cxy_privacy_policy_info));
        tv_PermissionIntro.setMovementMethod(LinkMovementMethod.getInstance());
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseWebViewManager.enter(WelcomeActivity.this, "http://agreements.example/user_protocol.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is set and super is not called, so the link text is tinted
                // without the default underline.
                ds.setColor(getResources().getColor(R.color.color_primary));
            }
        }, 25, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseWebViewManager.enter(WelcomeActivity.this, "http://agreements.example/privacy_protocol.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_primary));
            }
        }, 34, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_PermissionIntro.setText(ssb);
        // The overlay is hidden only when the stored flag says the policy was already accepted.
        if (!mIsDisplayPrivacyPolicy) {
            layoutPrivacyPolicy.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored, and the superclass never sees it, while the policy overlay or the
        // permission intro is visible or phone-state access is missing. The user cannot leave
        // before these steps are done.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (layoutPrivacyPolicy.getVisibility() == View.VISIBLE ||//隐私政策未确认
                    layoutPermissionIntro.getVisibility() == View.VISIBLE ||//权限获取未结束
                    MyAppUtils.lacksPermission(this, Manifest.permission.READ_PHONE_STATE)//未获取读取手机权限
                    ) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化操作
     */
    private void init() {

        // With three images, the dots are built for ids 0 to 2, and index 2 becomes the last page,
        // which both hides the dots and exits on overscroll.
        imgIds.add(R.drawable.img_welcome_activity_img1);
        imgIds.add(R.drawable.img_welcome_activity_img2);
        imgIds.add(R.drawable.img_welcome_activity_img3);


        // The dots must exist before the listener below calls rg.check(position), which relies on
        // each dot's id equalling its page index.
        setupDots();
        VpAdatper adatper = new VpAdatper(getSupportFragmentManager(), getFragments());
        vp.setAdapter(adatper);

        try {
            // Reads the ViewPager's private right edge-glow field; if the field is missing or of
            // another type, the exception is logged and rightEdge stays null.
            Field field = vp.getClass().getDeclaredField("mRightEdge");
            if (field != null) {
                field.setAccessible(true);
                //兼容低版本ViewPager
                rightEdge = (EdgeEffectCompat) field.get(vp);
            }
        } catch (Exception e) {
            LogUtils.e(WelcomeActivity.class.getName(), e);
        }

        vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Guards against more than one exit, because scroll-state changes keep arriving while
            // the edge glow is still playing.
            private boolean isConsumed = false;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                rg.check(position);
                // Example with three pages: selecting position 2 (2 >= 2) hides the dots, and
                // going back to 1 shows them again, because there is more than one page and they
                // are hidden.
                if (position >= imgIds.size() - 1) {//当滑动到最后一张时，隐藏小圆点
                    rg.setVisibility(View.GONE);
                } else if (imgIds.size() > 1 && rg.getVisibility() != View.VISIBLE) {
                    rg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                //通过rightEdge判断是否在最后一页继续右滑
                if (!isConsumed && rightEdge != null && !rightEdge.isFinished()) {
                    isConsumed = true;
                    jumpToHomePage(false);
                }
            }

        });
    }

    /**
     * 设置底部小圆点
     */
    private void setupDots() {
        // One LayoutParams is shared by every dot: 10dp wide, 3dp tall, with 4dp margins on each
        // side. If dip2px returns 3 for 1dp, that gives 30×9 px dots with 12 px margins.
        int dp1 = DisplayUtils.dip2px(this, 1);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(dp1 * 10, dp1 * 3);
        int margin = dp1 * 4;
        lp.setMargins(margin, 0, margin, 0);
        for (int i = 0; i < imgIds.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // A transparent button drawable removes the radio circle, so only the selector
            // background shows the checked state; setClickable(false) keeps the dots display-only.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackgroundResource(R.drawable.common_selector_dot_gray_white);
            // The id equals the page index, so rg.check(position) in the page listener selects the
            // matching dot.
            radioButton.setId(i);
            radioButton.setLayoutParams(lp);
            radioButton.setClickable(false);
            rg.addView(radioButton);
        }
        rg.check(0);

        // A single image gets no indicator; more than one shows the row with dot 0 checked.
        if (imgIds.size() <= 1) {
            rg.setVisibility(View.GONE);
        } else {
            rg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取要展示的Fragment
     *
     * @return
     */
    private List<WelcomeFragment> getFragments() {
        List<WelcomeFragment> fragments = new ArrayList<>();
        for (int i = 0; i < imgIds.size(); i++) {
            // Every page but the last is built with false, and the last with true; for a one-image
            // list the only page gets true.
            if (i < imgIds.size() - 1) {
                fragments.add(WelcomeFragment.newInstance(imgIds.get(i), false));
            } else {
                fragments.add(WelcomeFragment.newInstance(imgIds.get(i), true));
            }
        }
        return fragments;
    }

    /**
     * Keeps the prebuilt fragment list and hands back the same instances by position, so the page
     * count always matches imgIds.
     */
    class VpAdatper extends FragmentPagerAdapter {

        private List<WelcomeFragment> fragments = null;

        public VpAdatper(FragmentManager fm, List<WelcomeFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 跳转到首页
     *
     * @param needJump2AddCar
     */
    public void jumpToHomePage(boolean needJump2AddCar) {
        int appVersion = AppUtils.getAppVersionCode(this);
        // Negative version codes are not stored, so the stored "function_scroller_played_version"
        // keeps its previous value.
        if (appVersion >= 0) {
            SPManager.set("function_scroller_played_version", appVersion);
        }
        // When the intro flag is set, the default add-car address is used directly. Otherwise the
        // address is first looked up in app settings, and the screen closes only once that lookup
        // calls back. Both paths send App_LaunchFinish before finish().
        if (mIsDisplayPermissinoIntro) {
            if (needJump2AddCar) {
                Intent it = new Intent(this, CommonCxWebViewActivity.class);
                it.putExtra("url", Constants.DefH5Index.getAddCar());
                startActivity(it);
                EventUtil.sendEvent(new MyEvent("App_LaunchFinish"), false);
                finish();
            } else {
                EventUtil.sendEvent(new MyEvent("App_LaunchFinish"), false);
                finish();
            }

        } else {
            if (needJump2AddCar) {
                AppBaseSettingManager.getAppBaseSettingByNameInAsyncTask("h5IndexAddCar", new AppBaseSettingManager.AppBaseSettingGotCallback() {
                    @Override
                    public void onAppBaseSettingGot(@Nullable AppBaseSetting appBaseSetting) {
                        // A missing setting or an empty value falls back to the default add-car
                        // address, so the web view always gets a non-empty url.
                        String url = null;
                        if (appBaseSetting != null) {
                            url = appBaseSetting.getModelValue();
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = Constants.DefH5Index.getAddCar();
                        }

                        Intent it = new Intent(WelcomeActivity.this, CommonCxWebViewActivity.class);
                        it.putExtra("url", url);
                        startActivity(it);
                        EventUtil.sendEvent(new MyEvent("App_LaunchFinish"), false);
                        finish();

                    }
                });
            } else {
                EventUtil.sendEvent(new MyEvent("App_LaunchFinish"), false);
                finish();
            }

        }

    }

    //权限申请
    private void permissionControlApply() {

        // Phone-state access comes first. Once it is granted, app init starts and location is
        // requested, and completeJumpHomePage runs whatever the location answer is. On denial, a
        // permission that is denied and has no rationale to show leads to the settings popup (type
        // 2). Any other denial, including an empty or null result, leads to the rationale popup
        // (type 1).
        checkPermission(new OnPermissionCheckCallback() {
            @Override
            public void onFinish(boolean hasPermission, String[] permissions, int[] grantResults) {
                if (hasPermission) {
                    AppManager.initAppIfNeed(WelcomeActivity.this, new AppManager.OnAppInitCallback() {
                        @Override
                        public void onActivateOrTokenUpdateFinish(boolean hasPermmission, String deviceSign) {
                            EventUtil.sendEvent(new MyEvent("App_LaunchPrepared"), false);

                        }
                    });
                    //定位未授权不阻塞，继续流程
                    checkPermission(new OnPermissionCheckCallback() {
                        @Override
                        public void onFinish(boolean hasPermission, String[] permissions, int[] grantResults) {
                            completeJumpHomePage();
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);


                } else {
                    if (grantResults != null && grantResults.length > 0) {
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                // A denied permission that the system will not explain again is
                                // taken to mean it can only be granted in settings, so the search
                                // stops at the first such entry.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, permissions[i])) {
                                    setDisplayPermissionIntro(2);
                                    return;
                                }
                            }
                        }
                    }

                    //弹框说明后再次申请权限
                    setDisplayPermissionIntro(1);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 显示权限说明弹框
     */

    private void setDisplayPermissionIntro(final int displayType) {
        // Stored before the popup is built so onResume can tell whether the settings prompt is the
        // one on screen.
        mDisplayType = displayType;
        mPopupWindowPermission = PopupWindowUtils.getAllScreenPopupWindow(WelcomeActivity.this, R.layout.dialog_allow_permission_intro, false, android.R.style.Animation_Dialog,
                new PopupWindowUtils.PopupWindowCallBack() {
                    @Override
                    public void disposePopView(View popupView) {
                        TextView tvPermissionDesc = (TextView) popupView.findViewById(R.id.tv_permissionDesc);
                        TextView tv_needPermissionPrompt = (TextView) popupView.findViewById(R.id.tv_needPermissionPrompt);
                        LinearLayout llLocationPermission = (LinearLayout) popupView.findViewById(R.id.ll_locationPermission);
                        TextView tvPermissionCancel = (TextView) popupView.findViewById(R.id.tv_permissionCancel);
                        TextView tvConfirmLocationPermission = (TextView) popupView.findViewById(R.id.tv_confirmLocationPermission);
                        TextView tvConfirmTelephonePermision = (TextView) popupView.findViewById(R.id.tv_confirmTelephonePermision);
                        // Each type shows a different part of the shared layout: types 1 and 2
                        // hide the location section and keep the phone button, type 3 keeps the
                        // location section and hides the phone button, and type 4 hides the
                        // location section and turns the phone button into an acknowledge button.
                        if (displayType == 1) {
                            tvPermissionDesc.setText(getString(R.string.need_obtain_telephone_permission));
                            tv_needPermissionPrompt.setVisibility(View.GONE);
                            llLocationPermission.setVisibility(View.GONE);
                            tvConfirmTelephonePermision.setText("去允许");
                        } else if (displayType == 2) {
                            tvPermissionDesc.setText(getString(R.string.pleace_goto_setting_open_permission));
                            tvConfirmTelephonePermision.setText("去打开");
                            tv_needPermissionPrompt.setVisibility(View.GONE);
                            llLocationPermission.setVisibility(View.GONE);

                        } else if (displayType == 3) {
                            tvPermissionDesc.setText(getString(R.string.need_obtain_location_permission));
                            tv_needPermissionPrompt.setVisibility(View.GONE);

                            tvConfirmTelephonePermision.setVisibility(View.GONE);
                        } else if (displayType == 4) {
                            llLocationPermission.setVisibility(View.GONE);
                            tvConfirmTelephonePermision.setText("我知道了");
                            tvPermissionDesc.setText(getString(R.string.cxy_privacy_policy_Dialog_desc));
                            tv_needPermissionPrompt.setText(getString(R.string.cxy_privacy_policy_Dialog_prompt));
                        }
                        // Cancel closes any popup type and then finishes the permission flow, so
                        // the intro overlay goes away even when the permission is still denied.
                        tvPermissionCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPopupWindowPermission != null) {
                                    mPopupWindowPermission.dismiss();
                                    completeJumpHomePage();
                                }
                            }
                        });
                        tvConfirmTelephonePermision.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 1 repeats the phone-state request with the same outcome
                                // handling as permissionControlApply, and can reopen itself or
                                // switch to type 2.
                                if (displayType == 1) {
                                    mPopupWindowPermission.dismiss();
                                    checkPermission(new OnPermissionCheckCallback() {
                                        @Override
                                        public void onFinish(boolean hasPermission, String[] permissions, int[] grantResults) {
                                            if (hasPermission) {
                                                AppManager.initAppIfNeed(WelcomeActivity.this, new AppManager.OnAppInitCallback() {
                                                    @Override
                                                    public void onActivateOrTokenUpdateFinish(boolean hasPermmission, String deviceSign) {
                                                        EventUtil.sendEvent(new MyEvent("App_LaunchPrepared"), false);

                                                    }
                                                });
                                                //定位未授权不阻塞，继续流程
                                                checkPermission(new OnPermissionCheckCallback() {
                                                    @Override
                                                    public void onFinish(boolean hasPermission, String[] permissions, int[] grantResults) {
                                                        completeJumpHomePage();
                                                    }
                                                }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

                                            } else {
                                                if (grantResults != null && grantResults.length > 0) {
                                                    for (int i = 0; i < grantResults.length; i++) {
                                                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                                            if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, permissions[i])) {
                                                                setDisplayPermissionIntro(2);
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                                //弹框说明后再次申请权限
                                                setDisplayPermissionIntro(1);
                                            }
                                        }
                                    }, Manifest.permission.READ_PHONE_STATE);

                                } else if (displayType == 2) {
                                    // The popup stays open while the user is in settings; onResume
                                    // closes it if the permission was granted there.
                                    PermissionPageUtils permissionPageUtils = new PermissionPageUtils(WelcomeActivity.this);
                                    permissionPageUtils.jumpPermissionPage();
                                    mIsOpenPermission = true;//标记已跳转设置页，返回后检查权限
                                } else if (displayType == 4) {
                                    // For the privacy notice, the popup only closes, and the
                                    // privacy overlay stays up for another choice.
                                    mPopupWindowPermission.dismiss();
                                }
                            }
                        });
                        tvConfirmLocationPermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindowPermission.dismiss();
                                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                                checkPermission(new OnPermissionCheckCallback() {
                                    @Override
                                    public void onFinish(boolean hasPermission, String[] permissions, int[] grantResults) {
                                        if (hasPermission) {
                                            completeJumpHomePage();
                                        } else {
                                            if (grantResults != null && grantResults.length > 0) {
                                                for (int i = 0; i < grantResults.length; i++) {
                                                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                                        // A location denial with no rationale to show ends
                                                        // the flow without another prompt; otherwise the
                                                        // location rationale (type 3) is shown again.
                                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this, permissions[i])) {
                                                            //不提示，完成流程，进入首页。
                                                            completeJumpHomePage();
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                            //弹框说明后再次申请定位权限
                                            setDisplayPermissionIntro(3);
                                        }
                                    }
                                }, permissions);
                            }
                        });

                    }

                    @Override
                    public void onDismiss() {
                        // Clearing the field when dismissed lets the click guards and onResume
                        // treat the screen as free of popups again.
                        mPopupWindowPermission = null;
                    }
                });

        // Shows the new popup centred with the background dimmed to 0.5.
        PopupWindowUtils.showAtLocation(this, mPopupWindowPermission, Gravity.CENTER, 0.5f);
    }

    /**
     * 完成流程
     */
    private void completeJumpHomePage() {
        // Hides the intro, and asks the home screen for the location toast only when the intro was
        // part of this launch. It then stores the intro flag as false so later launches skip it
        // unless permissions are missing. This does not leave the screen; that still happens
        // through the swipe past the last page.
        layoutPermissionIntro.setVisibility(View.GONE);
        if (mIsDisplayPermissinoIntro) {
            //通知首页，获取到权限，提示开启定位
            SPManager.set("displayLocationToast", true);
        }
        SPManager.set("isplayPermissionIntro", false);

    }
}
