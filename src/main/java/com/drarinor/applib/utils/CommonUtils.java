/*
 * Calls a colour dark when its weighted brightness is at most 60 percent of full.
 */
package com.drarinor.applib.utils;

import android.graphics.Color;

public class CommonUtils {


    /**
     * 判定当前颜色是否为深色
     *
     * @param color
     * @return
     */
    public static boolean isColorDark(int color) {
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 >= 0.4;
    }
}
