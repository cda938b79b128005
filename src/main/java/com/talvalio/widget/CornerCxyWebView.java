package com.talvalio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.talvalio.ui.webview.common.CxWebView;

/**
 * 四角为圆角的 CxWebView，用于弹出式的遮罩网页（如广告弹窗）
 * <p>
 * Android 5.0 及以上用轮廓裁剪（对 WebView 的硬件绘制也有效），以下版本在绘制子控件时按圆角路径裁剪。
 */
public class CornerCxyWebView extends CxWebView {

    private static final float DEFAULT_CORNER_RADIUS_DP = 8;

    /** 圆角半径 px */
    private float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public CornerCxyWebView(@NonNull Context context) {
        super(context);
        initCorner();
    }

    public CornerCxyWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCorner();
    }

    public CornerCxyWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorner();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CornerCxyWebView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                            @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCorner();
    }

    private void initCorner() {
        cornerRadius = DEFAULT_CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            setClipToOutline(true);
        } else {
            setWillNotDraw(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || cornerRadius <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
