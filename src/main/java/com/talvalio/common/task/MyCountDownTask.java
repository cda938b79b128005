/*
 * Wraps CountDownTimer so each tick and the finish hand the subclass a weak reference to the
 * activity instead of a strong one.
 */
package com.talvalio.common.task;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 简单实现 CountDownTimer
 * 以弱引用持有 Activity
 */
public abstract class MyCountDownTask extends CountDownTimer {
    /**
     * Set only in the public constructor and never reassigned afterwards.
     */
    private WeakReference<Activity> mActivityWeakReference = null;


    private MyCountDownTask(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public MyCountDownTask(Activity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);

        // A null or finishing activity leaves the reference null, so subclass callbacks must
        // handle null as well as a cleared reference.
        if (null == activity || activity.isFinishing()) {
            return;
        }

        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        onTick(mActivityWeakReference, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        onFinish(mActivityWeakReference);
    }

    public abstract void onTick(@Nullable WeakReference<Activity> weakReference, long millisUntilFinished);

    public abstract void onFinish(@Nullable WeakReference<Activity> weakReference);
}
