package com.talvalio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.GatewayStub;
import stubs.Json;

/** Steps the Mine tests share: the way to the Mine tab, a user's tap, the app's settings. */
final class MineSteps {

    private MineSteps() {
    }

    /** The app from the launcher to MainActivity, then a tap on the Mine tab; returns MainActivity. */
    static Activity openMineTab(AppHost host) throws Exception {
        host.launch();
        Activity splash = host.screens.get(2).get();
        assertTrue(AppHost.waitFor(splash::isFinishing, 20));
        Activity main = host.screens.get(1).get();
        tap(host, main.findViewById(R.id.vg_tab_mine));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nick).getVisibility());
        return main;
    }

    /** A user's tap after a moment of real time: the app drops taps that come within 400 ms of the last. */
    static void tap(AppHost host, View view) throws InterruptedException {
        Thread.sleep(450);
        host.click(view);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The app's base settings as LoadAppSettingTask stores them from appService.getSettings (the picture
     * server's address and account, the hot line): the gateway's settingList.
     */
    static void storeGatewaySettings(GatewayStub gateway) {
        Map<String, Object> settings = gateway.state().settings;
        List<AppBaseSetting> list = new ArrayList<>();
        for (Object o : Json.list(settings.get("settingList"))) {
            Map<String, Object> item = Json.map(o);
            AppBaseSetting setting = new AppBaseSetting();
            setting.setModelName(Json.str(item.get("modelName")));
            setting.setModelValue(Json.str(item.get("modelValue")));
            setting.setUmengEvent(Json.str(item.get("umengEvent")));
            setting.setUpdateTime(Json.str(settings.get("updateTime")));
            list.add(setting);
        }
        assertTrue(AppBaseSettingManager.resetAppBaseSetting(list));
    }
}
