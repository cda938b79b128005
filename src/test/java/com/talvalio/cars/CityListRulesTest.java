package com.talvalio.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemInterface;
import com.talvalio.database.dao.CityNormalDao;
import com.talvalio.example.AppHost;
import com.talvalio.example.GatewayTest;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.ui.city.CityItem;
import com.talvalio.ui.city.CityManager;
import com.talvalio.ui.city.CitysSectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.CarCommands;

/**
 * Rules: the gateway's list replaces the kept one (closed cities left out, hot ones twice, the
 * current city marked); a list the app cannot read falls back to the kept one, and with none kept to
 * CityData.json; the located city's area code finds its city.
 */
@RunWith(RobolectricTestRunner.class)
public class CityListRulesTest extends GatewayTest {

    @Test
    public void gatewayListIsKeptAndAnUnreadableOneFallsBackToTheKeptListOrTheBundledFile() throws Exception {
        new AppHost(gateway).logIn("100001");
        List<CityItem> items = items(CityManager.getSampleContactList("廊坊", "北京"));
        assertEquals(13, CityNormalDao.getAll().size());
        assertFalse(names(items).contains("三沙"));
        assertEquals(2, count(items, "上海"));   // hot, and under S
        assertEquals(2, count(items, "廊坊"));   // under L, and as the current city
        CityItem current = find(items, CitysSectionIndexer.FAVORITE);
        assertEquals("廊坊", current.getNickName());
        assertEquals("131000", current.getCityCode());
        assertFalse(current.isFlag());
        assertTrue(find(items(CityManager.getSampleContactList("北京", "北京")), CitysSectionIndexer.FAVORITE).isFlag());

        // the located city's area code finds its city in the kept list
        CityNormal[] located = new CityNormal[1];
        CityManager.getCity("0316", city -> located[0] = city);
        assertTrue(AppHost.waitFor(() -> located[0] != null, 10));
        assertEquals("廊坊", located[0].getCityName());

        // one city without its hot mark: the whole answer is unreadable, the kept list is used
        Map<String, Object> beijing = CarCommands.of(gateway).cities.get(0);
        Object hot = beijing.remove("isHot");
        items = items(CityManager.getSampleContactList("", "北京"));
        assertEquals(13 + 6, items.size());
        assertTrue(names(items).contains("廊坊"));

        // and with nothing kept, the bundled CityData.json
        CityNormalDao.reset(new ArrayList<CityNormal>());
        items = items(CityManager.getSampleContactList("", "北京"));
        assertTrue(names(items).contains("重庆"));
        assertFalse(names(items).contains("廊坊"));
        assertEquals(42, CityNormalDao.getAll().size());

        // the gateway's list is readable again: it replaces the bundled one
        beijing.put("isHot", hot);
        items = items(CityManager.getSampleContactList("", "北京"));
        assertTrue(names(items).contains("廊坊"));
        assertFalse(names(items).contains("重庆"));
    }

    private static List<CityItem> items(List<ContactItemInterface> list) {
        List<CityItem> out = new ArrayList<>();
        for (ContactItemInterface item : list) {
            out.add((CityItem) item);
        }
        return out;
    }

    private static List<String> names(List<CityItem> items) {
        List<String> out = new ArrayList<>();
        for (CityItem item : items) {
            out.add(item.getNickName());
        }
        return out;
    }

    private static int count(List<CityItem> items, String name) {
        int n = 0;
        for (CityItem item : items) {
            n += name.equals(item.getNickName()) ? 1 : 0;
        }
        return n;
    }

    private static CityItem find(List<CityItem> items, String index) {
        for (CityItem item : items) {
            if (index.equals(item.getItemForIndex())) {
                return item;
            }
        }
        return null;
    }
}
