package com.talvalio.account;

import android.app.Activity;
import android.widget.EditText;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.usergrant.LoginActivity;

import static org.junit.Assert.assertTrue;

/** A user's steps to the account screens, shared by the account tests. */
final class AccountSteps {

    static final String PHONE = "13800138000";   // the seed account (stubs/data/gateway.json)
    static final String PASSWORD = "abc12345";   // its password as typed; the stand-in keeps its MD5

    private AccountSteps() {
    }

    /** Mine tab → the head (not logged in) → LoginActivity. */
    static LoginActivity openLogin(AppHost host, Activity main) throws Exception {
        host.tap(main.findViewById(R.id.vg_tab_mine));
        host.tap(AppHost.findShown(main.getWindow().getDecorView(), R.id.ll_tab_mine_my_info));
        return (LoginActivity) host.followStarted();
    }

    /** Mine tab → the head (logged in) → MyInfoActivity. */
    static Activity openMyInfo(AppHost host, Activity main) throws Exception {
        host.tap(main.findViewById(R.id.vg_tab_mine));
        host.tap(AppHost.findShown(main.getWindow().getDecorView(), R.id.ll_tab_mine_my_info));
        return host.followStarted();
    }

    /** Logs in on the login screen with phone and password, as a user does from the Mine tab. */
    static void logIn(AppHost host, Activity main, String phone, String password) throws Exception {
        LoginActivity login = openLogin(host, main);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        host.tap(login.findViewById(R.id.btn_login));
        assertTrue(AppHost.waitFor(() -> login.isFinishing() && UserManager.isLogined(), 60));
    }

    /** Logs in on the login screen's SMS code page with the code the gateway sent. */
    static void logInWithCode(AppHost host, Activity main, stubs.GatewayStub gateway, String phone) throws Exception {
        LoginActivity login = openLogin(host, main);
        host.tap(login.findViewById(R.id.tv_loginWithCode));
        type(login, R.id.et_phoneWithCode, phone);
        host.tap(login.findViewById(R.id.btn_gen_vertify_code));
        assertTrue(AppHost.waitFor(() -> gateway.smsCode(phone) != null, 10));
        type(login, R.id.et_verify_code, gateway.smsCode(phone));
        host.tap(login.findViewById(R.id.btn_signup));
        assertTrue(AppHost.waitFor(() -> login.isFinishing() && UserManager.isLogined(), 60));
    }

    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }
}
