package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.R;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.city.CityItem;
import com.talvalio.ui.city.CityListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.CarCommands;

/**
 * The home tab's city opens the city list (the gateway's cities, hot ones first, searchable);
 * the picked city goes back to the home tab, which asks for that city's restriction, and the
 * position is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CityListTest extends GatewayTest {

    @Test
    public void pickedCityGoesBackToTheHomeTabAndThePositionIsUploaded() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        host.logIn("100001");
        host.storeSettings();
        host.launch();
        MainActivity main = (MainActivity) host.screens.get(1).get();
        assertTrue(host.waitServing(() -> CarManager.getCars().size() == 2, 30));

        TextView city = main.getTabFragment(MainActivity.TAB1).getView().findViewById(R.id.tv_toolbar_left);
        assertEquals("北京", city.getText().toString());
        host.click((android.view.View) city.getParent());
        Intent asked = host.nextStarted();
        assertEquals("北京", asked.getStringExtra("city"));
        Activity list = host.start(asked);
        assertTrue(list instanceof CityListActivity);
        ListView cities = list.findViewById(R.id.listview);
        assertTrue(AppHost.waitFor(() -> cities.getAdapter().getCount() > 1, 20));

        // the gateway's list: the current city first, then the hot ones, then A-Z; a closed city is left out
        List<String> shown = names(cities.getAdapter());
        System.out.println(shown);
        assertEquals("北京", shown.get(0));
        assertTrue(shown.subList(1, 7).containsAll(java.util.Arrays.asList("北京", "天津", "上海", "广州", "深圳", "成都")));
        assertTrue(shown.contains("廊坊"));
        assertFalse(shown.contains("三沙"));

        // a keyword that is no regular expression: told so, the whole list stays
        EditTextCheckable keyword = list.findViewById(R.id.et_keyword);
        keyword.setText("(");
        assertEquals("请输入符合正则表达式语法的关键字", AppHost.latestToast());
        assertEquals(shown.size(), names(cities.getAdapter()).size());
        keyword.setText("lang");
        assertEquals(java.util.Collections.singletonList("廊坊"), names(cities.getAdapter()));

        cities.performItemClick(null, 1, 0);
        AppHost.idle();
        assertTrue(list.isFinishing());
        assertEquals(1004, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        AppHost.idle();

        // the home tab shows the city and asks for its restriction; the stand-in has the position
        assertEquals("廊坊", city.getText().toString());
        assertEquals("131000", LocationSPManager.get("userCityCode", ""));
        assertTrue(host.waitServing(() -> CarLimitManager.getDaliyLimits("京A12345").size() == 7
                && "廊坊".equals(CarLimitManager.getLimtByCarNumber("京A12345").getLimitCity()), 20));
        assertFalse(CarLimitManager.getDaliyLimits("京A12345").containsValue("1"));
        Map<String, Object> position = CarCommands.of(gateway).lastPosition(UserManager.getUser().getDeviceId());
        assertEquals("廊坊", position.get("cityName"));
        assertEquals("131000", position.get("cityCode"));
        assertEquals("100001", position.get("accountId"));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CityItem) {
                out.add(((CityItem) item).getDisplayInfo());
            }
        }
        return out;
    }
}
