package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarinor.applib.utils.DateUtil;
import com.talvalio.R;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.example.AppHost;
import com.talvalio.model.SnackAd;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.PromotionWebviewActivity;
import com.talvalio.widget.CornerCxyWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.GatewayStub;

/** The mask ad over the home tab (SnackAdManager) and the promotion page (PromotionWebviewActivity). */
public class SnackAdTest extends WebPageTest {

    /** The mask ad's layer over the screen, or null. */
    static CornerCxyWebView maskOf(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static CornerCxyWebView find(View v) {
        if (v instanceof CornerCxyWebView) {
            return (CornerCxyWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CornerCxyWebView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The layer (the view added over the screen) that holds the mask's web view. */
    static View layerOf(CornerCxyWebView mask) {
        return (View) mask.getParent();
    }

    @Test
    public void theMaskAdShowsOverTheHomeTabAfterTheIntroAndThePromotionPageOpens() throws Exception {
        // the console has a mask ad for the home tab, and one entry without its adId
        Map<String, Object> broken = new HashMap<>(web.snackAds.get(0));
        broken.remove("adId");
        broken.put("adUrlOffLine", "${gateway}/h5/ad.html?who=broken");
        web.snackAds.add(broken);

        // the first start: the intro, then "start" leaves the main screen beneath
        AppHost host = new AppHost(gateway);
        Activity welcome = host.launch();
        host.click(welcome.findViewById(R.id.tv_confirmPrivacyPolicy));
        host.click(welcome.findViewById(R.id.tv_confirmNeedPermission));
        host.allowPermissions(welcome);
        AppHost.waitFor(() -> !gateway.state().devices.isEmpty(), 20);
        host.allowPermissions(welcome);
        host.startServices();
        ViewPager pages = welcome.findViewById(R.id.vp_welcome);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        AppHost.idle();
        host.click(AppHost.findShown(pages, R.id.btn_start));
        assertTrue(welcome.isFinishing());
        MainActivity main = (MainActivity) host.screens.get(1).get();

        // the app stored the ads the stand-in handed out, but not the one without adId
        GatewayStub.Exchange config = gateway.lastExchange("appgw.service.activity.config");
        assertEquals(2, ((List<?>) ((Map<?, ?>) config.data).get("activities")).size());
        List<SnackAd> stored = SnackAdManager.get("activity_tab1");
        assertEquals(1, stored.size());
        SnackAd ad = stored.get(0);
        assertEquals("500001", ad.getAdId());
        // shown once today: one of its three days used
        assertEquals(2, ad.getShowTimes());
        assertEquals(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_SHORT), ad.getLastDispTime().substring(0, 10));

        // the mask carries the guest's page; it shows once the page has loaded, its close button a second later
        CornerCxyWebView mask = maskOf(main);
        assertNotNull(mask);
        WebView adView = mask.findViewById(R.id.wv);
        Page adPage = new Page(adView);
        assertEquals(web.pageUrl("ad.html?who=guest"), adPage.url());
        View layer = layerOf(mask);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        shadowOf(adView).getWebViewClient().onPageFinished(adView, adPage.url());
        assertEquals(View.VISIBLE, layer.getVisibility());
        AppHost.pass(1200);
        assertEquals(View.VISIBLE, layer.findViewById(R.id.ib_close).getVisibility());
        // the page's "close" takes the mask away
        assertEquals(0.0, adPage.call("close", new HashMap<>()).get("status"));
        assertNull(maskOf(main));

        // the promotion page: a harmless mistake (not an ad) opens nothing; an ad opens its page, closed by its button
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen asked for before (its permission request) is not looked at here
        }
        WebviewManager.showSnackAd(main, web.pageUrl("ad.html?who=promotion"), false, false);
        assertNull(shadowOf(main).getNextStartedActivity());
        WebviewManager.showSnackAd(main, web.pageUrl("ad.html?who=promotion"), false, true);
        Activity promotion = host.start(host.nextStarted());
        assertTrue(promotion instanceof PromotionWebviewActivity);
        assertTrue(PromotionWebviewActivity.isShowing);
        WebView body = promotion.findViewById(R.id.ll_promotion_web).findViewById(R.id.wb_body);
        assertEquals(web.pageUrl("ad.html?who=promotion"), new Page(body).url());
        assertEquals(View.GONE, promotion.findViewById(R.id.ib_close).getVisibility());
        shadowOf(body).getWebViewClient().onPageFinished(body, new Page(body).url());
        host.click(promotion.findViewById(R.id.ib_close));
        assertTrue(promotion.isFinishing());
        assertTrue(!SnackAdManager.isMaskSnackAdShowing());
    }
}
