package com.talvalio.message;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvalio.example.AppHost;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.GatewayStub;
import stubs.Json;

/**
 * What the message tests do beyond AppHost: a pull-up gesture, a request's parameter, and the push SDK's
 * part (it hands MiPushMessageReceiver a clicked notification or a registration result by a broadcast).
 */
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

    /** The push SDK's broadcast for a notification the user clicked, its custom content as the app's "message" extra. */
    static void pushClicked(String customContent) {
        MiPushMessage message = new MiPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("message", customContent);
        message.setExtra(extra);
        message.setNotified(true);
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppHost.idle();
    }

    /** The push SDK's broadcast for a registration that succeeded with this registration id. */
    static void pushRegistered(String regId) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(MiPushClient.COMMAND_REGISTER);
        message.setCommandArguments(Collections.singletonList(regId));
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppHost.idle();
    }

    /** A params value of a request the gateway stand-in saw. */
    static String param(GatewayStub.Exchange exchange, String name) {
        Map<String, Object> params = Json.map(exchange.outer.get("params"));
        return Json.str(params.get(name));
    }
}
