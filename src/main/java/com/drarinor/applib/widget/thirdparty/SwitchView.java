package com.drarinor.applib.widget.thirdparty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件
 * <p>
 * 点击时：设置了 {@link OnStateChangedListener} 的，只回调 toggleToOn / toggleToOff，
 * 由监听方调用 {@link #toggleSwitch(boolean)} 真正切换（可在回调里拒绝切换）；没有监听时直接切换。
 * {@link #setOpened(boolean)} 立即设置状态，不播放动画。
 */
public class SwitchView extends View {

    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int colorOn = Color.parseColor("#4CD864");
    private int colorOff = Color.parseColor("#E3E3E3");
    private int colorThumb = Color.WHITE;
    private int colorThumbShadow = Color.parseColor("#33000000");

    private boolean opened = false;
    /** 0 表示关，1 表示开，动画过程中介于两者之间 */
    private float fraction = 0f;
    private ValueAnimator animator;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (51 * density + 0.5f) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (31 * density + 0.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // 轨道高度不超过宽度的 0.6
        float trackH = Math.min(height, width * 0.6f);
        float trackTop = top + (height - trackH) / 2;
        float radius = trackH / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(colorOff, colorOn, fraction));
        rect.set(left, trackTop, left + width, trackTop + trackH);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = trackH * 0.06f;
        float thumbR = radius - inset;
        float cxOff = left + radius;
        float cxOn = left + width - radius;
        float cx = cxOff + (cxOn - cxOff) * fraction;
        float cy = trackTop + radius;
        paint.setColor(colorThumbShadow);
        canvas.drawCircle(cx, cy + inset / 2, thumbR, paint);
        paint.setColor(colorThumb);
        canvas.drawCircle(cx, cy, thumbR, paint);
    }

    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        } else {
            toggleSwitch(!opened);
        }
        return handled;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * 立即设置开关状态
     */
    public void setOpened(boolean opened) {
        cancelAnim();
        this.opened = opened;
        this.fraction = opened ? 1f : 0f;
        invalidate();
    }

    /**
     * 带动画切换到指定状态
     */
    public void toggleSwitch(boolean open) {
        if (open == opened && animator == null) {
            return;
        }
        cancelAnim();
        opened = open;
        animator = ValueAnimator.ofFloat(fraction, open ? 1f : 0f);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        final ValueAnimator started = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == started) {
                    animator = null;
                }
            }
        });
        animator.start();
    }

    private void cancelAnim() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            cancelAnim();
            fraction = opened ? 1f : 0f;
        }
        super.onDetachedFromWindow();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
