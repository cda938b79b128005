package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.fragment.CarListItemAddCarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.GatewayStub;
import stubs.Json;

/** The home tab's car cards with each car's violation outline, the add-car card and the badge. */
@RunWith(RobolectricTestRunner.class)
public class HomeCarCardsTest extends GatewayTest {

    @Test
    public void signedInOwnerSeesEachCarWithItsOutlineAndTheUnhandledCountOnTheBadge() throws Exception {
        AppHost host = new AppHost(gateway);
        host.firstStart();
        String token = host.logIn("100001");
        host.storeSettings();
        // a third car, added without its engine number: the traffic offices cannot be asked about it
        Map<String, Object> unsure = new LinkedHashMap<>(gateway.state().car("200001"));
        unsure.put("carId", "200003");
        unsure.put("carNumber", "京N8H2Q1");
        unsure.put("engineNumber", "");
        unsure.put("isCorrect", "2");
        unsure.put("addTime", "2024-05-03 08:00:00");
        gateway.state().cars.add(unsure);

        host.launch();
        MainActivity main = (MainActivity) host.screens.get(1).get();
        ViewPager cards = main.findViewById(R.id.vp_carList);
        assertTrue(host.waitServing(() -> cards.getAdapter().getCount() == 4
                && "2".equals(text(cards, 1, R.id.tv_outline_count)), 30));
        System.out.println(AppHost.describe(main));

        // newest car first, as the list comes back reversed; then the add-car card
        assertEquals("京N 8H2Q1", text(cards, 0, R.id.tv_carNumber));
        assertEquals("?", text(cards, 0, R.id.tv_outline_count));
        assertEquals(View.VISIBLE, view(cards, 0, R.id.tv_error).getVisibility());
        assertEquals(View.GONE, view(cards, 0, R.id.iv_edit_car).getVisibility());
        assertEquals("京B 67890", text(cards, 1, R.id.tv_carNumber));
        assertEquals("扣2分 罚款200元", text(cards, 1, R.id.tv_outline_info));
        assertEquals("去处理", text(cards, 1, R.id.tv_car_btn_l_text));
        assertEquals("京A 12345", text(cards, 2, R.id.tv_carNumber));
        assertEquals("1", text(cards, 2, R.id.tv_outline_count));
        assertEquals("扣3分 罚款200元", text(cards, 2, R.id.tv_outline_info));
        assertEquals("违章详情", text(cards, 2, R.id.tv_car_btn_r_text));
        assertTrue(item(cards, 3) instanceof CarListItemAddCarFragment);
        // the badge on the violation query icon of the stand-in's home config: 1 + 2 unhandled violations
        assertTrue(AppHost.waitFor(() -> "3".equals(badgeOf(main, "查违章")), 10));

        // the stand-in was asked as the signed-in owner, one outline request per car
        List<String> asked = new ArrayList<>();
        for (GatewayStub.Exchange e : gateway.exchanges()) {
            if ("appgw.service.car.queryCarsViolationOutline".equals(e.command)) {
                // the owner's session (the start's autoLogin may have renewed its token)
                assertEquals("100001", Json.str(e.outer.get("accountId")));
                asked.addAll(stringsOf(Json.map(e.outer.get("params")).get("carIds")));
            }
        }
        assertTrue(asked.containsAll(Arrays.asList("200001", "200002", "200003")));
    }

    private static List<String> stringsOf(Object list) {
        List<String> out = new ArrayList<>();
        for (Object o : Json.list(list)) {
            out.add(Json.str(o));
        }
        return out;
    }

    private static Fragment item(ViewPager pager, int position) {
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static View view(ViewPager pager, int position, int id) {
        return item(pager, position).getView().findViewById(id);
    }

    private static String text(ViewPager pager, int position, int id) {
        Fragment f = item(pager, position);
        if (f.getView() == null) {
            return null;
        }
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The badge on the home service icon with this title (kept in the title view's tag), or null. */
    private static String badgeOf(MainActivity main, String title) {
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.rv_service_list_big);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_itemName);
            if (name != null && title.contentEquals(name.getText()) && name.getTag() instanceof TextView) {
                return ((TextView) name.getTag()).getText().toString();
            }
        }
        return null;
    }
}
