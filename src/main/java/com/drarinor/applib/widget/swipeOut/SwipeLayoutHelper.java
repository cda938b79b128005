package com.drarinor.applib.widget.swipeOut;

import android.app.Activity;

import com.r0adkll.slidr.Slidr;

/**
 * 手势滑动返回：页面从左边缘向右滑动即关闭（Slidr）
 */
public class SwipeLayoutHelper {

    /**
     * Slidr 在内容视图建好后才接入（onPostCreate），创建时无需准备
     */
    public static void onCreate(Activity activity, boolean enable) {
    }

    /**
     * 用可滑动的层包住页面内容
     */
    public static void onPostCreate(Activity activity, boolean enable) {
        if (enable) {
            Slidr.attach(activity);
        }
    }

    /**
     * 滑动层随页面一起销毁，无需释放
     */
    public static void onDestory(Activity activity, boolean enable) {
    }
}
