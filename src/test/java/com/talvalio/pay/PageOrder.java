package com.talvalio.pay;

import android.app.Activity;

import com.drarinor.applib.utils.StringUtil;
import com.talvalio.example.AppHost;
import com.talvalio.http.network.H5NetManager;
import com.talvalio.model.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page's payOrder command as the JS bridge runs it (BaseJsInterface.payH5Order): the pay sign of the
 * page's order from the gateway (H5NetManager.payH5Order), then H5PayUtil on the page's screen with the
 * pay type, pay sign, order id and type of the answer. {@link #paid} is what H5PayUtil's callback told
 * the page (null until it did).
 */
final class PageOrder {

    final BaseResponse response;
    H5PayUtil util;
    Boolean paid;

    private PageOrder(BaseResponse response) {
        this.response = response;
    }

    /** The page's payOrder data, e.g. ask("orderId", "500001", "payType", "3"). */
    static PageOrder ask(String... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new PageOrder(H5NetManager.payH5Order(data));
    }

    Map<String, Object> data() {
        return response.getData();
    }

    String field(String name) {
        return StringUtil.nullToEmpty(data().get(name));
    }

    /** H5PayUtil.pay on the page's screen, as the bridge posts it; then device time passes. */
    PageOrder pay(Activity screen) {
        return pay(screen, true);
    }

    /** H5PayUtil.pay on the page's screen; with idle false the device's time does not pass yet. */
    PageOrder pay(Activity screen, boolean idle) {
        Object paySign = data().get("paySign") == null ? "" : data().get("paySign");
        util = new H5PayUtil(screen, PayManager.PayType.parse(field("payType")), paySign, field("orderId"),
                field("orderType"), new H5PayUtil.AsyncInterface() {
                    @Override
                    public void payFinish(boolean success) {
                        paid = success;
                    }
                });
        util.pay();
        if (idle) {
            AppHost.idle();
        }
        return this;
    }
}
