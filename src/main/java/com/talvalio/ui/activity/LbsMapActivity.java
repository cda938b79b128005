/*
 * Shows a map screen that either displays live traffic or searches around the camera centre and
 * draws the results as markers, depending on the page type passed in the intent. Keyword searches
 * go through the AMap PoiSearch service, and violation hot points go through a background task run
 * by the base class. Location fixes and finished camera moves both lead to doAutoReSearch, which
 * picks the kind of search from searchKey. showLoadingOnTarget and removeLoadingOnTarget surround
 * each search and switch the shared isSearchBusy flag, which blocks overlapping searches. Tapping
 * a marker opens an info panel; for hot points this happens only after a second task fetches the
 * point's comments. finish stores the camera target and zoom, and genMapView reads the zoom back
 * as the next starting zoom.
 */
package com.talvalio.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtil;
import com.talvalio.R;
import com.talvalio.base.BaseActivityAsync;
import com.drarinor.applib.manager.TipManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.http.network.LbsNetManager;
import com.talvalio.model.entity.ViolationHotPointComment;
import com.talvalio.util.CommonUtils;
import com.talvalio.widget.amap.LbsManager;
import com.talvalio.widget.amap.MyAMapLocationListener;
import com.talvalio.widget.amap.MyMarker;
import com.talvalio.widget.amap.ViolationPoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边搜索Activity
 */
public class LbsMapActivity extends BaseActivityAsync implements
        PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener, View.OnClickListener {
    private static final String TAG = LbsMapActivity.class.getSimpleName();

    //每页展示信息数
    private static final int SEARCH_SIZE_ONCE = 30;

    /**
     * Task ids passed to executeAsyncTask and handled in doInBackgroundTask, onPostExecuteTask and
     * onPostExecuteTaskError. The comments task carries a single MyMarker parameter.
     */
    public static final int TASK_GET_COMMENTS_INFO = 12;
    /**
     * The hot point task carries two parameters in this order: the LatLonPoint centre, then the
     * Integer radius.
     */
    public static final int TASK_GET_HOT_POINT_LIST = 10;

    //poi搜索变量
    private PoiSearch.Query query;
    /**
     * Rebuilt for each keyword search. The matching query field lets onPoiSearched drop replies
     * whose query is no longer the current one.
     */
    private PoiSearch poiSearch;
    /**
     * Last result accepted by onPoiSearched; its POI list is merged into poiItems.
     */
    private PoiResult poiResult;

    /**
     * 地图控件
     */
    private MapView mapView;

    /**
     * 高德地图相关变量
     */
    private AMap aMap;
    /**
     * Fetched once, together with aMap, the first time initMap runs.
     */
    private UiSettings mUiSettings;
    private MyLocationStyle myLocationStyle;

    /**
     * POI results gathered for drawing. A result for page 0 replaces the list; later pages are
     * appended. The whole list is then handed to LbsManager.showCutomizedPoints.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    /**
     * Markers currently drawn. MyMarker.findMyMarker searches it to turn SDK markers or POIs into
     * MyMarker objects. clearOutSideMarker trims it and clearMap empties it.
     */
    private List<MyMarker> curMarkerList = new ArrayList<>();
    /**
     * Marker whose panel is shown or whose comments are loading. It is deselected when the panel
     * closes, when another marker is tapped, or when loading is cancelled.
     */
    private MyMarker curMarker = null;

    /**
     * Runs the one-second search after a location fix, the 500 ms camera debounce and delayed
     * marker selection. onDestroy drops all of its pending callbacks.
     */
    private Handler mHandler;
    /**
     * Shared with the location listener and used for the 13-second location timeout. onDestroy
     * clears it.
     */
    private Handler locationHandler = new Handler();

    //当前搜索关键字
    String searchKey = "";
    /**
     * 是否忙碌
     */
    private boolean isSearchBusy = false;
    //当前的请求类型，默认违章热点
    private int curHotPointType = 64;

    /**
     * 是否需要移动摄像机
     * 加载更多不需要移动摄像机
     */
    private boolean isNeedMoveCamera = true;
    //是否是首次加载页面，定位成功关闭loading条
    private boolean isFirstLocate = true;
    //搜索分页累计(0开始)
    private int curPage = 0;
    /**
     * Set by activateLocate and cleared as soon as a location callback arrives. The timeout stops
     * location only while this is still true.
     */
    private boolean isLocating = true;

    /**
     * 导航条目
     */
    private LinearLayout llNav;
    /**
     * The five hot point tabs. onClick gives each tab its own curHotPointType: all 64, illegally
     * parked 2, overspeed 1, seatbelt 16, red light 8. showLoadingOnTarget uses the same values to
     * choose which tab shows the spinner.
     */
    private TextView tvNavAll;
    private TextView tvNavIllegallyParked;
    private TextView tvNavOverspeed;
    private TextView tvNavSeatbelt;
    private TextView tvNavRedLight;

    /**
     * 定位按钮
     */
    private ImageButton ibDoLocate;
    /**
     * 点击导航时的进度条
     */
    private FrameLayout pbNavContainer;
    /**
     * 定位按钮进度条
     */
    private ProgressBar pbDoLocate;
    /**
     * Centre of the camera after the latest location animation or after a camera move that passed
     * the re-search check. Tab searches start from it. While it is null, searchViolationHotPoint
     * falls back to the current camera target.
     */
    private LatLonPoint mCurrentLp;

    //infoView
    private int appBarHeight = -1; //mkinfo与顶部title的安全显示距离,只有在appearance animation结束后才能获取。
    /**
     * Created once in initMap and also set as the map's location source. searchViolationHotPoint
     * does nothing until it exists.
     */
    private MyAMapLocationListener locationListener;
    /**
     * Info panel shared by both holder classes. Its tag holds the comment URL that the comment
     * buttons open.
     */
    private LinearLayout llMkInfo;
    private VHMKInfoOtherPOI vhPoi;
    private VHMkInfoViolationHP vhVhp;

    /**
     * Full-screen loading cover shown while hot point comments load. Its tag holds the marker the
     * pending request belongs to, so a late reply for a different marker is ignored.
     */
    private FrameLayout flLoadingGlobal;

    /**
     * Without the intent extra, the screen is the violation hot point map.
     */
    private LbsManager.PageType pageType = LbsManager.PageType.VIOLATION_HOTPOINT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbs_map);
        //初始化页面入口类型
        if (getIntent().hasExtra("lbsMapPageType")) {
            // The extra string is parsed into a PageType, which sets the title, the search keyword
            // and whether traffic is shown.
            pageType = LbsManager.PageType.parse(getIntent().getStringExtra("lbsMapPageType"));
        }
        ((TextView) findViewById(R.id.tv_title)).setText(pageType.getName());

        // Turns off the base class's flag; this screen draws its own spinners on the tabs and the
        // locate button.
        isProgressBarShowable = false;
        // Must exist before initMap, because the location and camera callbacks registered there
        // post to it.
        mHandler = new Handler();
        findViews();
        // Map creation, map setup and view wiring share one guard. Any Exception or LinkageError
        // (the latter covers classes or native code that fail to link) is logged and shown as a
        // toast, and the screen stays open without a working map.
        try {
            // Starts the map view's lifecycle before initMap asks it for the map object.
            mapView.onCreate(savedInstanceState);
            initMap();
            setupViews();
        } catch (Exception | LinkageError e) {
            LogUtils.e(TAG, "地图加载失败", e);
            ToastUtil.toastFree("地图加载失败");
        }
    }

    /**
     * Builds the map view and looks up the other views. llMkInfo must be found before the two
     * holders' initViews calls, because they search inside it.
     */
    private void findViews() {
        mapView = genMapView();
        llNav = (LinearLayout) findViewById(R.id.ll_lbs_map_nav_bar);
        ibDoLocate = (ImageButton) findViewById(R.id.ib_do_locate);

        tvNavAll = (TextView) findViewById(R.id.tv_hot_point_all);
        tvNavIllegallyParked = (TextView) findViewById(R.id.tv_hot_point_illegally_parked);
        tvNavOverspeed = (TextView) findViewById(R.id.tv_hot_point_overspeed);
        tvNavSeatbelt = (TextView) findViewById(R.id.tv_hot_point_seatbelt);
        tvNavRedLight = (TextView) findViewById(R.id.tv_hot_point_red_light);

        llMkInfo = (LinearLayout) findViewById(R.id.ll_mk_info);
        vhVhp = new VHMkInfoViolationHP();
        vhVhp.initViews();

        vhPoi = new VHMKInfoOtherPOI();
        vhPoi.initViews();

        flLoadingGlobal = (FrameLayout) findViewById(R.id.fl_loading_global);
    }

    /**
     * Builds the map view in code so the starting camera can be passed through AMapOptions. The
     * centre comes from the stored gpsLat/gpsLng and the zoom from the value finish saved, with
     * defaults of 0, 0 and 18. With nothing stored, the map opens at latitude 0, longitude 0, zoom
     * 18 until the first fix moves it.
     */
    private MapView genMapView() {
        double lat = LocationSPManager.get("gpsLat", 0d);
        double lng = LocationSPManager.get("gpsLng", 0d);
        float zoom = LocationSPManager.get("last_map_view_status_zoom", 18.0F);
        LatLng target = new LatLng(lat, lng);
        AMapOptions opt = new AMapOptions();
        // Tilt and bearing are both 0, so the map starts flat and north-up.
        opt.camera(new CameraPosition(target, zoom, 0, 0));

        MapView mapView = new MapView(this, opt);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.fl_map);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The view fills the fl_map container.
        rootView.addView(mapView);
        return mapView;
    }

    private void initMap() {
        // The map object, settings and marker listener are set up only on the first call. Traffic,
        // location style and listeners below are applied on every call.
        if (aMap == null) {
            aMap = mapView.getMap();

            // marker点击监听
            aMap.setOnMarkerClickListener(this);

            mUiSettings = aMap.getUiSettings();// 控件管理类
        }
        //设置如果是交通页面，刚设置为实时路况
        if (pageType == LbsManager.PageType.TRAFFIC) {
            aMap.setTrafficEnabled(true);
        } else {
            aMap.setTrafficEnabled(false);
        }

        mUiSettings.setZoomControlsEnabled(false); // 不显示缩放按钮

        locationIconStyle();

        // Tabs stay unclickable until the first location animation's delayed runnable enables
        // them, so no tab search starts before a position exists.
        setEnableNav(false);

        // Runs when the camera finishes or cancels its animation to a fix, or is called directly
        // when the fix is null. It removes the locate spinner, stores the camera centre in
        // mCurrentLp and, if no search is running, posts a search one second later.
        final AMap.CancelableCallback gpsAinmCallBack = new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                onAinmed();
            }

            @Override
            public void onCancel() {
                onAinmed();
            }

            private void onAinmed() {
                TipManager.hideExtraUI(((ViewGroup) ibDoLocate.getParent()), pbDoLocate);
                mCurrentLp = LbsManager.getLatLonPointByLatLng(aMap.getCameraPosition().target);
                // 如果查询未执行，执行查询
                if (!isSearchBusy) {
                    // The one-second delay gives the camera time to settle. isSearchBusy is
                    // checked only when posting, not again when the runnable runs.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first completed location enables the tabs. Later
                            // locate-button taps skip this block.
                            if (isFirstLocate) {
                                setEnableNav(true);
                                isFirstLocate = false;

                                //如果当前是交通态势，在首次定位成功后再将zoom重置一次为上次的缩放比例
                                if (pageType == LbsManager.PageType.TRAFFIC) {
                                    float zoomLevel = LocationSPManager.get("last_map_view_status_zoom", 18.0F);
                                    aMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                                }
                            }
                            // On the traffic page this returns at once, so only the zoom reset
                            // above takes effect.
                            doAutoReSearch(aMap.getCameraPosition());
                        }
                    }, 1000L);
                }
            }
        };
        // Created once. Its callback runs on every location result, including results from later
        // locate-button taps.
        if (locationListener == null) {
            locationListener = new MyAMapLocationListener(this, aMap, locationHandler, new MyAMapLocationListener.LocatedCallBack() {
                @Override
                public void callback(AMapLocation aMapLocation) {
                    // Cleared first, so the 13-second timeout does not stop a location that has
                    // already answered, even if the map is not ready.
                    isLocating = false;
                    if (aMap == null || aMap.getCameraPosition() == null) {
                        return;
                    }
                    if (aMapLocation != null) {
                        // Moves to the fix while keeping the current zoom, and resets bearing and
                        // tilt to 0. The animation lasts 400 ms and ends in gpsAinmCallBack.
                        CameraPosition cp = new CameraPosition.Builder().target(
                                new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
                                .bearing(0).tilt(0).zoom(aMap.getCameraPosition().zoom).build();
                        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 400, gpsAinmCallBack);
                    } else {
                        // A null fix still runs the callback, so the spinner goes away and a
                        // search can start from the current camera.
                        gpsAinmCallBack.onFinish();
                    }
                }
            });
        }
        // 设置定位资源
        aMap.setLocationSource(locationListener);

        // 启动定位
        activateLocate();
        // 不显示罗盘
        mUiSettings.setCompassEnabled(false);
        //显示比例尺
        mUiSettings.setScaleControlsEnabled(true);

        // Debounces camera moves. Each change posts a check 500 ms later, and the check goes on
        // only if the camera target still equals that change's target. For a drag reported at 0,
        // 100 and 200 ms that then stops, only the check posted at 200 ms finds the target
        // unchanged, at 700 ms.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {
            }

            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //只有地图不再拖动之后移动镜头才会执行后续方法
                        CameraPosition cp = aMap.getCameraPosition();
                        if (cameraPosition != null && cp != null &&
                                cameraPosition.target.equals(cp.target)) {
                            if (!isSearchBusy) {
                                // LbsManager decides whether the new camera position needs a new
                                // search. mCurrentLp moves only when it does.
                                if (LbsManager.isNeedReSearch(aMap, cameraPosition)) {
                                    mCurrentLp = LbsManager.getLatLonPointByLatLng(cameraPosition.target);
                                    doAutoReSearch(cameraPosition);
                                }

                            }
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Replaces the default location dot with the app's own icon. Stroke colour 0 is fully
     * transparent in ARGB, so the accuracy circle has no visible border, and its fill is
     * translucent.
     */
    private void locationIconStyle() {
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_lbs_map_my_location))
                .strokeColor(0)// 设置圆形的边框颜色
                .strokeWidth(1f)// 设置圆形的边框粗细
                .radiusFillColor(0x332EB3FF);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
    }

    /**
     * 触发重新搜索
     *
     * @param cameraPosition 摄像机位置对象
     */
    private void doAutoReSearch(CameraPosition cameraPosition) {
        // Logs first, so a traffic page also logs before the early return below.
        LogUtils.i(TAG, this.searchKey + " 满足重新搜索条件");
        if (cameraPosition == null) {
            return;
        }

        if (pageType == LbsManager.PageType.TRAFFIC) {
            //如果地图模式是交通实时信息，则不做任何处理(返回)
            return;
        }

        // The search radius comes from LbsManager for the current zoom.
        LatLonPoint curLatLng = LbsManager.getLatLonPointByLatLng(cameraPosition.target);
        int range = LbsManager.getSearchRange(aMap, cameraPosition.zoom);
        // This local shadows the field. The camera moves to the results only when LbsManager holds
        // no earlier search record, which in practice means the first search. Both search methods
        // copy the value into the field.
        boolean isNeedMoveCamera = !LbsManager.isHasPoiSearchRecord();
        // The hot point keyword picks the backend hot point search. Any other keyword goes to the
        // AMap POI search.
        if (getString(R.string.hot_point).equals(searchKey)) {
            searchViolationHotPoint(curHotPointType, curLatLng, range, isNeedMoveCamera);
        } else {
            searchAmapPoi(searchKey, curLatLng, range, isNeedMoveCamera);
        }
    }

    private void setupViews() {
        // A tap on empty map closes the info panel and deselects the current marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                closeMkInfo();
            }
        });

        //根据页面类型初始化UI控件及搜索关键字
        switch (pageType) {
            // Each keyword page hides the tab bar and uses its string resource as the search
            // keyword. Only the hot point page shows the tabs. Its keyword is what doAutoReSearch
            // and researchVhpByClick compare against.
            case PARK:
                setNavBarVisible(false);
                searchKey = getString(R.string.park);
                break;
            case CAR_SERVICE:
                setNavBarVisible(false);
                searchKey = getString(R.string.car_service);
                break;
            case GAS:
                setNavBarVisible(false);
                searchKey = getString(R.string.gas_station);
                break;
            // An empty keyword is never used, because doAutoReSearch returns early for traffic
            // pages.
            case TRAFFIC:
                setNavBarVisible(false);
                searchKey = "";
                break;
            case VIOLATION_HOTPOINT:
            default:
                setNavBarVisible(true);
                searchKey = getString(R.string.hot_point);
                break;
        }
        ibDoLocate.setOnClickListener(this);
        llMkInfo.setOnClickListener(this);
        // Setting a listener, even a null one, makes the overlay clickable. While it is visible,
        // it swallows taps meant for the map below.
        flLoadingGlobal.setOnClickListener(null);
        //设置导航条默认选中状态
        updateNavBarSelectedState(tvNavAll.getId());
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's and divider's layout space on pages without tabs.
     */
    private void setNavBarVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.v_div).setVisibility(View.VISIBLE);
            llNav.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_div).setVisibility(View.INVISIBLE);
            llNav.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the analytics event string for the current hot point type and reports it through
     * onEvent. Types without a case, including 2 for illegally parked, keep the illegally parked
     * event.
     */
    private void mobclickAgent4HotPoint() {
        //重新记录点击事件处理
        int id = R.string.umeng_config_lbs_hotpoint_illegally_parked;
        switch (curHotPointType) {
            case 1:
                id = R.string.umeng_config_lbs_hotpoint_over_speed;
                break;
            case 16:
                id = R.string.umeng_config_lbs_hotpoint_seatbelt;
                break;
            case 8:
                id = R.string.umeng_config_lbs_hotpoint_red_light;
                break;
            case 32:
                id = R.string.umeng_config_lbs_hotpoint_other;
                break;
            case 64:
                id = R.string.umeng_config_lbs_hotpoint_all;
                break;
            default:
                break;
        }
        onEvent(id);
    }

    /**
     * 启动定位并在定位按钮上显示进度条，13秒后如果定位还未结束则停止定位
     */
    private void activateLocate() {
        // Marks location as running, turns on the my-location layer, which starts the location
        // source, and covers the locate button with a spinner until gpsAinmCallBack hides it.
        isLocating = true;

        mUiSettings.setMyLocationButtonEnabled(false);// 不显示默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置

        // TipManager places a new ProgressBar over the locate button. The field is replaced on
        // each call, so the callback hides the most recent spinner.
        pbDoLocate = (ProgressBar) TipManager.showExtraUI(ibDoLocate, new ProgressBar(this));
        pbDoLocate.setId(R.id.view_pb_do_locate);
        pbDoLocate.setOnClickListener(null);
        pbDoLocate.setBackgroundResource(R.drawable.pb_shape_tab2_fragment_loading_do_locate);
        // 8 dp of inner padding; the 4 dp margins below apply only if TipManager gave the spinner
        // layout params.
        int padding = DisplayUtils.dip2px(this, 8);
        pbDoLocate.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pbDoLocate.getLayoutParams();
        if (params != null) {
            padding = DisplayUtils.dip2px(this, 4);
            params.setMargins(padding, padding, padding, padding);
        }

        // Each call posts its own timeout on locationHandler, so repeated taps each stop location
        // 13 seconds after their own start if no result has arrived.
        locationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //13秒后如果定位还未结束，强制终止定位
                if (isLocating) {
                    locationListener.stopLocateIfNeed();
                }
            }
        }, 13000);
    }


    /**
     * 开始进行poi搜索
     */
    private void searchAmapPoi(String keyword, LatLonPoint curLatLng, int rangePx, boolean isNeedMoveCamera) {
        // Stored before the busy check, so the value also takes effect when the call returns
        // early.
        this.isNeedMoveCamera = isNeedMoveCamera;

        if (isSearchBusy) {
            LogUtils.i("当前已有任务正在搜索中，当前任务取消");
            return;
        }

        // Shows the tab spinner, disables the tabs and marks a search as running.
        showLoadingOnTarget();

        LogUtils.i(keyword + " 异步搜索开始");
        // The search is limited to the city of the last location fix. With no fix at all, the
        // spinner is removed and nothing is searched.
        if (MyAMapLocationListener.aMapLocation == null) {
            removeLoadingOnTarget();
            LogUtils.i("异步搜索结束，获取不到用户所在城市");
            return;
        }
        // Keyword, empty category and the fix's city code define the query. The page size caps
        // each reply at SEARCH_SIZE_ONCE items.
        query = new PoiSearch.Query(keyword, "", MyAMapLocationListener.aMapLocation.getCityCode());
        query.setPageSize(SEARCH_SIZE_ONCE);// 设置每页最多返回多少条poiitem
        // Page 0 makes onPoiSearched replace poiItems instead of appending to it.
        curPage = 0;
        query.setPageNum(curPage);//设置查询页码

        if (curLatLng == null) {
            curLatLng = LbsManager.getLatLonPointByLatLng(aMap.getCameraPosition().target);
        }
        if (curLatLng != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Limits results to a circle of rangePx around the point. The true argument asks the
            // AMap service to order results by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(curLatLng, rangePx, true));
            poiSearch.searchPOIAsyn();// 异步搜索
            // Saves the search centre and radius in LbsManager. From then on doAutoReSearch sees a
            // record and no longer moves the camera to results.
            LbsManager.setPoiSearchRecord(curLatLng.getLatitude(), curLatLng.getLongitude(), rangePx);
        }
    }

    /**
     * 违章高发点
     *
     * @param curLatLng         搜索起点
     * @param rangePx           搜索半径
     * @param isNeedMoveCamera  是否移动镜头
     * @param violationHotPoint 违章热点类型
     */
    private void searchViolationHotPoint(int violationHotPoint, LatLonPoint curLatLng, int rangePx, boolean isNeedMoveCamera) {
        // Stored before the guards below, as in searchAmapPoi.
        this.isNeedMoveCamera = isNeedMoveCamera;
        //定位监听未创建时不进行搜索
        if (locationListener == null) {
            return;
        }

        if (isSearchBusy) {
            return;
        }

        showLoadingOnTarget();

        if (curLatLng == null) {
            curLatLng = LbsManager.getLatLonPointByLatLng(aMap.getCameraPosition().target);
        }
        // Besides a position, a laid-out map view with non-zero width and height is required. The
        // task receives the point and the radius as its two parameters.
        if (curLatLng != null && mapView != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            executeAsyncTask(TASK_GET_HOT_POINT_LIST, curLatLng, rangePx);
        }
    }


    private void showLoadingOnTarget() {
        // The spinner container is built once, sized to the All tab's current width and height,
        // and reused on every search.
        if (pbNavContainer == null) {
            ProgressBar pbRoot = new ProgressBar(this);
            pbNavContainer = new FrameLayout(this);
            pbNavContainer.setId(R.id.view_pb_nav_container);
            pbNavContainer.addView(pbRoot);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.width = tvNavAll.getWidth();
            params.height = tvNavAll.getHeight();
            pbRoot.setLayoutParams(params);
            pbRoot.setBackgroundResource(R.drawable.pb_shape_tab2_fragment_loading_nav);
            int pd = DisplayUtils.dip2px(this, 16);
            pbRoot.setPadding(pd, pd, pd, pd);
        }

        //更新提示位置
        if (curHotPointType == 64) {

            TipManager.showExtraUI(tvNavAll, pbNavContainer);
        } else if (curHotPointType == 2) {

            TipManager.showExtraUI(tvNavIllegallyParked, pbNavContainer);
        } else if (curHotPointType == 1) {

            TipManager.showExtraUI(tvNavOverspeed, pbNavContainer);
        } else if (curHotPointType == 16) {

            TipManager.showExtraUI(tvNavSeatbelt, pbNavContainer);
        } else if (curHotPointType == 8) {

            TipManager.showExtraUI(tvNavRedLight, pbNavContainer);
        }
        // Disables the tabs and sets isSearchBusy. removeLoadingOnTarget undoes both, and every
        // search path checks the flag before starting.
        setEnableNav(false);
        isSearchBusy = true;
    }

    private void removeLoadingOnTarget() {
        // Only a container that is currently attached is hidden; the tabs are re-enabled and the
        // busy flag cleared in any case.
        if (pbNavContainer != null && pbNavContainer.getParent() != null) {
            TipManager.hideExtraUI(((ViewGroup) pbNavContainer.getParent()), pbNavContainer);
        }
        setEnableNav(true);
        isSearchBusy = false;
    }

    /**
     * 设置所有切换标签点击可用状态
     *
     * @param enable 点击状态
     */
    private void setEnableNav(boolean enable) {
        tvNavAll.setClickable(enable);
        tvNavIllegallyParked.setClickable(enable);
        tvNavOverspeed.setClickable(enable);
        tvNavSeatbelt.setClickable(enable);
        tvNavRedLight.setClickable(enable);
    }

    /**
     * 清除地图上的所有的marker，清除list集合
     */
    private void clearMap() {
        // Closes the panel first so the selected marker is deselected while it is still on the
        // map. clear(true) keeps the my-location layer, and the list and selection are reset to
        // match the cleared map.
        closeMkInfo();
        aMap.clear(true);
        curMarkerList.clear();
        curMarker = null;
    }

    /**
     * 清除视图范围外的marker,并remove
     */
    private void clearOutSideMarker() {
        // Markers are tested against the bounds of the screen's current visible region.
        LatLngBounds curLatLngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        if (curLatLngBounds == null) {
            return;
        }

        List<MyMarker> removeItemList = new ArrayList<>();
        // Removed markers are collected first and dropped afterwards, because removing from
        // curMarkerList inside the for-each loop would throw ConcurrentModificationException.
        for (MyMarker mm : curMarkerList) {
            if (!curLatLngBounds.contains(LbsManager.getLatLngByLatLonPoint(mm.getPoiItem().getLatLonPoint()))) {
                mm.remove();
                removeItemList.add(mm);
            }
        }
        curMarkerList.removeAll(removeItemList);
    }


    /**
     * 隐藏marker窗口
     *
     * @return 隐藏之前的状态
     */
    public boolean closeMkInfo() {
        boolean isCloseMkInfo = false;
        // Fades the panel out and hides it. The return value tells keyBackEvent whether the back
        // press was used.
        if (llMkInfo.getVisibility() == View.VISIBLE) {
            llMkInfo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            llMkInfo.setVisibility(View.GONE);
            isCloseMkInfo = true;
        }
        // The marker is deselected even when the panel was not showing, for example while its
        // comments were still loading.
        if (curMarker != null) {
            curMarker.setSelected(false, aMap);
        }
        return isCloseMkInfo;
    }

    /**
     * 准备显示MarkerInfo,包括处理额外信息异步获取
     *
     * @param markerInfo 当前的标记对象
     */
    private void prepareShowMkInfo(MyMarker markerInfo) {
        if (markerInfo == null) {
            return;
        }
        MyMarker.MarkerType markerType = markerInfo.getType();
        if (markerType == null) {
            return;
        }
        // Closes the previous panel before curMarker is replaced, so the old marker is deselected.
        closeMkInfo();
        curMarker = markerInfo;

        // Hot points wait for their comments before the panel opens. Other markers open it at once
        // with no comment.
        if (markerType == MyMarker.MarkerType.HOT_POINT) {
            //获取违章高发点评论信息
            getViolationHotPointComment(markerInfo);
        } else {
            //直接展示markerInfo窗口
            showMkInfo(markerInfo, null);
        }

    }

    public void getViolationHotPointComment(MyMarker markerInfo) {
        // The overlay blocks the map until the reply arrives or the back key cancels it.
        flLoadingGlobal.setVisibility(View.VISIBLE);
        if (markerInfo == null) {
            // A null argument reloads the current marker; onActivityResult uses this after
            // returning from the comment page.
            markerInfo = curMarker;
        }
        // The tag records which marker this request is for. onPostExecuteTask compares marker ids
        // with it before showing anything.
        flLoadingGlobal.setTag(markerInfo);
        executeAsyncTask(TASK_GET_COMMENTS_INFO, markerInfo);
    }

    /**
     * 调整当前focus marker至显示安全(与markerInfo窗口以下8dp)
     * <p>
     * appbar包括状态栏和titleBar
     */
    private void adjMarker() {
        if (curMarker == null) {
            return;
        }

        //appBar height
        if (appBarHeight == -1) {
            // Computed once, on the first adjustment. This runs after the panel's fade-in, when
            // the title bar has been laid out and has a height.
            appBarHeight = DisplayUtils.getStatusBarHeight(this) + findViewById(R.id.in_title).getHeight();
        }

        //window height
        int mkTitleOffsetPx = appBarHeight + llMkInfo.getHeight() + DisplayUtils.dip2px(this, 8);

        //marker position
        LatLng position = curMarker.getMarker().getPosition();
        Point point = aMap.getProjection().toScreenLocation(position);
        // A marker above the limit is scrolled down by the difference. A marker at y 400 with a
        // limit of 524 gets scrollBy(0, -124), which moves it to 524.
        if (point != null && point.y < mkTitleOffsetPx) {

            CameraUpdate scrollBy = CameraUpdateFactory.scrollBy(0, -(mkTitleOffsetPx - point.y));
            aMap.animateCamera(scrollBy);
        }
    }

    /**
     * 展示markerInfoWindow
     *
     * @param markerInfo 当前的标记对象
     * @param comment    达人实体对象
     */
    private void showMkInfo(MyMarker markerInfo, ViolationHotPointComment comment) {
        if (markerInfo == null) {
            return;
        }
        //所有类型的markerInfo都改为selected
        markerInfo.setSelected(true, aMap);
        MyMarker.MarkerType markerType = markerInfo.getType();
        if (markerType == null) {
            return;
        }

        //更新内容
        if (markerType == MyMarker.MarkerType.HOT_POINT) {
            vhVhp.setVisibility(true);
            vhPoi.setVisibility(false);
            ViolationPoiItem detail = (ViolationPoiItem) markerInfo.getPoiItem();
            String addr = detail.getSnippet();
            if (TextUtils.isEmpty(addr)) {
                vhVhp.tvAddr.setVisibility(View.GONE);
            } else {
                vhVhp.tvAddr.setText(addr);
                vhVhp.tvAddr.setVisibility(View.VISIBLE);
            }

            String batch = detail.getBatch();
            int count = detail.getTotalCount();
            // The count row appears only when a batch label exists and the count is positive.
            if (TextUtils.isEmpty(batch) || count <= 0) {
                vhVhp.llViolation.setVisibility(View.GONE);
            } else {
                // The batch label is formatted into the R.string.batch text.
                vhVhp.tvViolationCountIndex.setText(getString(R.string.batch, batch));
                vhVhp.tvViolationCount.setText(count + "");
                vhVhp.llViolation.setVisibility(View.VISIBLE);
            }

            String type = markerInfo.getViolateInfo();
            if (TextUtils.isEmpty(type)) {
                vhVhp.tvType.setVisibility(View.GONE);
            } else {
                vhVhp.tvType.setText(type);
                vhVhp.tvType.setVisibility(View.VISIBLE);
            }

            //展示评论信息
            showViolationHotPointComment(comment);
        } else {
            vhVhp.setVisibility(false);
            vhPoi.setVisibility(true);
            // Each empty field hides its own row, so the panel shows only what the POI provides.
            String addr = markerInfo.getPoiItem().getSnippet();
            if (TextUtils.isEmpty(addr)) {
                vhPoi.llAddr.setVisibility(View.GONE);
            } else {
                vhPoi.tvAddr.setText(addr);
                vhPoi.llAddr.setVisibility(View.VISIBLE);
            }
            String name = markerInfo.getPoiItem().getTitle();
            if (TextUtils.isEmpty(name)) {
                vhPoi.tvName.setVisibility(View.GONE);
            } else {
                vhPoi.tvName.setText(name);
                vhPoi.tvName.setVisibility(View.VISIBLE);
            }
            // Several numbers separated by ';' are shown with two spaces between them. The dial
            // action takes the first number of this displayed text.
            String tel = markerInfo.getPoiItem().getTel();
            if (TextUtils.isEmpty(tel)) {
                vhPoi.tvTel.setVisibility(View.GONE);
                //电话为空，处理其他信息
                StringBuilder other = new StringBuilder();
                String typeDes = markerInfo.getPoiItem().getTypeDes();
                if (!TextUtils.isEmpty(typeDes)) {
                    other.append(typeDes).append("\t");
                }
                String website = markerInfo.getPoiItem().getWebsite();
                if (!TextUtils.isEmpty(website)) {
                    other.append("网址：" + website).append("\t");
                }
                String email = markerInfo.getPoiItem().getEmail();
                if (!TextUtils.isEmpty(email)) {
                    other.append("邮箱：" + email);
                }
                if (other.toString().trim().length() > 0) {
                    vhPoi.tvOther.setText(other.toString().trim());
                    vhPoi.tvOther.setVisibility(View.VISIBLE);
                } else {
                    vhPoi.tvOther.setVisibility(View.GONE);
                }

            } else {
                //电话不为空
                vhPoi.tvTel.setText(tel.replace(";", "  "));
                vhPoi.tvTel.setVisibility(View.VISIBLE);
                //对于其他信息不用展示
                vhPoi.tvOther.setVisibility(View.GONE);
            }
            // The POI is stored as the navigation button's tag, and its click handler reads it
            // back.
            vhPoi.tvOpenSysMap.setTag(markerInfo.getPoiItem());
        }
        // The panel is made visible before the fade-in. adjMarker runs when the animation ends,
        // when the panel's height is known.
        if (llMkInfo.getVisibility() == View.GONE) {
            llMkInfo.setVisibility(View.VISIBLE);
        }
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adjMarker();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llMkInfo.startAnimation(alphaAnimation);
    }

    /**
     * 用于展示违章热点评论
     *
     * @param comment 达人评论实体
     */
    private void showViolationHotPointComment(ViolationHotPointComment comment) {
        // A null comment, whether from an error or from no data, hides the whole comment section.
        if (comment == null) {
            vhVhp.llComments.setVisibility(View.GONE);
        } else {
            vhVhp.llComments.setVisibility(View.VISIBLE);
            // The comment URL goes into the panel tag for the add, more and empty-state buttons.
            llMkInfo.setTag(comment.getCommentURL());
            // A count of the string "0" shows the empty-state row, which also opens the comment
            // page when tapped.
            if ("0".equals(comment.getCommentCount())) {
                vhVhp.llCommentsContent.setVisibility(View.GONE);
                vhVhp.llCommentsEmpty.setVisibility(View.VISIBLE);
            } else {
                vhVhp.llCommentsContent.setVisibility(View.VISIBLE);
                vhVhp.llCommentsEmpty.setVisibility(View.GONE);
                vhVhp.tvPersonName.setText(comment.getCommentator() + ":");
                // Comment text is rendered as HTML, so markup in the reply shows as styled text.
                vhVhp.tvCommentContent.setText(Html.fromHtml(comment.getComment()));
            }
        }
    }


    public boolean isMkInfoShowing() {
        return llMkInfo.getVisibility() == View.VISIBLE;
    }

    /**
     * 延时选择标记点
     *
     * @param marker           Marker对象
     * @param completeCallBack 任务完成回调
     */
    private void delayToSelectMarker(final Marker marker, final AsyncCallBack completeCallBack) {
        // After one second, behaves exactly like a tap on the marker, then calls the callback if
        // one was given.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMarkerClick(marker);
                if (completeCallBack != null) {
                    completeCallBack.onFinish();
                }
            }
        }, 1000);
    }


    /**
     * 取消加载动画
     *
     * @return 取消前的状态
     */
    private boolean cancelLoadComment() {
        boolean statusBeforeAction = false;
        // Acts only while the overlay is visible. The overlay's tag stays set, but
        // onPostExecuteTask also requires the overlay to be visible, so a reply arriving after
        // cancelling is dropped.
        if (flLoadingGlobal.getVisibility() == View.VISIBLE) {
            statusBeforeAction = true;
            if (curMarker != null) {
                curMarker.setSelected(false, aMap);
            }
            flLoadingGlobal.setVisibility(View.GONE);
        }
        return statusBeforeAction;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the activity's lifecycle: resume, pause, save state and destroy are
        // forwarded to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        //存储当前展示的地图状态，供下次打开地图时获取
        if (aMap != null) {
            // Stores the camera target and zoom. Of these keys, genMapView in this class reads
            // only the zoom.
            CameraPosition cameraPosition = aMap.getCameraPosition();
            if (cameraPosition != null) {
                LatLng target = cameraPosition.target;
                if (target != null) {
                    LocationSPManager.set("last_map_view_status_lat", target.latitude);
                    LocationSPManager.set("last_map_view_status_lng", target.longitude);
                }
                LocationSPManager.set("last_map_view_status_zoom", cameraPosition.zoom);
            }
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed searches, selections and location timeouts so none of them runs
        // after the map is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        locationHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        LbsManager.clear();
    }


    @Override
    public String setPageEventId() {
        return getString(R.string.event_cxyapp_p_global_lbsMap);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Deselects the previous marker first, because the new marker may not be one of the
        // markers this screen drew.
        if (curMarker != null) {
            curMarker.setSelected(false, aMap);
        }
        MyMarker mark = MyMarker.findMyMarker(marker, curMarkerList);
        if (mark != null) {
            prepareShowMkInfo(mark);
        }
        // Returning true consumes the tap, so the SDK's own marker handling does not run.
        return true;
    }


    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Replies are ignored while MainActivity.isRunning is false.
        if (!MainActivity.isRunning) {
            return;
        }
        LogUtils.i("异步搜索结束，code=" + rcode);
        // Only code 1000 is treated as success. The other branches map codes to a toast and a log
        // line.
        if (rcode == 1000) {// 返回成功
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply for an older query draws nothing, but it still reaches
                // removeLoadingOnTarget at the end.
                if (result.getQuery().queryEquals(query)) { // 是否是同一条
                    this.poiResult = result;
                    // 取得搜索到的poiitems有分页，根据分页获取得到每页显示的数据
                    ArrayList<PoiItem> tmpPoiItems = poiResult.getPois();
                    if (tmpPoiItems != null && tmpPoiItems.size() > 0) {
                        //非加载更多
                        if (curPage == 0) {
                            poiItems.clear();
                        } else {
                            //加载更多的不需要移动camera
                            isNeedMoveCamera = false;
                        }
                        poiItems.addAll(tmpPoiItems);
                        // Marker type and icon come from the keyword, with park as the default.
                        // The park page's R.string.park keyword matches none of these branches and
                        // keeps that default.
                        MyMarker.MarkerType markerType = MyMarker.MarkerType.PARK;
                        int markerId = R.drawable.img_lbs_map_mark_park;
                        if (getString(R.string.car_service).equals(searchKey)) {
                            markerType = MyMarker.MarkerType.CAR_SERVICE;
                            markerId = R.drawable.img_lbs_map_mark_4s;
                        } else if (getString(R.string.parking_lot).equals(searchKey)) {
                            markerType = MyMarker.MarkerType.PARK;
                            markerId = R.drawable.img_lbs_map_mark_park;
                        } else if (getString(R.string.gas_station).equals(searchKey)) {
                            markerType = MyMarker.MarkerType.GAS_STATION;
                            markerId = R.drawable.img_lbs_map_mark_gas_station;
                        }
                        // Markers now off-screen are removed before the merged list is drawn.
                        clearOutSideMarker();
                        // The loading state is cleared only after drawing finishes. The return
                        // below skips the removeLoadingOnTarget call at the end of the method.
                        LbsManager.showCutomizedPoints(this, poiItems, aMap, curMarkerList, markerType, 0, markerId, R.drawable.img_lbs_map_mark_selected, isNeedMoveCamera, new AsyncCallBack() {
                            @Override
                            public void onFinish() {
                                removeLoadingOnTarget();
                                LogUtils.d("--->", "释放加载中提示");
                            }
                        });
                        return;
                    } else {
                        ToastUtil.toastShort(this, R.string.no_result);
                        LogUtils.e(TAG, "高德地图：" + getString(R.string.no_result));
                    }
                }
            } else {
                ToastUtil.toastShort(this, R.string.no_result);
                LogUtils.e(TAG, "高德地图：" + getString(R.string.no_result));
            }
        } else if (rcode == 1802
                || rcode == 1804
                || rcode == 1806) {
            ToastUtil.toastShort(this, R.string.error_network);
            LogUtils.e(TAG, "高德地图：" + getString(R.string.error_network));
        } else if (rcode == 1009) {
            ToastUtil.toastShort(this, R.string.fail_to_search);
            LogUtils.e(TAG, "高德地图：" + getString(R.string.error_key));
        } else {
            ToastUtil.toastShort(this, R.string.fail_to_search);
            LogUtils.e(TAG, getString(R.string.error_other) + rcode);
        }
        // Every path except a successful draw clears the loading state here.
        removeLoadingOnTarget();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rcode) {
        // Opens the panel for the POI's marker. prepareShowMkInfo ignores a null result when the
        // POI is not on the map.
        if (rcode == 1000) {
            MyMarker mk = MyMarker.findMyMarker(poiItem, curMarkerList);
            prepareShowMkInfo(mk);
        }
    }


    @Override
    public void onClick(View v) {
        // Taps arriving too quickly after the previous one are ignored.
        if (CommonUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.ib_do_locate:
                //重新定位并刷新信息
                activateLocate();
                break;
            case R.id.tv_info_tel:
                // The displayed number list is split on two spaces and the first entry is dialled.
                // For example, "123;456" is shown as "123  456" and dials 123. ACTION_DIAL opens
                // the dialer without placing the call.
                Uri telUri = Uri.parse("tel:" + vhPoi.tvTel.getText().toString().trim().split("  ")[0]);
                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                startActivity(intent);
                break;
            case R.id.ll_toolbar_left:
                finish();
                break;
            case R.id.ll_mk_info:
                closeMkInfo();
                break;

            // Each tab sets its type before researchVhpByClick reads it for the analytics event,
            // the spinner tab and the search.
            case R.id.tv_hot_point_all:
                curHotPointType = 64;
                researchVhpByClick(R.id.tv_hot_point_all);
                break;
            case R.id.tv_hot_point_illegally_parked:
                curHotPointType = 2;
                researchVhpByClick(R.id.tv_hot_point_illegally_parked);
                break;
            case R.id.tv_hot_point_overspeed:
                curHotPointType = 1;
                researchVhpByClick(R.id.tv_hot_point_overspeed);
                break;
            case R.id.tv_hot_point_seatbelt:
                curHotPointType = 16;
                researchVhpByClick(R.id.tv_hot_point_seatbelt);
                break;
            case R.id.tv_hot_point_red_light:
                curHotPointType = 8;
                researchVhpByClick(R.id.tv_hot_point_red_light);
                break;

            //用户评论点击事件处理
            case R.id.tv_comment_add:
            case R.id.tv_comment_more:
            case R.id.ll_comments_empty:
                onEvent(R.string.umeng_event_hot_point_comment);
                String url = (String) llMkInfo.getTag();
                if (!TextUtils.isEmpty(url)) {
                    WebviewManager.enterWithRequestCode(this, url, 121);
                }
                break;
            default:
                break;
        }

    }

    private void researchVhpByClick(@IdRes int viewId) {
        // Tab taps act only on the hot point page.
        if (!getString(R.string.hot_point).equals(searchKey)) {
            LogUtils.i("--->", "不是违章热点");
            return;
        }
        closeMkInfo();
        // Drops every marker before searching again, since the new type's points replace the old
        // ones instead of adding to them.
        clearMap();

        mobclickAgent4HotPoint();
        updateNavBarSelectedState(viewId);

        // Searches around mCurrentLp at LbsManager's minimum range and moves the camera to the
        // results.
        searchViolationHotPoint(curHotPointType, mCurrentLp, LbsManager.SEARCH_RANGE_MIN, true);
    }

    /**
     * 更新违章高发点列表表头状态
     *
     * @param id id
     */
    private void updateNavBarSelectedState(@IdRes int id) {
        // Exactly one tab is selected when the id belongs to a tab. An unknown id leaves all five
        // unselected.
        tvNavAll.setSelected(id == tvNavAll.getId());
        tvNavIllegallyParked.setSelected(id == tvNavIllegallyParked.getId());
        tvNavOverspeed.setSelected(id == tvNavOverspeed.getId());
        tvNavSeatbelt.setSelected(id == tvNavSeatbelt.getId());
        tvNavRedLight.setSelected(id == tvNavRedLight.getId());
    }

    @Override
    public boolean keyBackEvent(KeyEvent event) {
        // Back first closes an open panel, then cancels a comment load, and only then falls
        // through to the base handling.
        if (isMkInfoShowing()) {
            closeMkInfo();
            return true;
        }
        if (cancelLoadComment()) {
            return true;
        }
        return super.keyBackEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the comment page reloads the current marker's comments whatever the
        // result code, so newly added comments appear.
        if (requestCode == 121) {
            getViolationHotPointComment(null);
        }
    }

    @Override
    protected Object doInBackgroundTask(int taskId, Object[] params) throws NormalException {
        switch (taskId) {
            case TASK_GET_HOT_POINT_LIST:
                LatLonPoint curLatLon = (LatLonPoint) params[0];
                // Reads curHotPointType when the task runs, not when it was queued. The parameter
                // order was set by searchViolationHotPoint.
                List<ViolationPoiItem> pointList = LbsNetManager.getHotPoints(curLatLon, (Integer) params[1], SEARCH_SIZE_ONCE, curHotPointType);
                // Saves the search record as searchAmapPoi does, so later automatic searches stop
                // moving the camera.
                LbsManager.setPoiSearchRecord(curLatLon.getLatitude(), curLatLon.getLongitude(), (Integer) params[1]);
                return pointList;
            case TASK_GET_COMMENTS_INFO:
                MyMarker param = (MyMarker) params[0];
                // Fetches comments by the marker's POI id and snippet. A null marker returns null,
                // which leaves the comment section hidden.
                return param != null ? LbsNetManager.getPointComment(param.getPoiId(), param.getMarker().getSnippet(), "", 1) : null;
        }
        // Other task ids go to the base class.
        return super.doInBackgroundTask(taskId, params);
    }

    @Override
    protected void onPostExecuteTask(int taskId, Object[] params, Object result) throws NormalException {
        super.onPostExecuteTask(taskId, params, result);
        switch (taskId) {
            case TASK_GET_HOT_POINT_LIST:
                // The loading state is cleared before the result is checked, so an empty or null
                // list also re-enables the tabs.
                removeLoadingOnTarget();
                List<ViolationPoiItem> resultList = (List<ViolationPoiItem>) result;
                // An empty reply keeps the markers already on the map.
                if (resultList != null && resultList.size() > 0) {
                    clearOutSideMarker();
                    // The pair holds the normal and selected icons. They are passed in the same
                    // argument positions as the marker and selected icons in the POI search path.
                    int[] iconResIds = MyMarker.findIconRsIdByDetailType(curHotPointType);
                    LbsManager.showCutomizedPoints(this, resultList, aMap, curMarkerList, MyMarker.MarkerType.HOT_POINT, curHotPointType, iconResIds[0], iconResIds[1], isNeedMoveCamera, null);
                }
                break;
            case TASK_GET_COMMENTS_INFO:
                MyMarker curMk = (MyMarker) params[0];
                MyMarker taggedMarker = (MyMarker) flLoadingGlobal.getTag();
                // A reply is shown only if it belongs to the marker the overlay was raised for,
                // and only while the overlay is still visible, that is, not cancelled by back.
                boolean isSameMarker = taggedMarker != null && curMk != null && taggedMarker.getMkId().equals(curMk.getMkId());
                if (isSameMarker && flLoadingGlobal.getVisibility() == View.VISIBLE) {
                    flLoadingGlobal.setVisibility(View.GONE);
                    flLoadingGlobal.setTag(null);
                    showMkInfo(curMk, (ViolationHotPointComment) result);
                }
                break;
        }

    }

    @Override
    protected void onPostExecuteTaskError(int taskId, Object[] params, Exception e) {
        switch (taskId) {
            // A failed hot point search only clears the loading state; the existing markers stay.
            case TASK_GET_HOT_POINT_LIST:
                removeLoadingOnTarget();
                break;
            case TASK_GET_COMMENTS_INFO:
                MyMarker curMk = (MyMarker) params[0];
                MyMarker taggedMarker = (MyMarker) flLoadingGlobal.getTag();
                boolean isSameMarker = taggedMarker != null && curMk != null && taggedMarker.getMkId().equals(curMk.getMkId());
                // For the marker still tagged, hides the overlay and opens the panel with the
                // comment section hidden.
                if (isSameMarker) {
                    cancelLoadComment();
                    showMkInfo(curMk, null);
                }
                break;
        }
        // Every failure shows the exception message as a toast and logs it.
        if (e != null) {
            ToastUtil.toastShort(this, e.getMessage());
            LogUtils.e(getClass().getSimpleName(), e);
        }
    }

    /**
     * Views of the panel section for keyword POIs. They are found inside llMkInfo, so initViews
     * needs llMkInfo to be assigned first.
     */
    class VHMKInfoOtherPOI {
        private LinearLayout llOtherPoi;
        private LinearLayout llAddr;
        private TextView tvAddr;
        private TextView tvName;
        private TextView tvTel;
        private TextView tvOther;
        private TextView tvOpenSysMap;

        public void initViews() {
            llOtherPoi = (LinearLayout) llMkInfo.findViewById(R.id.ll_other_poi);
            llAddr = (LinearLayout) llMkInfo.findViewById(R.id.ll_addr);
            tvAddr = (TextView) llMkInfo.findViewById(R.id.tv_info_addr);
            tvName = (TextView) llMkInfo.findViewById(R.id.tv_info_name);
            tvTel = (TextView) llMkInfo.findViewById(R.id.tv_info_tel);
            tvOther = (TextView) llMkInfo.findViewById(R.id.tv_info_other);

            tvOpenSysMap = (TextView) llMkInfo.findViewById(R.id.tv_navigation);

            //下划线
            tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvTel.getPaint().setAntiAlias(true);


            // Opens the POI from the tag that showMkInfo set. Any exception from
            // LbsManager.openSystemMap is logged and shown as a failure toast.
            tvOpenSysMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PoiItem poiItem = (PoiItem) v.getTag();
                    if (poiItem == null) {
                        return;
                    }
                    boolean isSucess = true;
                    try {
                        LbsManager.openSystemMap(LbsMapActivity.this, poiItem);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                        isSucess = false;
                    }
                    if (!isSucess) {
                        ToastUtil.toastFree(R.string.open_sys_map_failed);
                    }
                }
            });
        }

        /**
         * Shows or hides the whole keyword POI section. showMkInfo turns on one section and turns
         * off the other.
         */
        private void setVisibility(boolean isVisiable) {
            llOtherPoi.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Views of the panel section for violation hot points, including the comment area filled by
     * showViolationHotPointComment. They are also found inside llMkInfo.
     */
    class VHMkInfoViolationHP {
        private LinearLayout llVhp;
        private TextView tvAddr;

        private LinearLayout llViolation;
        private TextView tvViolationCount;
        private TextView tvViolationCountIndex;
        private TextView tvType;

        private LinearLayout llComments;
        private LinearLayout llCommentsContent;
        private TextView tvPersonName;
        private TextView tvCommentContent;
        private LinearLayout llCommentsEmpty;

        private void initViews() {
            llVhp = (LinearLayout) llMkInfo.findViewById(R.id.ll_vhp);
            tvAddr = (TextView) llMkInfo.findViewById(R.id.tv_info_vhp_addr);
            llViolation = (LinearLayout) llMkInfo.findViewById(R.id.ll_info_violation);
            tvViolationCount = (TextView) llMkInfo.findViewById(R.id.tv_info_count);
            tvViolationCountIndex = (TextView) llMkInfo.findViewById(R.id.tv_info_count_index);
            tvType = (TextView) llMkInfo.findViewById(R.id.tv_info_vhp_type);

            llComments = (LinearLayout) llMkInfo.findViewById(R.id.ll_comments);
            llCommentsContent = (LinearLayout) llMkInfo.findViewById(R.id.ll_comments_content);
            tvPersonName = (TextView) llMkInfo.findViewById(R.id.tv_user_name);
            tvCommentContent = (TextView) llMkInfo.findViewById(R.id.tv_comment_content);
            llCommentsEmpty = (LinearLayout) llMkInfo.findViewById(R.id.ll_comments_empty);
        }

        private void setVisibility(boolean isVisiable) {
            llVhp.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
        }
    }


}
