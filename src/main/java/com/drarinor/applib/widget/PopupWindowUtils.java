package com.drarinor.applib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow 工具
 */
public class PopupWindowUtils {

    /**
     * 创建铺满屏幕的 PopupWindow。关闭时恢复窗口透明度并回调 {@link PopupWindowCallBack#onDismiss()}
     *
     * @param layoutId   内容布局
     * @param cancelable 点击外部或返回键是否关闭
     * @param animStyle  动画样式，0 为不设置
     * @param callBack   用于初始化内容 View 和接收关闭回调，可为 null
     */
    public static PopupWindow getAllScreenPopupWindow(final Activity activity, int layoutId, boolean cancelable,
                                                      int animStyle, final PopupWindowCallBack callBack) {
        View popView = LayoutInflater.from(activity).inflate(layoutId, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, cancelable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(cancelable);
        popupWindow.setClippingEnabled(false);
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
                if (callBack != null) {
                    callBack.onDismiss();
                }
            }
        });
        if (callBack != null) {
            callBack.disposePopView(popView);
        }
        return popupWindow;
    }

    /**
     * 在 Activity 上显示，并把 Activity 窗口变暗
     *
     * @param gravity 显示位置
     * @param alpha   Activity 窗口的透明度（0-1）
     */
    public static void showAtLocation(Activity activity, PopupWindow popupWindow, int gravity, float alpha) {
        if (activity == null || popupWindow == null || activity.isFinishing()) {
            return;
        }
        View parent = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(parent, gravity, 0, 0);
        setWindowAlpha(activity, alpha);
    }

    private static void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public interface PopupWindowCallBack {
        /**
         * 初始化弹窗内容
         */
        void disposePopView(View popupView);

        /**
         * 弹窗关闭
         */
        void onDismiss();
    }
}
