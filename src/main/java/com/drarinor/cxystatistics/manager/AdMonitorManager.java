package com.drarinor.cxystatistics.manager;

import android.view.View;

import com.drarinor.cxystatistics.CxyStatistics;
import com.drarinor.cxystatistics.database.entity.AdRptEvent;
import com.drarinor.cxystatistics.network.ReportAdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 广告监测：注册广告view时上报其曝光地址，点击时上报点击地址并记录点击事件
 */
public class AdMonitorManager {

    private static final Map<View, AdMonitorAttr> adViews = new WeakHashMap<>();

    public static void regAdView(View view, AdMonitorAttr attr) {
        if (view == null || attr == null) {
            return;
        }
        synchronized (adViews) {
            adViews.put(view, attr);
        }
        report(attr.showRptUrls);
    }

    public static void onAdClick(View view) {
        AdMonitorAttr attr;
        synchronized (adViews) {
            attr = adViews.get(view);
        }
        if (attr == null) {
            return;
        }
        report(attr.clickRptUrls);
        CxyStatistics.onEvent(attr.placeEventId, attr.indexInfo, attr.adTag);
    }

    @SuppressWarnings("unchecked")
    private static void report(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        List<AdRptEvent> events = new ArrayList<>();
        for (String url : urls) {
            events.add(new AdRptEvent(url));
        }
        new ReportAdEvent().executeOnExecutor(StatisticsManager.ASYNCTASK_LOCAL_THREAD_POOL_EXECUTOR, events);
    }

    /**
     * 广告位属性：位置事件id、在容器内的索引、广告标识及曝光、点击上报地址
     */
    public static class AdMonitorAttr {
        private String placeEventId;
        private String indexInfo;
        private String adTag;
        private List<String> showRptUrls;
        private List<String> clickRptUrls;

        public AdMonitorAttr setPlaceEventId(String placeEventId) {
            this.placeEventId = placeEventId;
            return this;
        }

        public AdMonitorAttr setIndexInfo(String indexInfo) {
            this.indexInfo = indexInfo;
            return this;
        }

        public AdMonitorAttr setAdTag(String adTag) {
            this.adTag = adTag;
            return this;
        }

        public String getAdTag() {
            return adTag;
        }

        public AdMonitorAttr setShowRptUrls(List<String> showRptUrls) {
            this.showRptUrls = showRptUrls;
            return this;
        }

        public AdMonitorAttr setClickRptUrls(List<String> clickRptUrls) {
            this.clickRptUrls = clickRptUrls;
            return this;
        }
    }
}
