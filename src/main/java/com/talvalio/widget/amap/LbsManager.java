/*
 * Helpers for the in-app map of points of interest: they open the map page, draw searched points
 * as markers, decide when the camera has moved or zoomed enough to search again, and hand a point
 * to an external navigation app. getSearchRange turns a zoom level into a search radius.
 * setPoiSearchRecord stores the centre and radius of the last search in static fields,
 * isNeedReSearch compares the camera against them, and clear resets them. showCutomizedPoints
 * posts its marker work to the UI thread and reports completion through one callback on each of
 * its paths. openSystemMap prefers the AMap app, then any app that handles a geo link, then offers
 * a download.
 */
package com.talvalio.widget.amap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LbsPositionUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.widget.CXDialog;
import com.talvalio.R;
import com.talvalio.model.entity.ViolationHotPoint;
import com.talvalio.ui.activity.LbsMapActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

import java.util.Comparator;
import java.util.List;

public class LbsManager {

    private static final String TAG = "LbsManager";
    /**
     * Package of the navigation app; openSystemMap looks it up, and genAmapNavUriIntent pins its
     * intent to it.
     */
    private static final String PACKAGE_NAME_NATIVE_MINI_AMAP = "com.autonavi.minimap";
    public static final String AMAP_APK_DOWNLOAD_URL = "http://mapdownload.autonavi.com/mobileapk/otherApk/2016ae8/Amap_Android_V7.7.1.0.6003_GuanWang.apk";
    /**
     * Zoom level the location listener moves the camera to on its first fix.
     */
    public static final float ZOOM_DEFAULT = 18f;
    /**
     * Caps how many points shape the camera bounds in showCutomizedPoints: the first ten when a
     * move is requested.
     */
    public static final int MIN_MARKER = 10;

    // 检索半径，由地图缩放等级决定
    public static final int SEARCH_RANGE_MIN = 1500;
    public static final int SEARCH_RANGE_MIDDLE1 = 6000;
    public static final int SEARCH_RANGE_MIDDLE2 = 12000;
    public static final int SEARCH_RANGE_MIDDLE3 = 45000;
    public static final int SEARCH_RANGE_MAX = 360000;

    // 最近一次搜索记录（避免不必要的重新搜索，例如镜头只移动了一很小一丢丢距离时）
    private static double latestLat = -1;// 初始值
    /**
     * These three are static, so one record is shared by every map screen in the process until
     * clear() or the next setPoiSearchRecord; -1 and 0 are the values meaning no record.
     */
    private static double latestLon = -1;
    private static int latestSearchRange = 0;// 搜索半径

    /**
     * Each page has a display name, read from string resources when the enum is first loaded, and
     * a short key that toString returns and that enter puts in the intent.
     */
    public enum PageType {
        VIOLATION_HOTPOINT(AppUtils.getStringById(R.string.lbs_map_page_name_vhp), "vhp"),
        PARK(AppUtils.getStringById(R.string.lbs_map_page_name_park), "park"),
        CAR_SERVICE(AppUtils.getStringById(R.string.lbs_map_page_name_4s), "4s"),
        GAS(AppUtils.getStringById(R.string.lbs_map_page_name_gas), "gas"),
        TRAFFIC(AppUtils.getStringById(R.string.lbs_map_page_name_traffic), "traffic");

        private String name;// 页面名称
        private String page;// 精确页面标识符

        PageType(String name, String page) {
            this.name = name;
            this.page = page;
        }

        /**
         * Matches on the short key, not the enum constant name: "park" gives PARK, while null, an
         * unknown key or "vhp" all fall through to VIOLATION_HOTPOINT.
         */
        public static PageType parse(String pageType) {
            if (PageType.PARK.toString().equals(pageType)) {
                return PageType.PARK;
            } else if (PageType.CAR_SERVICE.toString().equals(pageType)) {
                return PageType.CAR_SERVICE;
            } else if (PageType.GAS.toString().equals(pageType)) {
                return PageType.GAS;
            } else if (PageType.TRAFFIC.toString().equals(pageType)) {
                return PageType.TRAFFIC;
            } else {
                return PageType.VIOLATION_HOTPOINT;
            }
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return page;
        }
    }

    /**
     * Only an Activity can start the map page for a result (request code 132); other contexts
     * start it in a new task. A null pageType leaves the extra out.
     */
    public static void enter(@NonNull Context context, PageType pageType) {
        Intent intent = new Intent(context, LbsMapActivity.class);
        if (null != pageType) {
            // The extra holds the short key, for example "gas", which PageType.parse turns back
            // into the enum.
            intent.putExtra("lbsMapPageType", pageType.toString());
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 132);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 清除状态
     */
    public static void clear() {
        // Restores the no-record values, so the next isNeedReSearch call returns true.
        latestLat = -1;
        latestLon = -1;
        latestSearchRange = 0;
    }

    /**
     * 搜到的POI点在地图上进行展示
     *
     * @param activity       父activity，为了会用主线程更新ui
     * @param poiItems
     * @param myCustomObject
     * @param markedList     最终需要把生成后的点，要添加的list
     * @param onFinishCallback
     */
    public static void showCutomizedPoints(final Activity activity, final List<? extends PoiItem> poiItems,
                                           final AMap myCustomObject, final List<MyMarker> markedList, final MyMarker.MarkerType markerType,
                                           final int mkDetailType, final int mkRsId, final int mkPressRsId,
                                           final boolean isNeedMove, final AsyncCallBack onFinishCallback) {
        // The callback still fires when there is nothing to draw, so a caller waiting on it is
        // released on this path too.
        if (poiItems == null || activity == null || myCustomObject == null) {
            if (onFinishCallback != null) {
                onFinishCallback.onFinish();
            }
            return;
        }
        // Markers and the camera belong to the map, so all drawing happens inside this posted
        // runnable and the method itself returns before any marker exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                // index advances only when isNeedMove, so with 25 points only the first 10 go into
                // the bounds; the other 15 are still drawn and may sit outside the final view.
                int index = 1;
                for (PoiItem poiItem : poiItems) {
                    // 前 MIN_MARKER 个点参与计算镜头范围
                    if (isNeedMove && index <= MIN_MARKER) {
                        builder.include(getLatLngByLatLonPoint(poiItem.getLatLonPoint()));
                        index++;
                    }
                    // duplicate judge
                    boolean isDuplicate = false;
                    // A point is skipped if its POI id is already in markedList; since new markers
                    // are appended to that list below, an id repeated within poiItems is drawn
                    // once. With a null markedList nothing is checked or recorded.
                    if (markedList != null) {
                        for (MyMarker m : markedList) {
                            if (poiItem.getPoiId().equals(m.getPoiId())) {
                                isDuplicate = true;
                                break;
                            }
                        }
                    }

                    if (!isDuplicate) {
                        // icon
                        int type = mkDetailType;// 默认取传的参数
                        int rsId = mkRsId;
                        int pressRsId = mkPressRsId;
                        // For hot points the icon pair comes from each item's own detail type,
                        // element 0 as the normal icon and element 1 as the pressed one; other
                        // marker types use the passed ids for every marker.
                        if (MyMarker.MarkerType.HOT_POINT == markerType && poiItem instanceof ViolationPoiItem) {
                            type = ((ViolationPoiItem) poiItem).getType();
                            int[] temp = MyMarker.findIconRsIdByDetailType(type);
                            rsId = temp[0];
                            pressRsId = temp[1];
                        }
                        // add
                        MarkerOptions markerOptions = new MarkerOptions();
                        // The 0.5, 0.5 anchor centres the icon on the coordinate.
                        markerOptions.position(getLatLngByLatLonPoint(poiItem.getLatLonPoint()))
                                .title(poiItem.getTitle())
                                .snippet(poiItem.getSnippet())
                                .icon(BitmapDescriptorFactory.fromResource(rsId))
                                .anchor(0.5f, 0.5f);
                        Marker marker = myCustomObject.addMarker(markerOptions);
                        if (markedList != null) {
                            markedList.add(new MyMarker(marker, poiItem, markerType, type, rsId, pressRsId));
                        }
                    }
                }
                // 最终镜头将围着这些点
                if (isNeedMove) {
                    // Adding the current camera target keeps the spot the user is viewing inside
                    // the new bounds, and gives the builder at least one point before build().
                    builder.include(myCustomObject.getCameraPosition().target);
                    // step 1.定义 Bounds 对象
                    LatLngBounds bounds = builder.build();
                    {
                        // step 2.改变地图状态（最后一个参数为四周留空宽度,单位px）
                        myCustomObject.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                bounds, DisplayUtils.dip2px(activity, 16)), new AMap.CancelableCallback() {

                            // Finish and cancel both report completion, so an animation
                            // interrupted by a gesture still releases the caller.
                            @Override
                            public void onFinish() {
                                if (onFinishCallback != null){
                                    onFinishCallback.onFinish();
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (onFinishCallback != null){
                                    onFinishCallback.onFinish();
                                }
                            }
                        });
                    }
                }else{
                    // Without a camera move the caller is told right after the markers are added.
                    if (onFinishCallback != null){
                        onFinishCallback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Converts between the search library's point type and the map's LatLng; null gives null, and
     * the reverse method below does the same.
     */
    public static LatLng getLatLngByLatLonPoint(LatLonPoint point) {
        if (point == null) {
            return null;
        } else {
            return new LatLng(point.getLatitude(), point.getLongitude());
        }
    }

    public static LatLonPoint getLatLonPointByLatLng(LatLng latlng) {
        if (latlng == null) {
            return null;
        } else {
            return new LatLonPoint(latlng.latitude, latlng.longitude);
        }
    }

    /**
     * 记录搜索时的经纬度点和范围， 以减少优化地图展示时的计算量
     *
     * @param lat         搜索时地图的中心位置点坐标
     * @param lon
     * @param searchRange 搜索时的半径
     */
    public static void setPoiSearchRecord(double lat, double lon, int searchRange) {
        LbsManager.latestLat = lat;
        LbsManager.latestLon = lon;
        LbsManager.latestSearchRange = searchRange;
    }

    /**
     * True only once setPoiSearchRecord has stored a radius other than 0 and coordinates other
     * than -1.
     */
    public static boolean isHasPoiSearchRecord() {
        return latestLat != -1 && latestLon != -1 && latestSearchRange != 0;
    }

    /**
     * Searches again when there is no record, when the zoom now maps to a different radius, or
     * when the camera centre is more than half the recorded radius from the recorded centre.
     * Example: with a 6000 m record, a 3100 m move triggers a search and a 2900 m move does not.
     */
    public static boolean isNeedReSearch(AMap map, CameraPosition cameraPosition) {
        if (latestLat < 0 || latestLon < 0 || latestSearchRange <= 0) {
            return true;// 第一次加载
        } else if (getSearchRange(map, cameraPosition.zoom) != latestSearchRange) {
            return true;// 缩放级别变化
        } else {
            if (AMapUtils.calculateLineDistance(
                    cameraPosition.target,
                    new LatLng(latestLat, latestLon)) > latestSearchRange / 2) {
                return true;// 移动范围超过半径1/2
            }
        }
        return false;
    }

    /**
     * 格式化周边热点列表的展示距离
     *
     * @param hotspots
     * @return
     */
    public static int formatNearbyPointsDistance(List<ViolationHotPoint> hotspots) {
        // Returns the largest hotspot distance rounded up to a multiple of 100, so the farthest
        // point fits on screen; a null or empty list gives 5000.
        int result = 5000;// 无数据时的默认展示范围
        if (hotspots == null || hotspots.size() == 0) {
            return result;
        } else {
            // 必须保证最大的坐标点也要在同一屏幕展示
            float maxDis = 0;
            for (ViolationHotPoint point : hotspots) {
                if (point.getDistance() > maxDis) {
                    maxDis = point.getDistance();
                }
            }
            // The float is truncated first: 3333.9 becomes 3333, mod 33, result 3400; 3300.7
            // becomes 3300, mod 0, returned as is.
            result = (int) maxDis;
            int mod = result % 100;
            if (mod == 0) {
                return result - mod;
            } else {
                // 3333变3400
                return result - mod + 100;
            }
        }
    }

    /**
     * Tries three routes in order: launch the AMap app's navigation link when that package is
     * installed, otherwise any app that handles a geo link, and if none does, a dialog that offers
     * to download the app.
     */
    public static void openSystemMap(final Context mContext, final PoiItem poiItem) {
        PackageInfo packageInfo = AppUtils.findPackageInfo(mContext, PACKAGE_NAME_NATIVE_MINI_AMAP);
        if (packageInfo != null) {
            // 高德地图类型
            LogUtils.d("--->", "高德版本信息；" + packageInfo.packageName + "  ,版本编码：" + packageInfo.versionCode + " ，版本号：" + packageInfo.versionName);
            mContext.startActivity(genAmapNavUriIntent(poiItem));
        } else {
            try {
                mContext.startActivity(genBaseNavUriIntent(poiItem));
            } catch (ActivityNotFoundException e) {
                new CXDialog.CXDialogBuilder(mContext)
                        .setMsg("您当前尚未安装地图APP")
                        .setBtnConfirmText("下载高德地图")
                        .setBtnConfirmTextStyle(new CXDialog.TextStyle(ContextCompat.getColor(mContext, R.color.color_primary), -1))
                        .setOnDialogClickListener(new CXDialog.OnDialogClickListener() {
                            @Override
                            public void onClickConfirm(View view) {
                                // 通过 market 协议在应用市场搜索高德地图，失败则打开下载页
                                Uri uri = Uri.parse("market://search?q=pname:" + PACKAGE_NAME_NATIVE_MINI_AMAP);
                                Intent downMapIntent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    mContext.startActivity(downMapIntent);
                                } catch (ActivityNotFoundException e1) {
                                    // Reached when no app answers the market link; the download
                                    // page opens in the app's own web view instead.
                                    BaseWebViewManager.enter(mContext, AMAP_APK_DOWNLOAD_URL);
                                }
                            }

                            @Override
                            public void onClickCancel(View view) {
                                // nothing to do
                            }
                        }).build().show();
            }
        }
    }

    /**
     * 启动高德APP uri 协议Intent
     *
     * @param poiItem
     * @return
     */
    public static Intent genAmapNavUriIntent(PoiItem poiItem) {
        // Coordinates go into the link exactly as the search returned them, unlike
        // genBaseNavUriIntent which converts them; only the title is URL-encoded. setPackage sends
        // the intent to that one app rather than letting the system choose.
        final double lat = poiItem.getLatLonPoint().getLatitude();
        final double lon = poiItem.getLatLonPoint().getLongitude();
        String uri = "androidamap://navi?sourceApplication="
                + AppUtils.getStringById(R.string.app_name)
                + "&poiname="
                + Uri.encode(poiItem.getTitle())// POI名称
                + "&lat=" + lat
                + "&lon=" + lon
                + "&dev=0"
                + "&style=0";// 导航方式
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.setPackage(PACKAGE_NAME_NATIVE_MINI_AMAP);
        return intent;
    }

    /**
     * 启动系统默认联合地图复合启动协议Intent
     *
     * @param poiItem
     * @return
     */
    public static Intent genBaseNavUriIntent(PoiItem poiItem) {
        final double lat = poiItem.getLatLonPoint().getLatitude();
        final double lon = poiItem.getLatLonPoint().getLongitude();
        // geo 协议使用 WGS84 坐标，需由 GCJ-02 转换
        LbsPositionUtil.GpsLatLon gpsLatLon = LbsPositionUtil.gcj02ToGps84(lat, lon);
        // Only '#' and '&' in the snippet are escaped, so neither ends the query early; a null
        // snippet becomes the text "null" through String.valueOf.
        Uri uri = Uri.parse("geo:" + gpsLatLon.getWgLat() + "," + gpsLatLon.getWgLon() + "?q=" + String.valueOf(poiItem.getSnippet()).replace("#", "%23").replace("&", "%26"));
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /***
     * 根据当前缩放级别计算搜索半径范围
     *
     * @param map
     * @param zoom
     * @return 单位米
     */
    public static int getSearchRange(AMap map, float zoom) {
        // Thresholds are tested from highest zoom down: zoom 17 gives 1500 m, 14.5 gives 6000, 13
        // gives 12000, 12 gives 45000, and anything below 11 keeps 360000. The map argument is not
        // read.
        int searchRange = SEARCH_RANGE_MAX;

        if (zoom >= 16) {
            searchRange = SEARCH_RANGE_MIN;
        } else if (zoom >= 14) {
            searchRange = SEARCH_RANGE_MIDDLE1;
        } else if (zoom >= 13) {
            searchRange = SEARCH_RANGE_MIDDLE2;
        } else if (zoom >= 11) {
            searchRange = SEARCH_RANGE_MIDDLE3;
        }

        return searchRange;
    }

    /**
     * 按距离排序
     */
    public static class PoiItemDistanceComparator implements Comparator<PoiItem> {
        @Override
        public int compare(PoiItem o1, PoiItem o2) {
            // Orders by ascending distance, nearest first; the int difference of the two distances
            // is the comparison result.
            return (o1.getDistance() - o2.getDistance());
        }
    }
}
