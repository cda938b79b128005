package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.ui.activity.CarLimitActivity;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.Tab1Fragment;
import com.talvalio.ui.webview.common.Jump2Activity4Js;
import com.talvalio.widget.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.CarCommands;
import stubs.Json;

/**
 * The home tab asks for its city's restriction for the owner's cars and keeps it; a page's jump
 * "carLimit" opens CarLimitActivity with a car's next seven days.
 */
@RunWith(RobolectricTestRunner.class)
public class CarLimitTest extends GatewayTest {

    @Test
    public void homeTabKeepsTheCitysRestrictionAndTheLimitPageShowsTheCarsWeek() throws Exception {
        // today Beijing restricts plates ending in 0 (京B67890), not those ending in 5 (京A12345)
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        Json.map(CarCommands.of(gateway).limitRules.get("北京").get("weekdayTails")).put(String.valueOf(today), "0");
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.storeSettings();
        host.launch();
        Activity main = host.screens.get(1).get();
        assertTrue(host.waitServing(() -> CarManager.getCars().size() == 2
                && CarLimitManager.getDaliyLimits("京B67890").size() == 7, 30));
        Tab1Fragment home = (Tab1Fragment) ((MainActivity) main).getTabFragment(1);
        assertTrue(AppHost.waitFor(() -> home.getLimitStateByCarNumber("京B67890") == Tab1Fragment.LimitState.LIMIT, 10));
        assertEquals(Tab1Fragment.LimitState.NO_LIMIT, home.getLimitStateByCarNumber("京A12345"));

        // and, as seeded, plates ending in 5 and 0 on Fridays: 京B67890 also on the week's Friday
        Calendar day = Calendar.getInstance();
        int friday = -1;
        for (int i = 0; i < 7; i++) {
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                friday = i;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertTrue(AppHost.waitFor(() -> "北京".equals(Json.str(Json.map(
                gateway.lastExchange("appgw.service.car.queryCarLimitInfo").outer.get("params")).get("cityName"))), 5));

        // the page's jump to the restriction of a plate that is not the owner's is refused
        List<String> answers = new ArrayList<>();
        Jump2Activity4Js.jump(main, jump("京A88888"), (code, msg, close) -> answers.add(msg));
        assertEquals("京A88888非本账号车辆", answers.get(0));
        assertNull(host.nextStarted());

        Jump2Activity4Js.jump(main, jump("京B67890"), (code, msg, close) -> answers.add(msg));
        Activity limit = host.start(host.nextStarted());
        assertTrue(limit instanceof CarLimitActivity);
        assertEquals("京B 67890", ((TextView) limit.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals("北京", ((TextView) limit.findViewById(R.id.tv_city)).getText().toString());
        MyGridView week = limit.findViewById(R.id.gv_item);
        assertEquals(7, week.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            View cell = week.getAdapter().getView(i, null, week);
            int icon = shadowOf(((ImageView) cell.findViewById(R.id.iv_day1)).getDrawable()).getCreatedFromResId();
            assertEquals("day " + i, i == 0 || i == friday ? R.drawable.icon_car_limit : R.drawable.icon_car, icon);
        }
        assertEquals("今天", ((TextView) week.getAdapter().getView(0, null, week).findViewById(R.id.tv_day1)).getText().toString());
        ListView notes = limit.findViewById(R.id.lv_comment);
        assertEquals(2, notes.getAdapter().getCount());
        assertEquals("限行时间", ((Map<?, ?>) notes.getAdapter().getItem(0)).get("title"));
        assertEquals("五环路以内道路（不含五环路）", ((Map<?, ?>) notes.getAdapter().getItem(1)).get("content"));
    }

    private static Map<String, Object> jump(String carNumber) {
        Map<String, Object> data = new HashMap<>();
        data.put("target", "carLimit");
        data.put("carNumber", carNumber);
        Map<String, Object> map = new HashMap<>();
        map.put("jumpData", data);
        return map;
    }
}
