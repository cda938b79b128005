package com.drarinor.applib.widget.thirdparty.contactlist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 带右侧分组索引条的列表
 * <p>
 * {@link #setFastScrollEnabled(boolean)} 开关的是本控件自己的索引条 {@link IndexScroller}，不使用系统快速滚动条。
 * 适配器需实现 SectionIndexer（如 {@link ContactListAdapter}）。
 */
public class ContactListViewImpl extends ListView {

    private IndexScroller mScroller;
    // 不写初始值：父类构造中调用 setFastScrollEnabled 设置的值不能被字段初始化覆盖
    private boolean mIndexEnabled;

    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndexScroller getScroller() {
        if (mScroller == null) {
            mScroller = new IndexScroller(this);
            if (getWidth() > 0) {
                mScroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
        return mScroller;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIndexEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // 父类构造时可能已调用，此时本类字段尚未初始化，只记录状态
        mIndexEnabled = enabled;
        if (enabled) {
            getScroller().show();
        } else if (mScroller != null) {
            mScroller.hide();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mIndexEnabled && mScroller != null) {
            mScroller.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIndexEnabled && mScroller != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && mScroller.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIndexEnabled && mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mIndexEnabled && mScroller != null) {
            mScroller.onListScrolled();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            mScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mScroller != null) {
            mScroller.release();
        }
        super.onDetachedFromWindow();
    }
}
