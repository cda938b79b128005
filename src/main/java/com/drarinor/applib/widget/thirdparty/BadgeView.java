package com.drarinor.applib.widget.thirdparty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标
 * <p>
 * 通过 {@link #setTargetView(View)} 挂到目标控件上：目标的父控件是 FrameLayout 时直接加入；
 * 否则用一个 FrameLayout 把目标包起来（占用目标原来的位置和布局参数），角标再加入这个 FrameLayout。
 * 位置由 {@link #setBadgeGravity(int)} 和 margin 决定。
 * 开启 hideOnNull 时，文字为空或为 "0" 就隐藏；关闭时空文字显示为一个小圆点。
 */
public class BadgeView extends TextView {

    private boolean hideOnNull = true;
    private int maxNumDisp = Integer.MAX_VALUE;
    private float bgRadiusDip = 9;
    private int bgColor = Color.parseColor("#F24E4E");
    private View targetView;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            setLayoutParams(lp);
        }
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding(dip2Px(5), dip2Px(1), dip2Px(5), dip2Px(1));
        setBackground(bgRadiusDip, bgColor);
        hideOnNull = true;
        updateVisibility(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        updateVisibility(text);
    }

    private void updateVisibility(CharSequence text) {
        // 父类构造时也会调用 setText，此时字段尚未初始化，由 init 再调用一次
        if (isHidden(text)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    private boolean isHidden(CharSequence text) {
        if (!hideOnNull) {
            return false;
        }
        return text == null || TextUtils.isEmpty(text.toString().trim()) || "0".equals(text.toString().trim());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextUtils.isEmpty(getText())) {
            // 没有文字时显示为小圆点
            int dot = dip2Px(8);
            setMeasuredDimension(dot, dot);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 单个字符时保证至少是圆形
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        updateVisibility(getText());
    }

    /**
     * 超过该数值时显示为 "max+"
     */
    public void setMaxNumDisp(int maxNumDisp) {
        this.maxNumDisp = maxNumDisp;
    }

    public void setBadgeCount(int count) {
        if (count > maxNumDisp) {
            setText(maxNumDisp + "+");
        } else {
            setText(String.valueOf(count));
        }
    }

    /**
     * 圆角背景
     *
     * @param dipRadius 圆角半径 dp
     * @param badgeColor 背景色
     */
    public void setBackground(int dipRadius, int badgeColor) {
        setBackground((float) dipRadius, badgeColor);
    }

    private void setBackground(float dipRadius, int badgeColor) {
        this.bgRadiusDip = dipRadius;
        this.bgColor = badgeColor;
        float r = dip2Px(dipRadius);
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        setBackground(genShape(radii, badgeColor));
    }

    /**
     * 左下角为直角、其余三个角为圆角的背景（标签样式），颜色和半径沿用上次设置
     */
    public void setRightAngleBackground() {
        float r = dip2Px(bgRadiusDip);
        // 顺序：左上、右上、右下、左下，每个角 x/y 两个值
        float[] radii = new float[]{r, r, r, r, r, r, 0, 0};
        setBackground(genShape(radii, bgColor));
    }

    private static ShapeDrawable genShape(float[] radii, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = getFrameLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    /**
     * @param left 等参数单位为 dp
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        setBadgeMarginPx(dip2Px(left), dip2Px(top), dip2Px(right), dip2Px(bottom));
    }

    /**
     * @param left 等参数单位为 px
     */
    public void setBadgeMarginPx(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = getFrameLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        setLayoutParams(lp);
    }

    private FrameLayout.LayoutParams getFrameLayoutParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) params;
        }
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
    }

    /**
     * 把角标挂到目标控件上，之前挂的位置会被移除
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        targetView = target;
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) parent;
            int index = parentContainer.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            parentContainer.addView(badgeContainer, index, targetParams);
            badgeContainer.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            badgeContainer.addView(this);
        }
        // 目标还没有父控件时无法挂载，只记录目标
    }

    public View getTargetView() {
        return targetView;
    }

    private int dip2Px(float dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
