// Stand-in for the SwiftPass pay SDK's PayPlugin: pays nothing. unifiedH5Pay records the request and starts, for
// result (REQUEST_CODE), an Intent for the plugin's pay screen (ACTION_PAY, which nothing in the app handles; if
// no activity takes it, nothing happens). The result the caller's onActivityResult gets is the one a test hands
// back for that Intent: extra "resultCode" = "success" when paid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    public static final String ACTION_PAY = "com.switfpass.pay.action.UNIFIED_H5_PAY";
    public static final int REQUEST_CODE = 0x5750;
    public static final String EXTRA_TOKEN_ID = "token_id";
    public static final String EXTRA_TRADE_TYPE = "trade_type";

    private static RequestMsg sLastRequest;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        synchronized (PayPlugin.class) {
            sLastRequest = msg;
        }
        if (activity == null || msg == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_TOKEN_ID, msg.getTokenId());
        intent.putExtra(EXTRA_TRADE_TYPE, msg.getTradeType());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // 没有支付界面：不支付
        }
    }

    /** for tests: the last request given to unifiedH5Pay */
    public static synchronized RequestMsg getLastRequest() {
        return sLastRequest;
    }
}
