/*
 * Loads an icon from any model type Glide accepts into an ImageView, with a default drawable
 * resource as fallback. On load failure the default is set and false is returned, so Glide
 * continues its own error handling. An animated GIF result has its total duration summed and
 * logged, then false lets the target display it. Any other result is replaced by the default, and
 * true stops Glide from setting it; the target plays a GIF with a loop count of 1.
 */
package com.talvalio.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class DisplayNavigationGif<T>{

    public void displayNavigationGif(Context context, ImageView ivIcon, int defaultIconResource, T model) {
        Glide.with(context).load(model).listener(new RequestListener<T, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, T model, Target<GlideDrawable> target, boolean isFirstResource) {
                System.out.println("clay------onException");
                ivIcon.setImageResource(defaultIconResource);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                System.out.println("clay------onResourceReady1");
                if (resource instanceof GifDrawable) {
                    System.out.println("clay------onResourceReady2");
                    // 获取到GIF动图对象
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    GifDecoder decoder = gifDrawable.getDecoder();
                    long delay = 0L;
                    // Frame delays are in milliseconds: 10 frames at 100 ms each give 1000.
                    for (int index = 0; index < gifDrawable.getFrameCount(); index++) {
                        delay+=decoder.getDelay(index);
                    }
                    Log.e("MainActivity", "动画时长"+delay);
                    // 返回false,才会执行设值给imageview的操作

                    return false;
                } else {
                    ivIcon.setImageResource(defaultIconResource);
                    return true;
                }
            }
        }).into(new GlideDrawableImageViewTarget(ivIcon, 1));
    }
}
