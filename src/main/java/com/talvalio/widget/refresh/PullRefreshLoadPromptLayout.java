package com.talvalio.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新布局（带提示文字，可用于下拉广告）
 * <p>
 * 只包含一个内容子控件。内容不能再向上滚动时继续下拉，内容整体下移（移动距离 = 手指移动距离 × 阻尼系数，
 * 不超过最大下拉距离），上方露出刷新头：刷新头背景色可设置，中间是提示文字，刷新时换成进度圈。
 * <ul>
 * <li>松手时下拉距离达到刷新距离（64dp）：回到刷新位置并回调 {@link OnRefreshListener#onRefresh()}；
 * 否则回弹到顶部。</li>
 * <li>每次下拉距离变化都回调 {@link TargetOffsetTopListener#targetOffsetTop(int, int, TextView)}，
 * 参数为当前下拉距离（px）、刷新距离（dp）和提示文字控件。拖动中提示文字可见；松手后提示文字先隐藏，
 * 再以松手时的距离回调一次，之后的回弹过程也会回调。</li>
 * <li>{@link #setAdvertParams(int, float)} 用于下拉广告：加大最大下拉距离并调整阻尼系数。</li>
 * </ul>
 * 宿主销毁时调用 {@link #setDestroyHandler()} 停止动画和回调。
 */
public class PullRefreshLoadPromptLayout extends ViewGroup {

    private static final int DEFAULT_TRIGGER_DISTANCE_DP = 64;
    private static final int DEFAULT_MAX_DRAG_DISTANCE_DP = 128;
    private static final float DEFAULT_DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 300;
    private static final int INVALID_POINTER = -1;

    private View mTarget;
    /** 刷新头，高度等于最大下拉距离，底边贴着内容的顶边 */
    private final FrameLayout mRefreshView;
    private final ProgressBar mProgressBar;
    private final TextView mPromptText;

    private final int mTriggerDistance;
    private int mMaxDragDistance;
    private float mDragRate = DEFAULT_DRAG_RATE;

    /** 内容当前下移的距离 px */
    private int mCurrentOffset = 0;
    private float mDragOffset;
    private boolean mRefreshing = false;
    private boolean mDestroyed = false;

    private OnRefreshListener mListener;
    private TargetOffsetTopListener mTargetOffsetTopListener;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mInitialDownY;
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;
    private int mActivePointerId = INVALID_POINTER;

    public PullRefreshLoadPromptLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLoadPromptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = dp2px(DEFAULT_TRIGGER_DISTANCE_DP);
        mMaxDragDistance = dp2px(DEFAULT_MAX_DRAG_DISTANCE_DP);

        mRefreshView = new FrameLayout(context);
        FrameLayout promptContainer = new FrameLayout(context);
        mRefreshView.addView(promptContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mTriggerDistance, Gravity.BOTTOM));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        int progressSize = dp2px(24);
        promptContainer.addView(mProgressBar, new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER));

        mPromptText = new TextView(context);
        mPromptText.setTextColor(Color.WHITE);
        mPromptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mPromptText.setGravity(Gravity.CENTER);
        promptContainer.addView(mPromptText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        addView(mRefreshView);
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int px2dp(float px) {
        return (int) (px / getResources().getDisplayMetrics().density + 0.5f);
    }

    private void ensureTarget() {
        if (mTarget != null && mTarget.getParent() == this) {
            return;
        }
        mTarget = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                mTarget = child;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        ensureTarget();
        if (mTarget != null) {
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mMaxDragDistance, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        ensureTarget();
        int top = getPaddingTop() + mCurrentOffset;
        if (mTarget != null) {
            mTarget.layout(getPaddingLeft(), top, getPaddingLeft() + mTarget.getMeasuredWidth(),
                    top + mTarget.getMeasuredHeight());
        }
        mRefreshView.layout(0, top - mRefreshView.getMeasuredHeight(), width, top);
    }

    private boolean canChildScrollUp() {
        return mTarget != null && mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mDestroyed || mTarget == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mInitialDownY = ev.getY();
                mLastMotionY = mInitialDownY;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mLastMotionY = ev.getY(index);
                if (!mIsBeingDragged) {
                    mInitialDownY = mLastMotionY;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float y = ev.getY(index);
                if (!mIsBeingDragged) {
                    if (y - mInitialDownY > mTouchSlop && !mRefreshing && !isAnimating() && !canChildScrollUp()) {
                        startDrag(ev, y);
                        return true;
                    }
                } else {
                    float dy = y - mLastMotionY;
                    mLastMotionY = y;
                    mDragOffset = Math.max(0, Math.min(mMaxDragDistance, mDragOffset + dy * mDragRate));
                    setTargetOffset((int) mDragOffset);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER;
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    finishDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev, float y) {
        mIsBeingDragged = true;
        mLastMotionY = y;
        mDragOffset = mCurrentOffset;
        // 内容控件此前收到的触摸到此取消，之后的事件都由本布局处理
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        mProgressBar.setVisibility(View.GONE);
        mPromptText.setVisibility(View.VISIBLE);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            int newIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = ev.getPointerId(newIndex);
            mLastMotionY = ev.getY(newIndex);
        }
    }

    private void finishDrag() {
        mPromptText.setVisibility(View.INVISIBLE);
        // 松手时以当前位置回调一次，此时提示文字已隐藏
        notifyOffset();
        if (mDestroyed) {
            return;
        }
        if (mCurrentOffset >= mTriggerDistance) {
            startRefreshing(true);
        } else {
            animateOffsetTo(0, new Runnable() {
                @Override
                public void run() {
                    resetHeader();
                }
            });
        }
    }

    private void startRefreshing(final boolean notify) {
        mRefreshing = true;
        mPromptText.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        animateOffsetTo(mTriggerDistance, new Runnable() {
            @Override
            public void run() {
                if (notify && mRefreshing && mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
    }

    private void resetHeader() {
        mProgressBar.setVisibility(View.GONE);
        mPromptText.setVisibility(View.VISIBLE);
    }

    private void setTargetOffset(int offset) {
        offset = Math.max(0, Math.min(mMaxDragDistance, offset));
        int delta = offset - mCurrentOffset;
        if (delta == 0) {
            return;
        }
        if (mTarget != null) {
            mTarget.offsetTopAndBottom(delta);
        }
        mRefreshView.offsetTopAndBottom(delta);
        mCurrentOffset = offset;
        if (!mRefreshing) {
            mPromptText.setText(mCurrentOffset >= mTriggerDistance ? "松开刷新" : "下拉刷新");
        }
        notifyOffset();
        invalidate();
    }

    private void notifyOffset() {
        if (!mDestroyed && mTargetOffsetTopListener != null) {
            mTargetOffsetTopListener.targetOffsetTop(mCurrentOffset, px2dp(mTriggerDistance), mPromptText);
        }
    }

    private boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void animateOffsetTo(int to, final Runnable endAction) {
        cancelAnimation();
        if (mCurrentOffset == to) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mCurrentOffset, to);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator == animator) {
                    setTargetOffset((Integer) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 被取消的动画（mAnimator 已换掉或置空）不执行结束动作
                if (mAnimator != animator) {
                    return;
                }
                mAnimator = null;
                if (endAction != null && !mDestroyed) {
                    endAction.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * 设置刷新状态。设为 true 时回到刷新位置并显示进度，但不回调 onRefresh；设为 false 时回弹到顶部
     */
    public void setRefreshing(boolean refreshing) {
        if (mDestroyed) {
            return;
        }
        if (refreshing) {
            if (!mRefreshing) {
                startRefreshing(false);
            }
        } else {
            boolean wasRefreshing = mRefreshing;
            mRefreshing = false;
            if (wasRefreshing && !mIsBeingDragged) {
                animateOffsetTo(0, new Runnable() {
                    @Override
                    public void run() {
                        resetHeader();
                    }
                });
            }
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    public void setRefreshViewBackgroundColor(int color) {
        mRefreshView.setBackgroundColor(color);
    }

    /**
     * 下拉广告参数
     *
     * @param maxDragDistanceDp 最大下拉距离 dp（不小于刷新距离）
     * @param dragRate          阻尼系数：内容移动距离与手指移动距离之比
     */
    public void setAdvertParams(int maxDragDistanceDp, float dragRate) {
        mMaxDragDistance = Math.max(dp2px(maxDragDistanceDp), mTriggerDistance);
        if (dragRate > 0) {
            mDragRate = dragRate;
        }
        requestLayout();
    }

    public void setmTargetOffsetTopListener(TargetOffsetTopListener listener) {
        this.mTargetOffsetTopListener = listener;
    }

    /**
     * 宿主销毁时调用：停止动画，之后不再回调
     */
    public void setDestroyHandler() {
        mDestroyed = true;
        cancelAnimation();
        mIsBeingDragged = false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface TargetOffsetTopListener {
        /**
         * @param top      内容当前下移的距离 px
         * @param maxTop   刷新距离 dp
         * @param textView 提示文字控件
         */
        void targetOffsetTop(int top, int maxTop, TextView textView);
    }
}
