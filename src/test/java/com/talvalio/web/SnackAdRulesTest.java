package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarinor.applib.utils.DateUtil;
import com.talvalio.database.dao.SnackAdDao;
import com.talvalio.example.AppHost;
import com.talvalio.model.SnackAd;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.ui.activity.MainActivity;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

/** When a mask ad shows (its show type, count, period and week days) and what a reload of the config keeps. */
public class SnackAdRulesTest extends WebPageTest {

    private MainActivity main;

    private static void console(String adId, String position, String showType, String period, String showTimes, String trigger) {
        Map<String, Object> ad = Page.obj("adId", adId, "style", "1", "showType", showType, "position", position,
                "period", period, "trigger", trigger, "adUrlOffLine", "${gateway}/h5/ad.html?who=" + position,
                "adUrlOnLine", "${gateway}/h5/ad.html?who=" + position, "showTimes", showTimes, "umengEvent", "");
        web.snackAds.add(ad);
    }

    /** The mask ad of the position, as the home tab asks for it in a fresh process (no mask up yet). */
    private boolean shows(String position) {
        SnackAdManager.setMaskSnackAdShowing(false);
        boolean shown = SnackAdManager.showMaskSnackAdIfNeed(main.getVRoot(), position);
        AppHost.idle();
        return shown;
    }

    /** As if the ad had last been shown this many days ago. */
    private static void lastShown(String position, int daysAgo) {
        SnackAd ad = SnackAdManager.get("1", position);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        ad.setLastDispTime(DateUtil.format(c, DateUtil.FORMAT_LONG));
        SnackAdDao.save(ad);
    }

    private static int showTimes(String position) {
        return SnackAdManager.get("1", position).getShowTimes();
    }

    @Test
    public void showRulesAndTheReloadKeepsWhatWasShown() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int otherDay = today % 7 + 1;
        console("600001", "r_always", "0", "0", "-1", "");
        console("600002", "r_daily", "1", "0", "2", "");
        console("600003", "r_period", "2", "3", "-1", "");
        console("600004", "r_period0", "2", "0", "-1", "");
        console("600005", "r_today", "3", "0", "-1", "[" + today + "]");
        console("600006", "r_otherday", "3", "0", "-1", "[" + otherDay + "]");
        main = (MainActivity) new AppHost(gateway).startToMain();

        // always
        assertTrue(shows("r_always"));
        assertTrue(shows("r_always"));
        // once a day while days are left: 2 days
        assertTrue(shows("r_daily"));
        assertEquals(1, showTimes("r_daily"));
        assertFalse(shows("r_daily"));
        lastShown("r_daily", 2);
        assertTrue(shows("r_daily"));
        assertEquals(0, showTimes("r_daily"));
        lastShown("r_daily", 2);
        assertFalse(shows("r_daily"));
        // once in a period of 3 days; a period of 0 never
        assertTrue(shows("r_period"));
        assertFalse(shows("r_period"));
        lastShown("r_period", 2);
        assertFalse(shows("r_period"));
        lastShown("r_period", 3);
        assertTrue(shows("r_period"));
        assertFalse(shows("r_period0"));
        // on the week days listed, once a day
        assertFalse(shows("r_otherday"));
        assertTrue(shows("r_today"));
        // while that mask is up, no other shows, not even an "always" one
        assertFalse(SnackAdManager.showMaskSnackAdIfNeed(main.getVRoot(), "r_always"));
        assertFalse(shows("r_today"));

        // the config loads again (the console dropped one ad): what was shown and counted stays
        String periodShown = SnackAdManager.get("1", "r_period").getLastDispTime();
        web.snackAds.removeIf(ad -> "600001".equals(ad.get("adId")));
        new SnackAdManager.LoadSnackAdConfigTask().setForce(true).execute();
        // the reload replaces the stored ads: wait until the dropped one is gone and the kept ones are back
        AppHost.waitFor(() -> SnackAdManager.get("1", "r_always") == null && SnackAdManager.get("1", "r_daily") != null, 30);
        assertNull(SnackAdManager.get("1", "r_always"));
        assertEquals(0, showTimes("r_daily"));
        assertEquals(periodShown, SnackAdManager.get("1", "r_period").getLastDispTime());
        assertFalse(shows("r_daily"));
    }
}
