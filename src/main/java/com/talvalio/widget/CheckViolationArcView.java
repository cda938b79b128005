package com.talvalio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talvalio.R;

/**
 * 首页轮播图下方的弧形背景
 * <p>
 * 用背景色填满整个控件，底边是向下凸出的弧线（弧线两端比底边高出控件高度的 1/3）。
 * 颜色跟随当前轮播图变化，由 {@link #setmBgColor(int)} 设置，默认为主题色。
 */
public class CheckViolationArcView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int mBgColor;

    public CheckViolationArcView(Context context) {
        this(context, null);
    }

    public CheckViolationArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckViolationArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgColor = ContextCompat.getColor(context, R.color.color_primary);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setmBgColor(int bgColor) {
        if (this.mBgColor == bgColor) {
            return;
        }
        this.mBgColor = bgColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float arcHeight = h / 3f;
        float sideBottom = h - arcHeight;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, sideBottom);
        // 二次贝塞尔曲线中点落在底边：控制点 y = 2h - sideBottom
        path.quadTo(w / 2f, 2 * h - sideBottom, 0, sideBottom);
        path.close();
        paint.setColor(mBgColor);
        canvas.drawPath(path, paint);
    }
}
