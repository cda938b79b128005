/*
 * Builds the about screen, which shows the app version and up to two customer-service phone
 * numbers. onCreateView inflates the layout and fills the version label from the installed
 * package. It fills each number label from AppBaseSettingManager, and a label keeps its layout
 * text when the stored number is empty. Tapping a number label logs an event and dials the text
 * that label currently shows, but only while MainActivity.isRunning is set. mContext is captured
 * in onCreate and shared by the click handlers and the version lookup.
 */
package com.talvalio.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.util.MyAppUtils;

/**
 * 关于页面
 */
public class AboutFragment extends BaseFragment {
    /**
     * Host activity captured in onCreate; the click handlers check it for null before dialing.
     */
    private Context mContext;
    private TextView tv_hotlinePhone;
    private TextView tvHotlinePhone2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // 版本号
        TextView tv_version = (TextView) rootView.findViewById(R.id.text_version);
        // Example: versionName "2.2.7" with version code 1 gives "2.2.7(1)"; if the package lookup
        // throws, the label is set to an empty string.
        String version = getVersionNameFull();
        tv_version.setText(version);

        //客服热线
        tv_hotlinePhone = (TextView) rootView.findViewById(R.id.tv_hotlinePhone);
        tvHotlinePhone2 = (TextView) rootView.findViewById(R.id.tv_hotlinePhone2);
        String hotlinePhone = AppBaseSettingManager.getCustomerServicePhoneNumber();
        // An empty stored number leaves the label's layout text in place, and that text is what a
        // tap will dial.
        if (!TextUtils.isEmpty(hotlinePhone)) {
            tv_hotlinePhone.setText(hotlinePhone);
        }

        String hotlinePhone2 = AppBaseSettingManager.getCustomerServicePhoneNumber2();
        if (!TextUtils.isEmpty(hotlinePhone2)) {
            tvHotlinePhone2.setText(hotlinePhone2);
        }

        tv_hotlinePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(R.string.umeng_event_me_setting_about_us_hot_line);
                // The event has already been logged at this point, so the tap is tracked even when
                // dialing is skipped.
                if (!MainActivity.isRunning) return;
                if (mContext != null) {
                    // The number is read back from the label rather than the setting, so the user
                    // dials exactly what is shown.
                    String phone = tv_hotlinePhone.getText().toString()
                            .trim();
                    MyAppUtils.callPhone(mContext, phone);
                }
            }
        });

        tvHotlinePhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEvent(R.string.umeng_event_me_setting_about_us_hot_line);
                if (!MainActivity.isRunning) return;
                if (mContext != null) {
                    String phone = tvHotlinePhone2.getText().toString()
                            .trim();
                    MyAppUtils.callPhone(mContext, phone);
                }
            }
        });

        // 测试期使用备注，隐藏
        rootView.findViewById(R.id.ll_about_test_note).setVisibility(View.GONE);


        return rootView;
    }

    /**
     * Supplies the page event id that the base fragment uses for this screen.
     */
    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_about_aboutUs);
    }

    /**
     * 获取版本号最详细描述，如2.2.7(1)
     */
    private String getVersionNameFull() {
        // Starts empty so that a failure before versionName is read still returns "" and not null.
        String versionNameFull = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            if (null != pm) {
                PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(),
                        0);
                versionNameFull = packageInfo.versionName.trim();
            }
            // The code is appended only when it is zero or more; a negative code leaves just the
            // trimmed name.
            int versionCode = AppUtils.getAppVersionCode(mContext);
            if (versionCode >= 0) {
                versionNameFull += "(" + versionCode + ")";
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was built so far is returned, for example the
            // name without the code.
            LogUtils.e("", e);
        }
        return versionNameFull;
    }

}
