package com.talvalio.mine;

import static com.talvalio.mine.MineSteps.openMineTab;
import static com.talvalio.mine.MineSteps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.User;
import com.talvalio.model.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import stubs.GatewayState;
import stubs.Json;
import stubs.MineCommands;

/** My info from the Mine tab: nickname, sex, city, a new head picture uploaded, saved on the gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest extends GatewayTest {

    @Test
    public void myInfoChangesAreSavedOnTheGatewayWithTheUploadedHead() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.storeSettings();
        Activity main = openMineTab(host);
        host.tap(main.findViewById(R.id.ll_tab_mine_my_info));
        Intent openInfo = host.nextStarted();
        Activity info = host.start(openInfo);
        assertEquals("MyInfoActivity", info.getClass().getSimpleName());
        assertEquals("测试车主", text(info, R.id.tv_name));
        assertEquals("13800138000", text(info, R.id.tv_phone_info));
        assertEquals("男", text(info, R.id.tv_sexValue));
        assertEquals("北京", text(info, R.id.tv_location_name));

        // nickname: the input page keeps at most 32 bytes (16 Chinese characters) of what is typed
        host.tap(info.findViewById(R.id.my_info_name));
        Intent openInput = host.nextStarted();
        Activity input = host.start(openInput);
        EditText et = input.findViewById(R.id.et);
        et.setText("");
        et.append("一二三四五六七八九十甲乙丙丁戊己庚辛");
        assertEquals("一二三四五六七八九十甲乙丙丁戊己", et.getText().toString());
        host.tap(input.findViewById(R.id.ll_toolbar_right));
        host.returnResult(input, openInput, info);
        assertEquals("一二三四五六七八九十甲乙丙丁戊己", text(info, R.id.tv_name));

        // sex
        host.tap(info.findViewById(R.id.layout_sex));
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.tv_woman).performClick();
        AppHost.idle();
        assertEquals("女", text(info, R.id.tv_sexValue));

        // city, picked from the city list
        host.tap(info.findViewById(R.id.my_info_location));
        Intent openCities = host.nextStarted();
        Activity cities = host.start(openCities);
        ((EditText) cities.findViewById(R.id.et_keyword)).setText("上海");
        AppHost.idle();
        ListView list = cities.findViewById(R.id.listview);
        list.performItemClick(null, 1, 1);
        AppHost.idle();
        host.returnResult(cities, openCities, info);
        assertEquals("上海", text(info, R.id.tv_location_name));

        // a new head: the camera allowed, a picture picked, uploaded to the gateway's picture server
        host.tap(info.findViewById(R.id.my_info_head));
        assertTrue(host.allowPermissions(info));
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(info))));
        MineCommands mine = MineCommands.of(gateway);
        assertTrue(AppHost.waitFor(() -> !mine.pictures.isEmpty(), 30));
        MineCommands.Picture uploaded = mine.pictures.values().iterator().next();
        assertEquals("image/png", uploaded.contentType);
        assertEquals("100001", uploaded.accountId);
        assertArrayEquals(uploaded.bytes, get(uploaded.url));
        AppHost.pass(2000);

        // back: the profile is saved on the gateway and in the app, and a complete profile earns points
        host.tap(info.findViewById(R.id.ll_toolbar_left));
        assertTrue(AppHost.waitFor(info::isFinishing, 20));
        GatewayState.Account account = gateway.state().account("100001");
        System.out.println("saved on the gateway: " + Json.write(gateway.lastExchange("appgw.service.user.updateUserInfo").data));
        assertEquals("一二三四五六七八九十甲乙丙丁戊己", account.nickname);
        assertEquals("女", account.sex);
        assertEquals("上海", account.city);
        assertEquals(uploaded.url, account.headImgUrl);
        User saved = UserManager.getUser();
        assertEquals("一二三四五六七八九十甲乙丙丁戊己", saved.getName());
        assertEquals(uploaded.url, saved.getImage());
        assertEquals("上海", saved.getLocation());
        assertEquals("女", saved.getSex());
        assertTrue(AppHost.waitFor(() -> AppHost.toasts().stream().anyMatch(t -> t.endsWith("积分+80")), 20));
        assertEquals(180, mine.totalPoints("100001"));

        // the Mine tab shows the new nickname
        host.returnResult(info, openInfo, main);
        assertEquals("一二三四五六七八九十甲乙丙丁戊己", text(main, R.id.tv_nick));
    }

    /** A 600x600 PNG in the app's cache, as a gallery would hand it over. */
    static File picture(Activity activity) throws Exception {
        File picture = new File(activity.getCacheDir(), "head-picked.png");
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                image.setRGB(x, y, (x * 255 / 600) << 16 | (y * 255 / 600) << 8 | 0x40);
            }
        }
        ImageIO.write(image, "png", picture);
        return picture;
    }

    static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            return in.readAllBytes();
        }
    }
}
