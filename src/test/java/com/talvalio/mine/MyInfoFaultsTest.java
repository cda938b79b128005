package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.GatewayState;
import stubs.MineCommands;

/**
 * Rules: nothing changed sends nothing; no save while the head is uploading; a refused save keeps
 * the user as it was; an expired token sends the user to log in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoFaultsTest extends GatewayTest {

    private static final String SAVE = "appgw.service.user.updateUserInfo";

    @Test
    public void unchangedSendsNothingUploadBlocksSaveRefusalKeepsUserExpiredTokenGoesToLogin() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.storeSettings();
        Activity main = openMineTab(host);

        // nothing changed: back closes the page without a save
        Activity info = openMyInfo(host, main);
        host.tap(info.findViewById(R.id.ll_toolbar_left));
        assertTrue(info.isFinishing());
        assertEquals(null, gateway.lastExchange(SAVE));

        // while the new head is still uploading, back does not save and the page stays
        info = openMyInfo(host, main);
        MineCommands mine = MineCommands.of(gateway);
        GatewayState state = gateway.state();
        synchronized (state) {
            // the picture server holds the upload until the state is free
            host.tap(info.findViewById(R.id.my_info_head));
            host.allowPermissions(info);
            Intent pick = shadowOf(info).getNextStartedActivity();
            shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(MyInfoTest.picture(info))));
            AppHost.pass(5000);
            pickSex(host, info, R.id.tv_woman);
            host.tap(info.findViewById(R.id.ll_toolbar_left));
            assertTrue(AppHost.toasts().contains("头像上传中，请稍候"));
            assertFalse(info.isFinishing());
            assertTrue(mine.pictures.isEmpty());
        }
        assertTrue(AppHost.waitFor(() -> !mine.pictures.isEmpty(), 30));
        AppHost.pass(2000);
        host.tap(info.findViewById(R.id.ll_toolbar_left));
        Activity uploading = info;
        assertTrue(AppHost.waitFor(uploading::isFinishing, 60));
        String head = mine.pictures.values().iterator().next().url;
        assertEquals(head, state.account("100001").headImgUrl);
        assertEquals(head, UserManager.getUser().getImage());
        assertEquals("女", state.account("100001").sex);

        // the gateway refuses the save (the phone was changed elsewhere while the page was open): retry,
        // then quit; nothing kept
        info = openMyInfo(host, main);
        state.account("100001").phoneNumber = "13800138001";
        pickSex(host, info, R.id.tv_man);
        host.tap(info.findViewById(R.id.ll_toolbar_left));
        assertTrue(AppHost.waitFor(() -> "901".equals(gateway.lastExchange(SAVE).code), 60));
        AppHost.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("手机号不能在此修改", text(refused, R.id.tv_msg));
        refused.findViewById(R.id.btn_confirm).performClick();          // 重新保存
        AppHost.pass(3000);
        assertEquals(3, gateway.count(SAVE));
        Dialog refusedAgain = ShadowDialog.getLatestDialog();
        refusedAgain.findViewById(R.id.btn_cancel).performClick();      // 退出
        AppHost.idle();
        assertTrue(info.isFinishing());
        assertEquals("女", UserManager.getUser().getSex());
        assertEquals("女", state.account("100001").sex);
        state.account("100001").phoneNumber = "13800138000";

        // the token expired while the page was open: the save is refused with 4001 and the user is sent to log in
        info = openMyInfo(host, main);
        state.expireToken(UserManager.getToken());   // the token the app holds now (autoLogin may have renewed it)
        pickSex(host, info, R.id.tv_man);
        host.tap(info.findViewById(R.id.ll_toolbar_left));
        assertTrue(AppHost.waitFor(() -> "4001".equals(gateway.lastExchange(SAVE).code), 60));
        AppHost.idle();
        ShadowActivity.IntentForResult login = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("LoginActivity", login.intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(111, login.requestCode);
        assertTrue(AppHost.toasts().contains("登录信息已过期，请重新登录"));
        assertEquals("女", UserManager.getUser().getSex());
    }

    private static Activity openMyInfo(AppHost host, Activity main) throws Exception {
        host.tap(main.findViewById(R.id.ll_tab_mine_my_info));
        Activity info = host.start(host.nextStarted());
        assertEquals("MyInfoActivity", info.getClass().getSimpleName());
        return info;
    }

    private static void pickSex(AppHost host, Activity info, int sex) throws Exception {
        host.tap(info.findViewById(R.id.layout_sex));
        ShadowDialog.getLatestDialog().findViewById(sex).performClick();
        AppHost.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
