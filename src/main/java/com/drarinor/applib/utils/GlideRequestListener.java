package com.drarinor.applib.utils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

/**
 * Logs each Glide load failure with its exception, and each successful load at debug level. Both
 * callbacks return false, so Glide still applies its default handling of the result to the target.
 */
public class GlideRequestListener<T, R> implements RequestListener<T, R> {
    private static final String TAG = "GlideRequestListener";

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        LogUtils.e(TAG, String.format(Locale.getDefault(), "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        LogUtils.d("GLIDE", String.format(Locale.getDefault(), "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource));
        return false;
    }
}
