package com.talvalio.pay;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Field;

/**
 * Where the app's code is handed the served Alipay SDK's answer. The SDK stays the real one, but here,
 * with no Alipay to reach, PayTask.pay answers at once "resultStatus={4000};memo={系统繁忙，请稍后再试}"
 * (unpaid), and it can't be shadowed (Robolectric can't instrument its bytecode). PayManager.payByAlipay
 * passes what PayTask.pay returned to the caller's Handler as a message (what ALIPAY_RQF_PAY, obj the
 * raw answer) on the main thread; {@link #waiting} finds that message before the app's handler reads
 * it, and only a test's own {@link #answer} puts another answer (e.g. Alipay's "paid") in place of the
 * SDK's. Where the SDK is called on the main thread (ExternalPayActivity), its answer is read as soon as
 * the screen is set up; there {@link #handTo} hands Alipay's answer to the app's handler as
 * PayManager.payByAlipay hands it.
 */
final class AlipayAnswer {

    private AlipayAnswer() {
    }

    /**
     * The SDK's answer waiting on the main thread for the app's handler, waited for in real time
     * (the Alipay call runs on its own thread); null if none came.
     */
    static Message waiting(long millis) throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    if (m.what == PayManager.ALIPAY_RQF_PAY && m.obj instanceof String) {
                        return m;
                    }
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Alipay's answer to the app's handler, as PayManager.payByAlipay sends what PayTask.pay returned. */
    static void handTo(android.os.Handler handler, String rawResult) {
        Message msg = new Message();
        msg.what = PayManager.ALIPAY_RQF_PAY;
        msg.obj = rawResult;
        handler.sendMessage(msg);
    }

    /** Alipay's answer in place of the SDK's, e.g. "resultStatus={9000};memo={};result={...}". */
    static void answer(Message waiting, String rawResult) {
        synchronized (Looper.getMainLooper().getQueue()) {
            waiting.obj = rawResult;
        }
    }
}
