package com.talvalio.message;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import stubs.GatewayStub;
import stubs.Json;

/** What the message tests do on screen beyond AppHost: a pull-up gesture; a request's parameter. */
final class MessageUi {

    private MessageUi() {
    }

    /** A user's finger pulling the list up from low on it (to load the next page), then letting go. */
    static void pullUp(View pull) {
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * 0.8f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 80, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

    /** A params value of a request the gateway stand-in saw. */
    static String param(GatewayStub.Exchange exchange, String name) {
        Map<String, Object> params = Json.map(exchange.outer.get("params"));
        return Json.str(params.get(name));
    }
}
