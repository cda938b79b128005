package com.drarinor.applib.widget.thirdparty.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.CBViewHolderCreator;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 * <p>
 * 每一页由 {@link CBViewHolderCreator} 新建一个 {@link Holder}，先 createView 再 updateUI，
 * 参数中的 position 为数据中的真实位置。可循环时页数放大为数据条数的若干倍并从中间开始，左右都能一直翻；
 * 页面变化回调给调用方的也是真实位置。手指按住时暂停自动翻页，抬起后恢复。
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** 循环时页数为数据条数的倍数 */
    private static final int LOOP_MULTIPLE = 300;

    private ViewPager viewPager;
    private LinearLayout loPageTurningPoint;
    private final List<ImageView> pointViews = new ArrayList<ImageView>();

    private CBViewHolderCreator holderCreator;
    private List<T> datas = new ArrayList<T>();
    private CBPageAdapter pageAdapter;
    private int[] pageIndicatorId;

    private ViewPager.OnPageChangeListener onPageChangeListener;

    private long autoTurningTime;
    /** 是否处于自动翻页中 */
    private boolean turning;
    /** 调用过 startTurning 且未 stopTurning */
    private boolean canTurn = false;
    private boolean canLoop = true;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null && turning) {
                int count = pageAdapter == null ? 0 : pageAdapter.getCount();
                if (count > 1) {
                    int next = viewPager.getCurrentItem() + 1;
                    if (next >= count) {
                        next = canLoop ? pageAdapter.getStartPosition() : 0;
                        viewPager.setCurrentItem(next, false);
                    } else {
                        viewPager.setCurrentItem(next, true);
                    }
                }
                postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(LinearLayout.HORIZONTAL);
        loPageTurningPoint.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = DisplayUtils.dip2px(getContext(), 8);
        addView(loPageTurningPoint, lp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = toRealPosition(position);
                updateIndicator(realPosition);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(realPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 设置页面数据。列表对象会被直接使用，之后就地修改并调用 {@link #notifyDataSetChanged()} 即可刷新
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas == null ? new ArrayList<T>() : datas;
        pageAdapter = new CBPageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(pageAdapter.getStartPosition(), false);
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /**
     * 设置指示点
     *
     * @param pageIndicatorId {未选中资源, 选中资源}，可以是 drawable 或 color
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        this.pageIndicatorId = pageIndicatorId;
        loPageTurningPoint.removeAllViews();
        pointViews.clear();
        if (pageIndicatorId == null || pageIndicatorId.length < 2 || datas == null) {
            return this;
        }
        int padding = DisplayUtils.dip2px(getContext(), 4);
        for (int i = 0; i < datas.size(); i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setPadding(padding, 0, padding, 0);
            pointViews.add(pointView);
            loPageTurningPoint.addView(pointView);
        }
        updateIndicator(getCurrentItem());
        return this;
    }

    private void updateIndicator(int realPosition) {
        if (pageIndicatorId == null || pageIndicatorId.length < 2) {
            return;
        }
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(i).setImageResource(i == realPosition ? pageIndicatorId[1] : pageIndicatorId[0]);
        }
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    /**
     * 开始自动翻页
     *
     * @param autoTurningTime 翻页间隔 ms
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        if (turning) {
            stopTurning();
        }
        canTurn = true;
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        canTurn = false;
        removeCallbacks(adSwitchTask);
    }

    /**
     * 是否循环翻页。改变后保持当前显示的数据位置
     */
    public void setCanLoop(boolean canLoop) {
        if (this.canLoop == canLoop) {
            return;
        }
        int realPosition = getCurrentItem();
        this.canLoop = canLoop;
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(pageAdapter.getStartPosition() + Math.max(realPosition, 0), false);
        }
    }

    /**
     * 数据变化后刷新页面和指示点
     */
    public void notifyDataSetChanged() {
        if (pageAdapter == null) {
            return;
        }
        pageAdapter.notifyDataSetChanged();
        int realCount = getRealCount();
        if (realCount > 0 && toRealPosition(viewPager.getCurrentItem()) >= realCount) {
            viewPager.setCurrentItem(pageAdapter.getStartPosition(), false);
        }
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
    }

    /**
     * 当前显示的数据位置，没有数据时为 -1
     */
    private int getCurrentItem() {
        if (getRealCount() == 0) {
            return -1;
        }
        return toRealPosition(viewPager.getCurrentItem());
    }

    private int getRealCount() {
        return datas == null ? 0 : datas.size();
    }

    private int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        return position % realCount;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            // 手指抬起后恢复自动翻页
            if (canTurn) {
                startTurning(autoTurningTime);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // 按住时暂停自动翻页，但保留 canTurn
            if (canTurn) {
                turning = false;
                removeCallbacks(adSwitchTask);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (canTurn && turning) {
            removeCallbacks(adSwitchTask);
            postDelayed(adSwitchTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    /**
     * 页面适配器：每页新建一个 Holder
     */
    private class CBPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int realCount = getRealCount();
            return canLoop && realCount > 1 ? realCount * LOOP_MULTIPLE : realCount;
        }

        /**
         * 起始页：循环时取中间且对应第 0 条数据
         */
        int getStartPosition() {
            int realCount = getRealCount();
            if (!canLoop || realCount <= 1) {
                return 0;
            }
            return realCount * (LOOP_MULTIPLE / 2);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = toRealPosition(position);
            T data = datas.get(realPosition);
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(container.getContext(), realPosition, data);
            holder.updateUI(container.getContext(), realPosition, data);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化后全部重建
            return POSITION_NONE;
        }
    }
}
