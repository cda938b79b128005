package com.drarinor.applib.widget.thirdparty.contactlist;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 列表右侧的分组索引条
 * <p>
 * 分组来自列表适配器（需实现 {@link SectionIndexer}，带表头时取被包装的适配器）。
 * 按住索引条滑动时跳到对应分组，并在列表中间显示当前分组的预览。
 * {@link IndexShowMode#AUTO}：列表滚动或触摸时显示，停止一段时间后隐藏；
 * {@link IndexShowMode#ALWAYS}：一直显示。两种模式下 {@link #hide()} 都会隐藏到下一次 {@link #show()}。
 */
public class IndexScroller {

    public enum IndexShowMode {
        AUTO, ALWAYS
    }

    private static final long AUTO_HIDE_DELAY = 1500;

    private final ListView listView;
    private final float density;
    private final float scaledDensity;
    private final float indexBarWidth;
    private final float indexBarMargin;
    private final float previewSize;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF indexBarRect = new RectF();
    private int listViewWidth;
    private int listViewHeight;

    private IndexShowMode showMode = IndexShowMode.AUTO;
    private boolean visible = false;
    private boolean isIndexing = false;
    private int currentSection = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (showMode == IndexShowMode.AUTO && !isIndexing) {
                visible = false;
                listView.invalidate();
            }
        }
    };

    public IndexScroller(ListView listView) {
        this.listView = listView;
        this.density = listView.getResources().getDisplayMetrics().density;
        this.scaledDensity = listView.getResources().getDisplayMetrics().scaledDensity;
        this.indexBarWidth = 20 * density;
        this.indexBarMargin = 4 * density;
        this.previewSize = 64 * density;

        barPaint.setColor(Color.parseColor("#1A000000"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(Color.parseColor("#99000000"));
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(32 * scaledDensity);
    }

    public void setIndexShowMode(IndexShowMode mode) {
        if (mode == null) {
            return;
        }
        this.showMode = mode;
        handler.removeCallbacks(hideRunnable);
        if (mode == IndexShowMode.ALWAYS) {
            visible = true;
        }
        listView.invalidate();
    }

    public void show() {
        visible = true;
        handler.removeCallbacks(hideRunnable);
        if (showMode == IndexShowMode.AUTO) {
            handler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
        }
        listView.invalidate();
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        visible = false;
        isIndexing = false;
        listView.invalidate();
    }

    /**
     * 列表滚动时调用，AUTO 模式下显示索引条
     */
    void onListScrolled() {
        if (showMode == IndexShowMode.AUTO && listViewHeight > 0 && getSections().length > 0) {
            show();
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        listViewWidth = w;
        listViewHeight = h;
        indexBarRect.set(w - indexBarMargin - indexBarWidth, indexBarMargin, w - indexBarMargin, h - indexBarMargin);
    }

    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }
        String[] sections = getSections();
        if (sections.length == 0 || indexBarRect.height() <= 0) {
            return;
        }
        float radius = indexBarWidth / 2;
        if (isIndexing) {
            canvas.drawRoundRect(indexBarRect, radius, radius, barPaint);
        }

        float sectionHeight = indexBarRect.height() / sections.length;
        textPaint.setTextSize(Math.min(12 * scaledDensity, sectionHeight * 0.8f));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textOffset = (sectionHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
        for (int i = 0; i < sections.length; i++) {
            String label = sections[i];
            // 长分组名（如"热门"）只画首字
            if (label.length() > 1) {
                label = label.substring(0, 1);
            }
            canvas.drawText(label, indexBarRect.centerX(), indexBarRect.top + sectionHeight * i + textOffset, textPaint);
        }

        if (isIndexing && currentSection >= 0 && currentSection < sections.length) {
            String preview = sections[currentSection];
            float left = (listViewWidth - previewSize) / 2;
            float top = (listViewHeight - previewSize) / 2;
            RectF previewRect = new RectF(left, top, left + previewSize, top + previewSize);
            canvas.drawRoundRect(previewRect, 6 * density, 6 * density, previewPaint);
            float textSize = preview.length() > 1 ? 20 * scaledDensity : 32 * scaledDensity;
            previewTextPaint.setTextSize(textSize);
            Paint.FontMetrics pfm = previewTextPaint.getFontMetrics();
            float baseline = previewRect.centerY() - (pfm.descent + pfm.ascent) / 2;
            canvas.drawText(preview, previewRect.centerX(), baseline, previewTextPaint);
        }
    }

    /**
     * @return 点是否落在索引条上（索引条可见时）
     */
    public boolean contains(float x, float y) {
        return visible && x >= indexBarRect.left && y >= indexBarRect.top && y <= indexBarRect.bottom;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(ev.getX(), ev.getY())) {
                    isIndexing = true;
                    handler.removeCallbacks(hideRunnable);
                    scrollToSection(getSectionByPoint(ev.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isIndexing) {
                    scrollToSection(getSectionByPoint(ev.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isIndexing) {
                    isIndexing = false;
                    currentSection = -1;
                    if (showMode == IndexShowMode.AUTO) {
                        handler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
                    }
                    listView.invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void scrollToSection(int section) {
        if (section < 0) {
            return;
        }
        currentSection = section;
        SectionIndexer indexer = getIndexer();
        if (indexer != null) {
            int position = indexer.getPositionForSection(section);
            if (position >= 0) {
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        listView.invalidate();
    }

    private int getSectionByPoint(float y) {
        String[] sections = getSections();
        if (sections.length == 0) {
            return -1;
        }
        if (y < indexBarRect.top) {
            return 0;
        }
        if (y >= indexBarRect.bottom) {
            return sections.length - 1;
        }
        return (int) ((y - indexBarRect.top) / (indexBarRect.height() / sections.length));
    }

    private SectionIndexer getIndexer() {
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private String[] getSections() {
        SectionIndexer indexer = getIndexer();
        if (indexer == null) {
            return new String[0];
        }
        Object[] objects = indexer.getSections();
        if (objects == null) {
            return new String[0];
        }
        String[] sections = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            sections[i] = String.valueOf(objects[i]);
        }
        return sections;
    }

    /**
     * 列表销毁时移除待执行的隐藏任务
     */
    void release() {
        handler.removeCallbacks(hideRunnable);
    }
}
