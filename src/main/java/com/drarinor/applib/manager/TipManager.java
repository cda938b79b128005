/*
 * Lays an overlay over an activity's decor view or over a given parent, and removes it again. The
 * overlay holds an image, a title, a message and an optional button. Every overlay container gets
 * TIP_VIEW_ID, so later calls find it with findViewById and remove it. The static isBusy flag
 * records that an overlay is up, and showExtraUI removes the earlier one first when the flag is
 * set. A separate showExtraUI(View, View) stacks one view on top of another, wrapping them in a
 * FrameLayout when needed. All state is static and shared across activities, and every call
 * touches views, so it must run on the UI thread.
 */
package com.drarinor.applib.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 在界面上显示或隐藏额外ui(如：无网布局，无数据布局，发生错误布局等)的静态工具类
 * <p/>
 * 静态变量 isBusy 标识当前是否有额外ui正在显示
 */
public class TipManager {

    protected static final String TAG = "TipManager";

    /**
     * Set to true whenever genTipLayout or the parent branch of showExtraUI adds an overlay. Any
     * hide, click handler or cancel sets it back to false. It does not record where the overlay
     * lives, so the cancel step searches only the container given to the new call.
     */
    public static boolean isBusy = false;
    /**
     * This id is given to each overlay container and to each newView. findViewById returns the
     * first match it meets, so each removal takes out at most one matching view.
     */
    @IdRes
    private static final int TIP_VIEW_ID = Integer.MAX_VALUE;

    /**
     * 隐藏activity全屏的额外ui(如：无网布局，无数据布局，发生错误布局等)
     */
    public static void hideExtraUI(Activity activity) {

        if (activity != null) {

            // Full-window overlays from genTipLayout are added to the decor view, so they are
            // looked up there.
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            hideExtraUI(decorView, decorView.findViewById(TIP_VIEW_ID));
        } else {
            // With no activity there is nothing to search, but the flag is still cleared.
            isBusy = false;
        }

    }

    /**
     * 隐藏在parentLayout上显示的额外ui(如：无网布局，无数据布局，发生错误布局等)
     */
    public static void hideExtraUI(ViewGroup parentLayout) {
        if (parentLayout != null) {
            hideExtraUI(parentLayout, parentLayout.findViewById(TIP_VIEW_ID));
        } else {
            isBusy = false;
        }

    }

    /**
     * With a null container, v is detached from whatever parent it has. isBusy is cleared even
     * when v is null.
     */
    public static void hideExtraUI(ViewGroup decorView, View v) {
        if (v != null) {
            if (decorView == null) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            } else {
                decorView.removeView(v);
            }

        }
        // v移除或者v为空，表示任务取消
        isBusy = false;

    }


    /**
     * 用一个newView覆盖oldView，show出这个newView,实现oldView被遮盖的效果
     *
     * @param oldView 被控制的原控件
     * @param newView 需要显示的控件
     */
    public static View showExtraUI(View oldView, View newView) {
        if (oldView == null || newView == null) {
            return null;
        }
        // The id lets hideExtraUI(ViewGroup) find and remove newView later.
        newView.setId(TIP_VIEW_ID);
        // A view can have only one parent, and addView throws if newView is still attached
        // elsewhere.
        if (newView.getParent() != null) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }
        // A FrameLayout stacks its children, so newView, added last, draws over oldView. It shares
        // oldView's layout params object.
        if (oldView.getParent() instanceof FrameLayout) {
            newView.setLayoutParams(oldView.getLayoutParams());
            ((FrameLayout) oldView.getParent()).addView(newView);
        } else if (oldView.getParent() instanceof ViewGroup) {
            // For any other parent, a new FrameLayout takes oldView's slot. For example, if
            // oldView is child 2 of a LinearLayout, the frame becomes child 2, holding oldView
            // (filling it) and then newView on top.
            ViewGroup parentView = (ViewGroup) oldView.getParent();
            int index = parentView.indexOfChild(oldView);
            parentView.removeView(oldView);
            FrameLayout frameLayout = new FrameLayout(newView.getContext());
            ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
            frameLayout.setLayoutParams(layoutParams);
            oldView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(oldView);
            frameLayout.addView(newView);
            // The wrapper frame stays in place after hiding, because hideExtraUI removes only
            // newView.
            parentView.addView(frameLayout, index, layoutParams);
        } else {
            LogUtils.e(TAG, "ParentView is needed");
            // With no parent, null is returned. By then newView already has its id and has been
            // detached from any earlier parent.
            return null;
        }
        return newView;

    }

    public static FrameLayout.LayoutParams getBaseParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public static ViewGroup showExtraUI(Activity activity, ViewGroup parent,
                                        int imgRes, String tips, String describe, String textForBtn, final CallBack callBack) {

        // A topOffset of -1 adds no extra top offset, so a decor-view overlay is padded only by
        // the status bar height.
        return showExtraUI(activity, -1, parent, imgRes, tips, describe, textForBtn, callBack);
    }

    /**
     * 在父布局上展示额外ui
     *
     * @param activity   需要展示的activity实例
     * @param topOffset  展示布局距离顶部的大小（一般在包含titleBar！），-1则表示全屏对话框
     * @param parent     如果不为空，则在parent中显示额外ui，否则在activity的decorView上显示
     * @param imgRes     顶部显示的图片资源id
     * @param tips       文字提示内容
     * @param describe   详细描述
     * @param textForBtn 提示的按钮文字
     * @param callBack   点击提示或者按钮的回调（点击后会先关闭额外ui再回调）
     */
    @SuppressLint("InflateParams")
    public static ViewGroup showExtraUI(final Activity activity, int topOffset, final ViewGroup parent,
                                        int imgRes, String tips, String describe, String textForBtn, final CallBack callBack) {
        // The earlier overlay is removed first so only one is shown, but only from the same
        // parent, or from the decor view when parent is null.
        cancelCurrentTask(activity, parent);
        // 填充内容布局
        FrameLayout frameLayout;
        if (parent == null) {
            // With no parent, genTipLayout builds a full-window frame on the decor view with no
            // close button and sets isBusy.
            frameLayout = genTipLayout(activity, null, false, topOffset);
        } else {
            // With a parent, the frame fills the parent, carries TIP_VIEW_ID and is appended as
            // its last child, with no status bar padding.
            frameLayout = new FrameLayout(activity);
            setTipLayoutParams(frameLayout);
            parent.addView(frameLayout);
            isBusy = true;
        }
        // With a null root, the layout's own root params are dropped, and addView below gives it
        // the frame's default params.
        ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.vg_tipmanager_extra_ui, null);

        ImageView ivExtra = (ImageView) view.findViewById(R.id.iv_extra_ui);
        // A zero or negative imgRes keeps the image defined in the layout.
        if (imgRes > 0) {
            ivExtra.setImageResource(imgRes);
        }
        // Removes the overlay from the same place it was added and clears isBusy before calling
        // back, so the callback can show a new overlay.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent == null) {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.removeView(decorView.findViewById(TIP_VIEW_ID));
                } else {
                    parent.removeView(parent.findViewById(TIP_VIEW_ID));
                }
                isBusy = false;
                if (callBack != null) {
                    callBack.callBack();
                }
            }
        };

        TextView tvTips = (TextView) view.findViewById(R.id.tv_extra_ui_title);
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setText(tips);
        }
        TextView tvDescribe = (TextView) view.findViewById(R.id.tv_extra_ui_msg);
        if (TextUtils.isEmpty(describe)) {
            tvDescribe.setVisibility(View.GONE);
        } else {
            tvDescribe.setText(describe);
        }

        Button btn = (Button) view.findViewById(R.id.btn_extra_ui);
        // With no button text, the whole overlay frame takes the click. Otherwise only the button
        // does.
        if (TextUtils.isEmpty(textForBtn)) {
            btn.setVisibility(View.GONE);
            frameLayout.setOnClickListener(onClickListener);
        } else {
            btn.setText(textForBtn);
            btn.setOnClickListener(onClickListener);
        }

        frameLayout.addView(view);
        // The inflated content is returned, not the frame, so removal should go through
        // hideExtraUI or the click handler.
        return view;
    }

    /**
     * 取消当前任务
     */
    private static void cancelCurrentTask(Activity activity, ViewGroup parent) {
        // 取消之前任务
        if (isBusy) {
            // When parent is null, activity must be non-null here.
            if (parent == null) {
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.removeView(decorView.findViewById(TIP_VIEW_ID));
            } else {
                parent.removeView(parent.findViewById(TIP_VIEW_ID));
            }
            isBusy = false;
        }
    }

    /**
     * 生成一个占满界面的提示布局
     *
     * @param activity         需要显示的界面
     * @param callBack         点击关闭按钮的回调（非直接调用外层activity的finish方法，可利用此回调处理一些逻辑，比如设定界面状态）
     * @param closeVisibility  关闭按钮显示状态
     * @param maxShowTopHeight 遮盖部分的顶部竖直高度提示
     */
    public static FrameLayout genTipLayout(final Activity activity, final CallBack callBack,
                                           boolean closeVisibility, int maxShowTopHeight) {
        // The frame is added to the decor view last, so it draws over the window content.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout frameLayout = new FrameLayout(activity);
        setTipLayoutParams(frameLayout);
        // With a close button the background is the translucent color. Otherwise it is fully
        // transparent.
        if (closeVisibility) {
            frameLayout.setBackgroundResource(R.color.transparent30);
        } else {
            frameLayout.setBackgroundResource(android.R.color.transparent);
        }
        // Top padding is the status bar height, plus maxShowTopHeight when positive. For example,
        // 63px plus 100 gives 163px.
        int topHeight = getStatusBarHeight(activity);
        if (maxShowTopHeight > 0) {
            topHeight = topHeight + maxShowTopHeight;
        } else {
            // Setting even a null listener marks the frame clickable, so touches on it do not
            // reach views underneath.
            frameLayout.setOnClickListener(null);
        }
        frameLayout.setPadding(0, topHeight, 0, 0);
        if (closeVisibility) {
            ImageButton ibtnClose = new ImageButton(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            ibtnClose.setLayoutParams(params);
            // 16dp is converted to pixels for the close button padding.
            int padding = DisplayUtils.dip2px(activity, 16);
            ibtnClose.setPadding(padding, padding, padding, padding);
            ibtnClose.setBackgroundResource(R.drawable.button_tip_close);
            ibtnClose.setImageResource(R.drawable.icon_close);

            ibtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears and hides the frame, then removes the view with TIP_VIEW_ID from the
                    // decor view, which is this frame when it is the first match.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.GONE);
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    decorView.removeView(decorView.findViewById(TIP_VIEW_ID));
                    isBusy = false;
                    if (callBack != null) {
                        callBack.callBack();
                    }
                }
            });
            frameLayout.addView(ibtnClose);
        }
        decorView.addView(frameLayout);
        isBusy = true;
        return frameLayout;
    }

    /**
     * 设置tip布局默认参数
     */
    private static ViewGroup.LayoutParams setTipLayoutParams(FrameLayout decorView) {
        // Gives the frame a match-parent size and TIP_VIEW_ID so the hide and cancel paths can
        // find it.
        ViewGroup.LayoutParams params = new
                ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.setLayoutParams(params);
        decorView.setId(TIP_VIEW_ID);
        return params;
    }


    /**
     * 获取顶部状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            // The platform's internal dimen resource id is read by reflection and resolved to
            // pixels. If anything fails, the trace is printed and 0 is returned.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Called after the overlay has been removed and isBusy has been cleared.
     */
    public interface CallBack {
        public void callBack();
    }
}
