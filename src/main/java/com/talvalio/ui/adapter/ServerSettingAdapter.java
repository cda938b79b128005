/*
 * Shows a server-selection panel and sets the global ServerConfig.serverUrl. The address comes
 * from one of two editable fields whose values are saved, or from a fixed production address. The
 * constructor calls init, which marks the config as set, shows the panel, fills both fields from
 * the "server_setting" preferences with built-in defaults, and routes all four buttons to onClick.
 * Whichever button is pressed, the panel is then hidden and the finish callback is called.
 */
package com.talvalio.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.AppProfile;
import com.talvalio.R;
import com.talvalio.base.ICxyActivity;
import com.talvalio.common.Constants;
import com.talvalio.common.config.ServerConfig;

public class ServerSettingAdapter implements View.OnClickListener {

    private EditText et_serverSetting1;
    private EditText et_serverSetting2;
    private View vgRoot;
    private ICxyActivity activity;
    private SharedPreferences sp;
    private static final String SERVER = "server";
    private static final String SERVER2 = "server2";
    private AsyncCallBack onServerSettingFinishedCallback;

    public ServerSettingAdapter(final ICxyActivity activity, ViewGroup rootView, AsyncCallBack onServerSettingFinishedCallback){
        this.activity = activity;
        this.onServerSettingFinishedCallback = onServerSettingFinishedCallback;
        init(rootView);
    }

    private void init(ViewGroup rootView){
        // isSetted becomes true as soon as the panel opens, before any choice is made; only the
        // fallback branch of onClick clears it.
        ServerConfig.isSetted = true;
        vgRoot = rootView.findViewById(R.id.vg_server_setting);
        vgRoot.setVisibility(View.VISIBLE);

        et_serverSetting1 = (EditText)rootView.findViewById(R.id.et_serverSetting1);
        et_serverSetting2 = (EditText)rootView.findViewById(R.id.et_serverSetting2);

        // The cast requires the ICxyActivity to also be an Activity; any other implementation
        // fails here.
        sp = ((Activity)activity).getSharedPreferences("server_setting", Context.MODE_PRIVATE);
        String server = sp.getString(SERVER, "http://test.appgw.example:29080/appgw");
        et_serverSetting1.setText(server);

        String server2 = sp.getString(SERVER2, "https://pre.appgw.example:59081/appgw");
        et_serverSetting2.setText(server2);


        ((Button) rootView.findViewById(R.id.bt_ok1)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.bt_ok2)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.bt_product)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.bt_def)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok1:
                // The typed address becomes the active URL and is saved under SERVER, so the next
                // time the panel opens this field is pre-filled with it.
                ServerConfig.serverUrl = et_serverSetting1.getText().toString();
                LogUtils.i("test", "xxx = serverUrl " + ServerConfig.serverUrl);
                ServerConfig.isSetted = true;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SERVER, et_serverSetting1.getText().toString());
                editor.commit();
                break;
            case R.id.bt_ok2:
                // Same as the first button, but reads the second field and saves under SERVER2, so
                // the two addresses are kept separately.
                ServerConfig.serverUrl = et_serverSetting2.getText().toString();
                ServerConfig.isSetted = true;
                SharedPreferences.Editor editor1 = sp.edit();
                editor1.putString(SERVER2, et_serverSetting2.getText().toString());
                editor1.commit();
                break;
            // Production does not save anything, and it is the only choice that also changes
            // AppProfile.env; the other buttons leave env as it was.
            case R.id.bt_product:
                ServerConfig.serverUrl = "https://mobile.appgw.example:1443/appgw";
                ServerConfig.isSetted = true;
                AppProfile.env = Constants.Env.PRODUCTION;
                break;
            // The default button and any other id clear isSetted but leave serverUrl as it was.
            default:
                ServerConfig.isSetted = false;
                break;
        }
        // Every branch ends here, so the panel always closes and the callback always runs; the
        // callback must not be null.
        vgRoot.setVisibility(View.GONE);
        onServerSettingFinishedCallback.onFinish();
    }
}
