package com.drarinor.applib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.drarinor.applib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有效性状态的输入框
 * <p>
 * 调用方通过 {@link #setValid(boolean)} 记录校验结果，{@link #updateIconStatus()} 把结果画到右侧图标上：
 * 无效时显示红色叹号；有效且获得焦点、内容非空时显示清除按钮（点击清空）；其他情况不显示图标。
 * 输入框自己监听焦点变化。调用方若用 setOnFocusChangeListener 换掉了它，需要在自己的监听里转调
 * {@link #onFocusChange(View, boolean)}，图标才会跟着焦点更新。
 */
public class EditTextCheckable extends EditText implements View.OnFocusChangeListener {

    /** 当前内容是否有效，默认有效（未校验过的输入框不显示错误） */
    private boolean valid = true;

    private OnTextChangedListener onTextChangedListener;
    private OnCheckableFocusChangeListener onCheckableFocusChangeListener;

    private Drawable iconInvalid;
    private Drawable iconClear;
    /** 当前画在右侧的状态图标，null 表示没有 */
    private Drawable curStatusIcon;

    public EditTextCheckable(Context context) {
        super(context);
        init();
    }

    public EditTextCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextCheckable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
        iconInvalid = new StatusIconDrawable(StatusIconDrawable.TYPE_INVALID, size);
        iconClear = new StatusIconDrawable(StatusIconDrawable.TYPE_CLEAR, size);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (onTextChangedListener != null) {
                    onTextChangedListener.after = after;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean consumed = false;
                if (onTextChangedListener != null) {
                    consumed = onTextChangedListener.onTextChange(EditTextCheckable.this, s.toString());
                }
                // 监听没有自己处理有效性时，重新输入即清除之前的错误标记
                if (!consumed) {
                    valid = true;
                }
                updateIconStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangedListener != null) {
                    onTextChangedListener.afterTextChanged(EditTextCheckable.this, s);
                }
            }
        });
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * 无效时弹出提示
     *
     * @param tipResId 无效时提示的文字
     * @return 是否有效
     */
    public boolean isValid(int tipResId) {
        if (!valid) {
            ToastUtil.toastFree(tipResId);
        }
        return valid;
    }

    /**
     * 内容为空（去掉首尾空白后）时提示并获取焦点
     *
     * @return 是否为空
     */
    public boolean checkIsEmpty(int tipResId) {
        return checkIsEmpty(tipResId, -1);
    }

    /**
     * @param gravity 提示显示的位置，小于0为默认位置
     */
    public boolean checkIsEmpty(int tipResId, int gravity) {
        if (TextUtils.isEmpty(getText().toString().trim())) {
            ToastUtil.toastFree(tipResId, gravity);
            setValid(false);
            updateIconStatus();
            requestFocus();
            return true;
        }
        return false;
    }

    /**
     * 设置最大输入长度，保留已有的其他过滤器
     */
    public void setMaxLength(int maxLength) {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        InputFilter[] old = getFilters();
        if (old != null) {
            for (InputFilter filter : old) {
                if (!(filter instanceof InputFilter.LengthFilter)) {
                    filters.add(filter);
                }
            }
        }
        if (maxLength >= 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        setFilters(filters.toArray(new InputFilter[filters.size()]));
    }

    /**
     * 根据有效性、焦点和内容刷新右侧图标
     */
    public void updateIconStatus() {
        Drawable icon;
        if (!valid) {
            icon = iconInvalid;
        } else if (hasFocus() && length() > 0 && isEnabled()) {
            icon = iconClear;
        } else {
            icon = null;
        }
        if (icon == curStatusIcon) {
            return;
        }
        curStatusIcon = icon;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (onCheckableFocusChangeListener != null) {
            onCheckableFocusChangeListener.onFocusChange(this, hasFocus);
        }
        updateIconStatus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (curStatusIcon == iconClear && event.getAction() == MotionEvent.ACTION_UP) {
            int right = getWidth() - getPaddingRight();
            int left = right - iconClear.getBounds().width() - getCompoundDrawablePadding();
            if (event.getX() >= left && event.getX() <= right) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setOnCheckableFocusChangeListener(OnCheckableFocusChangeListener listener) {
        this.onCheckableFocusChangeListener = listener;
    }

    /**
     * 文字变化监听
     */
    public static abstract class OnTextChangedListener {
        /**
         * 本次变化新输入的字符数（删除时为0，粘贴时为粘贴的长度），在回调前更新
         */
        protected int after;

        /**
         * 文字变化时回调
         *
         * @return true 表示已自行处理有效性；false 时输入框把自己重新标记为有效
         */
        public boolean onTextChange(EditTextCheckable view, String text) {
            return false;
        }

        /**
         * 文字变化完成后回调，可在此修改 Editable（修改会再次触发回调）
         */
        public boolean afterTextChanged(EditTextCheckable view, Editable s) {
            return false;
        }

        /**
         * 把 s 改成 text，只替换两者不同的中间部分，光标尽量保持在原处
         */
        protected void replaceDiff(Editable s, String text) {
            String src = s.toString();
            if (src.equals(text)) {
                return;
            }
            int srcLen = src.length();
            int dstLen = text.length();
            int prefix = 0;
            int max = Math.min(srcLen, dstLen);
            while (prefix < max && src.charAt(prefix) == text.charAt(prefix)) {
                prefix++;
            }
            int suffix = 0;
            while (suffix < max - prefix
                    && src.charAt(srcLen - 1 - suffix) == text.charAt(dstLen - 1 - suffix)) {
                suffix++;
            }
            s.replace(prefix, srcLen - suffix, text, prefix, dstLen - suffix);
        }
    }

    /**
     * 焦点变化监听，参数为输入框本身
     */
    public interface OnCheckableFocusChangeListener {
        void onFocusChange(EditTextCheckable view, boolean hasFocus);
    }

    /**
     * 代码绘制的状态图标：红底叹号（无效）、灰底叉号（清除）
     */
    private static class StatusIconDrawable extends Drawable {
        static final int TYPE_INVALID = 0;
        static final int TYPE_CLEAR = 1;

        private final int type;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StatusIconDrawable(int type, int size) {
            this.type = type;
            this.size = size;
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(type == TYPE_INVALID ? Color.parseColor("#F24E4E") : Color.parseColor("#C4C4C4"));
            canvas.drawCircle(cx, cy, r, paint);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(r / 4.5f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (type == TYPE_INVALID) {
                canvas.drawLine(cx, cy - r * 0.5f, cx, cy + r * 0.1f, paint);
                canvas.drawCircle(cx, cy + r * 0.45f, r / 8f, paint);
            } else {
                float d = r * 0.38f;
                canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
                canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
