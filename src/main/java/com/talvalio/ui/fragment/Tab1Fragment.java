/*
 * Drives the home tab: a scrolling page with a colour-tinted banner carousel, two horizontal
 * service lists, a pager of car cards, an optional embedded web view, floating and mask snack ads,
 * and a pull-down advert. Numbered background tasks load data in doInBackgroundTask and apply it
 * on the UI thread in onPostExecuteTask. Bus events reach the page through eventReceived, which
 * forwards them to the weakly referenced EventBusHandler. A pull-to-refresh resets
 * curRefreshProgress to 0, and each finished loader adds its ProgressStep share until the total
 * reaches 100 and the spinner stops. Scroll position sets the toolbar's transparency and icon set,
 * while the current banner page picks the toolbar colour cached per page.
 */
package com.talvalio.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.interfaces.OnDataGotCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.drarinor.applib.utils.ToastUtil;
import com.drarinor.applib.widget.thirdparty.BadgeView;
import com.drarinor.applib.widget.thirdparty.convenientbanner.ConvenientBanner;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.CBViewHolderCreator;
import com.drarinor.applib.widget.thirdparty.convenientbanner.holder.Holder;
import com.drarinor.cxystatistics.manager.AdMonitorManager;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.config.CarCountConfig;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.common.manager.JumpWebOrActivityManager;
import com.drarinor.applib.manager.TipManager;
import com.talvalio.common.manager.WebviewManager;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.task.ActivateOrTokenUpdateTask;
import com.talvalio.common.task.GetBlocksTask;
import com.talvalio.common.task.LoadAppSettingTask;
import com.talvalio.common.task.LoadAppUiConfigTask;
import com.talvalio.common.task.UploadPositionTask;
import com.talvalio.http.network.AppNetManager;
import com.talvalio.http.network.CarNetManager;
import com.talvalio.model.Advert;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.CarModel;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageLoadAdvert;
import com.talvalio.model.HomePageService;
import com.talvalio.model.OnPermissionCheckCallback;
import com.talvalio.model.SnackAd;
import com.talvalio.model.UploadPosition;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.model.manager.CarLimitManager;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.model.manager.HomePageAdManager;
import com.talvalio.model.manager.HomePageServiceManager;
import com.talvalio.model.manager.SnackAdManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.activity.usergrant.MessageCenterActivity;
import com.talvalio.ui.adapter.HomepageServiceListAdapter;
import com.talvalio.ui.adapter.Tab1CarListFragmentPagerAdapter;
import com.talvalio.ui.adapter.Tab1InnerWebAdapter;
import com.talvalio.ui.city.CityListActivity;
import com.talvalio.ui.city.CityManager;
import com.talvalio.ui.service.GetCarContentService;
import com.talvalio.ui.webview.common.BaseWebViewManager;
import com.talvalio.util.AppStatistics;
import com.talvalio.util.CommonUtils;
import com.talvalio.util.IntentUtils;
import com.talvalio.util.MyAppUtils;
import com.talvalio.widget.CheckViolationArcView;
import com.talvalio.widget.amap.MyAMapLocationListener;
import com.talvalio.widget.refresh.PullRefreshLoadPromptLayout;
import com.talvalio.widget.roundedimg.RoundedImageView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Extends TabsBaseFragment, whose executeAsyncTask routes the TASK_* ids below into
 * doInBackgroundTask and then onPostExecuteTask. Its onSelected, onClick and lifecycle hooks are
 * overridden here.
 */
public class Tab1Fragment extends TabsBaseFragment {
    public static final String TAG = Tab1Fragment.class.getSimpleName();

    /**
     * Auto-advance interval in milliseconds passed to cBanner.startTurning, so a page changes
     * every four seconds, but only while more than one banner is loaded.
     */
    private static final int LOOP_DISP_PERIOD_BANNER = 4000;
    /**
     * Task ids that doInBackgroundTask and onPostExecuteTask switch on. An id not listed in
     * doInBackgroundTask falls through to the superclass there.
     */
    private static final int TASK_GET_CITY_CAR_LIMIT_LOCAL = 10;
    private static final int TASK_GET_CITY_CAR_LIMIT = 11;
    private static final int TASK_LOAD_LOCAL_SRV_LIST = 12;
    private static final int TASK_LOAD_LOCAL_CAR_INFO_LIST = 13;
    private static final int TASK_UPDATE_CAR_INFO = 14;
    private static final int TASK_LOAD_DISPLAY_ADVERT = 9;
    private static final int TASK_GET_SNACK_AD_LOCAL = 31;

    /**
     * 600000 ms = 10 × 60 × 1000, i.e. ten minutes. locateIfNeed refuses to start a new fix while
     * the last completed one is younger than this.
     */
    private static final int MIN_CHECK_UPDATE_PERIOD_LOCATION = 600000;

    private static final int LOAD_MORE_AUTO_OFFSET = 0;
    /**
     * Static, so it is created once when the class loads and shared by every instance; it is
     * handed to each MyAMapLocationListener built in startLocate.
     */
    private static Handler gpsHandler = new Handler(); // GPS监听所用Handler
    /**
     * Stamped when a location callback arrives. 0 means never located, so the first locateIfNeed
     * call is not blocked by the ten-minute window.
     */
    private long latestGpsTime = 0;
    /**
     * A 1×1 map view built only to obtain an AMap for locating. The previous one is destroyed
     * before a new one replaces it, and onDestroy destroys the last one.
     */
    private MapView locateMapView;
    /**
     * Set true just before a location source is installed and cleared in the callback, so
     * locateIfNeed does not start overlapping requests.
     */
    private boolean isLocating = false;
    /**
     * True from onViewCreated until onDestroyView. onSettingHolderChanged applies nothing while it
     * is false, and only keeps the holder.
     */
    private boolean isViewCreated = false;
    /**
     * Percentage of the current pull-refresh that has completed. onRefresh resets it to 0 and the
     * four ProgressStep shares add back up to 100; outside a pull it stays at or above 100.
     */
    private int curRefreshProgress = 100;

    private ImageButton ibFlowAd;
    private SnackAd curFlowAd;
    /**
     * Tracks which slide animation last played, so setFlowAdHideIfNeed replays neither the hide
     * nor the show animation twice in a row.
     */
    private boolean isFlowAdHidden = false;
    /**
     * False while hideFlowAdRunnable is queued on the scroll view's handler. The touch listener
     * removes that pending post before queuing a new one.
     */
    private boolean isFlowHideThreadConsumed = true;
    /**
     * Posted 1500 ms after a touch ends on the scroll view, to slide the floating ad back in and
     * mark the pending post as consumed.
     */
    private Runnable hideFlowAdRunnable = new Runnable() {
        @Override
        public void run() {
            setFlowAdHideIfNeed(false);
            isFlowHideThreadConsumed = true;
        }
    };

    /**
     * Height of the pull-down advert area, computed after layout in findViews as screen height
     * minus the arc view and toolbar heights. It is used as a negative top margin, so the image
     * starts pushed entirely above its normal position.
     */
    private int mAdvertMarginHeight;

    private String mForwardUrl;
    private String mImgUrl;
    /**
     * Set when a pull passes the jump threshold and opens mForwardUrl. The next onRefresh sees it,
     * cancels the refresh instead of reloading, and clears it.
     */
    private boolean mIsJumpAdvert;

    /**
     * Shares of one pull-refresh, one per loader: 30 + 15 + 35 + 20 = 100, so the spinner stops
     * only after all four have reported, or after startLoadAllCarList credits the two car steps
     * itself.
     */
    private enum ProgressStep {
        BANNER_AND_SRV(30, "BANNER_AND_SRV"),
        CAR_LIST(15, "CAR_LIST"),
        VIOLATIONS(35, "VIOLATIONS"),
        SNACK_AD(20, "SNACK_AD");

        private final int pStep;
        private final String desc;

        ProgressStep(int step, String desc) {
            this.pStep = step;
            this.desc = desc;
        }
    }

    /**
     * Result of getLimitStateByCarNumber: LIMIT when today's entry for the car is "1", NO_LIMIT
     * when the car has entries but today is not "1", and FREE when there is no data for the car.
     */
    public enum LimitState {
        LIMIT, NO_LIMIT, FREE
    }

    /**
     * Comes from the fragment arguments or onSettingHolderChanged. While it is null the layout's
     * default visibilities stay, and the car-list service still starts.
     */
    private Tab1AppBaseSettingHolder settingHolder;

    private FloatingActionButton fabGotoUp;
    private PullRefreshLoadPromptLayout vgRefresh;
    private NestedScrollView svRoot;
    private ViewGroup vgTitle;
    private ImageView vTitle;
    private View vTitleDiv;
    private ImageButton ibLeft;
    private TextView tvLeft;
    private ImageButton ibRight;
    private BadgeView bvMsg;

    private FrameLayout flInnerWeb;

    private FrameLayout flBannerRoot;
    private CheckViolationArcView cvavArc;
    private ConvenientBanner cBanner;
    private LinearLayout rlSrvList;
    private RecyclerView rvServiceListBig;
    private SeekBar seekBarBig;
    private RecyclerView rvServiceListSmall;
    private SeekBar seekBarSmall;
    private ImageView imgAdvert; //首页图片广告


    private LinearLayout llCarListRoot;
    private ViewPager vpCarList;

    /**
     * Holds HomePageAd, Advert or DefaultBanner items. The same list instance is handed to
     * cBanner.setPages, so clearing it and notifying empties the carousel.
     */
    private List<Object> bannerModels = new ArrayList<>();
    /**
     * Banner page position mapped to the colour used for the toolbar, arc, refresh view and advert
     * background. The first value stored for a position wins.
     */
    private Map<Integer,Integer> mBannerCacheColors = new HashMap<>();
    /**
     * Page last reported by onPageSelected. Colour results that arrive later repaint the toolbar
     * only when this is 0.
     */
    private int mBannerPosition;
    private CBViewHolderCreator bannerHolderCreator;

    /**
     * Scroll distance over which the toolbar fades from transparent to opaque. It starts as half
     * the measured banner width and becomes the banner's laid-out height after the first layout.
     */
    private int toolBarDispOffset = 0;
    private float mAlphaRate; //滑动时记录的透明度，刷新结束时用于恢复标题栏
    private int lastScrollY; // 底部tab切换时，记录当前滑动距离

    private List<HomePageService> mSrvListBig;
    private HomepageServiceListAdapter mHomepageServiceListAdapterBig;
    private List<HomePageService> mSrvListSmall;
    private HomepageServiceListAdapter mHomepageServiceListAdapterSmall;
    private int curGoodsPageNo = 0;

    /**
     * Static, so it is shared by every instance. startLoadAllCarViolationList sets it and the
     * violation-finished event clears it.
     */
    public static boolean isLoadingViolation = false;
    /**
     * Once the host activity reports that a mask ad was shown, no further mask ad is requested for
     * this fragment's lifetime.
     */
    private boolean isMaskSackAdEverShow = false;
    /**
     * Becomes true once the user picks a city and never resets here. From then on a GPS fix no
     * longer overwrites the stored user city.
     */
    private boolean isCitySetByUser = false;

    private Tab1CarListFragmentPagerAdapter mTab1CarListFragmentPagerAdapter;
    /**
     * Car number mapped to a map of date strings to limit flags; a flag of "1" means the car is
     * restricted on that date.
     */
    private Map<String, Map<String, String>> limitMap;
    private List<Fragment> mCarListFragments = new ArrayList<>();

    /**
     * -1 until setupViews finishes, so updateTab1DataIfNeed ignores resumes that happen before the
     * first load.
     */
    private long tab1DataLastUpdateTime = -1;

    private Tab1InnerWebAdapter innerWebAdapter;

    private View vDiv;

    private String curCity;
    private String curCityAreaCode;
    private List<SnackAd> snackAds;
    /**
     * Created in onCreate before any bus event can arrive. eventReceived posts every event through
     * it.
     */
    private Handler eventBusHandler;

    /**
     * The holder is stored under "tab1SettingHolder" only when non-null; onCreate reads it back
     * only if that key exists, so a null holder leaves settingHolder null.
     */
    public static Tab1Fragment newInstance(Tab1AppBaseSettingHolder holder) {
        Tab1Fragment fragment = new Tab1Fragment();
        Bundle bundle = new Bundle(1);
        if (holder != null) {
            bundle.putSerializable("tab1SettingHolder", holder);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("tab1SettingHolder")) {
            settingHolder = (Tab1AppBaseSettingHolder) bundle.getSerializable("tab1SettingHolder");
        }

        eventBusHandler = new EventBusHandler(this);

        super.isProgressBarShowable = false;
    }

    @Override
    public void onSelected() {
        if (vgTitle != null) {
            AppUtils.setStatusBarMode(getActivity(), "Light".equals(vgTitle.getTag()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab1, flBaseFragmentContainer);
        findViews(rootView);

        isViewCreated = true;
        LogUtils.e("isViewCreated--onViewCreated()", isViewCreated + "  " + this);

        setupRootScroll();
        setupViews();
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void activityRestart() {
        super.activityRestart();
    }

    @Override
    public void clickEvent() {
        super.clickEvent();
    }

    @Override
    public void onPause() {
        if (innerWebAdapter != null) {
            innerWebAdapter.onPause();
        }
        super.onPause();
        this.cBanner.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        locateIfNeed();
        if (innerWebAdapter != null) {
            innerWebAdapter.onResume();
        }
        startTurningBanner();
        updateTab1DataIfNeed();
    }

    /**
     * Posted so that the scroll runs after any pending layout of the scroll view; a direct call
     * could be lost if the content is not laid out yet.
     */
    public void scrollTo(final int y) {
        if (svRoot != null) {
            svRoot.post(new Runnable() {
                @Override
                public void run() {
                    svRoot.scrollTo(0, y);
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
            lastScrollY = svRoot.getScrollY();
        } else {
            onResume();
            scrollTo(lastScrollY);
        }
    }

    /**
     * Reloads only when a first load has happened and at least 12 × 3600000 = 43,200,000 ms
     * (twelve hours) have passed. For example, loaded at 08:00: a resume at 19:59 does nothing,
     * while one at 20:00 reloads and restamps the time.
     */
    private void updateTab1DataIfNeed() {
        if (tab1DataLastUpdateTime <= 0) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - tab1DataLastUpdateTime < 12 * 3600000) {
            return;
        }

        reloadTab1Data();
        tab1DataLastUpdateTime = System.currentTimeMillis();
    }


    @Override
    public String setPageEventId() {
        return MainApplication.getStringById(R.string.event_cxyapp_p_main_home);
    }

    /**
     * Looks up every view and wires the toolbar buttons to this fragment's onClick with a
     * press-feedback touch listener. It starts the toolbar in light mode. The FAB tag false means
     * hidden and is what setGotoUpEnable reads.
     */
    private void findViews(View rootView) {
        vgTitle = (ViewGroup) rootView.findViewById(R.id.vg_toolbar);
        vTitle = (ImageView) rootView.findViewById(R.id.iv_title);
        vTitleDiv = rootView.findViewById(R.id.v_toolbar_div);

        ibLeft = (ImageButton) rootView.findViewById(R.id.ib_toolbar_left);
        tvLeft = (TextView) rootView.findViewById(R.id.tv_toolbar_left);
        ibRight = (ImageButton) rootView.findViewById(R.id.ib_toolbar_right);

        rootView.findViewById(R.id.ll_toolbar_left).setOnClickListener(this);
        rootView.findViewById(R.id.ll_toolbar_left).setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        ViewGroup toolBarRightBtn = (ViewGroup) rootView.findViewById(R.id.fl_toolbar_right);
        toolBarRightBtn.setOnClickListener(this);
        toolBarRightBtn.setOnTouchListener(MyAppUtils.getTouchBackListener(0.8f));
        toolBarRightBtn.setVisibility(View.VISIBLE);
        setTitleBarMode(false);

        this.fabGotoUp = (FloatingActionButton) rootView.findViewById(R.id.fab_tab1_up);
        fabGotoUp.setTag(false);
        this.ibFlowAd = (ImageButton) rootView.findViewById(R.id.ib_tab1_flow_snack_ad);

        this.vgRefresh = (PullRefreshLoadPromptLayout) rootView.findViewById(R.id.vg_refresh_root);
        this.svRoot = (NestedScrollView) rootView.findViewById(R.id.sv_tab1);

        this.flBannerRoot = (FrameLayout) rootView.findViewById(R.id.fl_banner_root);
        this.cvavArc = (CheckViolationArcView) rootView.findViewById(R.id.cvav_arc);
        this.cBanner = (ConvenientBanner) rootView.findViewById(R.id.banner_ad);
        this.rlSrvList = (LinearLayout) rootView.findViewById(R.id.ll_service_list);
        this.rvServiceListBig = (RecyclerView) rootView.findViewById(R.id.rv_service_list_big);
        seekBarBig = (SeekBar) rootView.findViewById(R.id.slide_indicator_big_point);
        this.rvServiceListSmall = (RecyclerView) rootView.findViewById(R.id.rv_service_list_small);
        seekBarSmall = (SeekBar) rootView.findViewById(R.id.slide_indicator_small_point);

        this.flInnerWeb = (FrameLayout) rootView.findViewById(R.id.fl_inner_web);

        this.llCarListRoot = (LinearLayout) rootView.findViewById(R.id.ll_carList_root);
        this.vpCarList = (ViewPager) rootView.findViewById(R.id.vp_carList);

        //首页刷新相关
        vDiv = rootView.findViewById(R.id.v_div);
        imgAdvert =  (ImageView)rootView.findViewById(R.id.img_advert);
        // Posted so that the arc and toolbar heights are measured. For example, screen 1920, arc
        // 600, toolbar 200: 1920 − 800 = 1120, so the top margin is −1120 and the bottom margin is
        // 1120, which shifts the advert image fully upward.
        imgAdvert.post(new Runnable() {
            @Override
            public void run() {
                int height = DisplayUtils.getScreenHeight(getActivity()) ;
                int toulBarHeight = cvavArc.getHeight();//弧形View的高度
                int statusHeight = vgTitle.getHeight();//toolbar的高度
                int advertViewHeight = height - (toulBarHeight + statusHeight);//首页Advert动画View的高度
                mAdvertMarginHeight = advertViewHeight;
                ViewGroup.LayoutParams paramsImg = imgAdvert.getLayoutParams();
                RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) paramsImg;
                laParams.topMargin = - advertViewHeight;
                laParams.bottomMargin = advertViewHeight;
                imgAdvert.setLayoutParams(laParams);
            }
        });

    }

    //isDark: Dark Blue
    private void setTitleBarMode(boolean isDark) {
        if (isDark) {
            Glide.with(this).load(R.drawable.icon_toolbar_location_dark_v2).into(ibLeft);
            Glide.with(this).load(R.drawable.icon_toolbar_msg_dark_v2).into(ibRight);
            vTitle.setImageResource(R.drawable.img_toolbar_logo_dark_v2);
            tvLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary));
        } else {
            Glide.with(this).load(R.drawable.icon_toolbar_location_light_v2).into(ibLeft);
            Glide.with(this).load(R.drawable.icon_toolbar_msg_light_v2).into(ibRight);
            vTitle.setImageResource(R.drawable.img_toolbar_logo_light_v2);
            tvLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_white));
        }

        AppUtils.setStatusBarMode(getActivity(), isDark);
    }

    /**
     * Registers for bus events first and then builds each section. It queues the local tasks for
     * snack ads, the pull advert, city limits and cars, applies the holder and city, and stamps
     * the load time for the twelve-hour check.
     */
    private void setupViews() {
        EventUtil.registerEventManger(this);

        vgRefresh.setRefreshViewBackgroundColor(getActivity().getResources().getColor(R.color.color_primary));
        vgRefresh.setOnRefreshListener(new PullRefreshLoadPromptLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull that opened the advert page also triggers a refresh; it is ended at
                // once and the flag cleared, so no data reload follows an advert jump.
                if (mIsJumpAdvert) {
                    vgRefresh.setRefreshing(false);
                    mIsJumpAdvert = false;
                    return;
                }
                // Zeroes the progress so that the four ProgressStep shares reported by the loaders
                // reach 100 and stop the spinner.
                curRefreshProgress = 0;
                reloadTab1Data();
                EventUtil.sendEvent(new MyEvent("App_OnHomePullDown"), false);
            }
        });
        // A double tap on the logo reuses the FAB's click path and scrolls to the top; a single
        // tap does nothing.
        AppUtils.setOnDoubleClickListener(vTitle, new AppUtils.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                fabGotoUp.performClick();
            }

            @Override
            public void onClick(View v) {
            }
        });
        this.fabGotoUp.setOnClickListener(this);
        this.ibFlowAd.setOnClickListener(this);

        executeAsyncTask(TASK_GET_SNACK_AD_LOCAL);

        // 初始化轮播图
        int screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // Banner height in dp is (screen width in dp − 30) × 0.32. For example, 360 dp gives 330 ×
        // 0.32 = 105.6, truncated to 105 dp before converting back to pixels.
        double bannerHeight = (DisplayUtils.px2dip(getActivity(), screenWidth) - 10 * 3) * 0.32;
        ViewGroup.LayoutParams layoutParams = flBannerRoot.getLayoutParams();
        layoutParams.height = DisplayUtils.dip2px(getActivity(), (int) bannerHeight);
        flBannerRoot.setLayoutParams(layoutParams);

        bannerHolderCreator = new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        };

        bannerModels.clear();
        mBannerCacheColors.clear();
        // Attaches the still-empty list, so later updates only need to fill bannerModels and call
        // setPages or notifyDataSetChanged.
        cBanner.setPages(bannerHolderCreator,bannerModels);
        cBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mBannerPosition = position;
                //关键是解决无广告图情况下，设置原有色值
                if (mBannerCacheColors.containsKey(new Integer(mBannerPosition))) {
                    int defaultColor = mBannerCacheColors.get(new Integer(mBannerPosition));
                    vgTitle.setBackgroundColor(defaultColor);
                    cvavArc.setmBgColor(defaultColor);
                    vgRefresh.setRefreshViewBackgroundColor(defaultColor);
                    imgAdvert.setBackgroundColor(defaultColor);

                    // setBackgroundColor resets the toolbar colour, so the scroll-based
                    // transparency is reapplied from the divider alpha. For example, divider alpha
                    // 0.4 gives (int)(0.4 × 255) = 102, and the background alpha becomes 153.
                    int alphaTop = (int) (vTitleDiv.getAlpha() * 255);
                    vgTitle.getBackground().setAlpha(255 - alphaTop);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // false means no DefaultBanner is added when no local ads exist; showBannerView then shows
        // the reload tip.
        updateBannerAd(false);

        //快捷入口
        mSrvListBig = new ArrayList<>();
        mSrvListSmall = new ArrayList<>();
        rvServiceListBig.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHomepageServiceListAdapterBig = new HomepageServiceListAdapter(getActivity(), mSrvListBig, true);
        rvServiceListBig.setAdapter(mHomepageServiceListAdapterBig);
        mHomepageServiceListAdapterBig.setmCheckViolationItemClickListener(new HomepageServiceListAdapter.CheckViolationItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Ignores rapid repeat taps. The position indexes mSrvListBig, the list that backs
                // this adapter.
                if (CommonUtils.isFastClick()) return;
                JumpWebOrActivityManager.jumpWebOrActivity(getActivity(), mSrvListBig.get(position), getString(R.string.dynamics_event_homepage_nine_lattice_quick_enter_big), position);
            }
        });

        rvServiceListSmall.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHomepageServiceListAdapterSmall = new HomepageServiceListAdapter(getActivity(), mSrvListSmall, false);
        rvServiceListSmall.setAdapter(mHomepageServiceListAdapterSmall);
        mHomepageServiceListAdapterSmall.setmCheckViolationItemClickListener(new HomepageServiceListAdapter.CheckViolationItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                if (CommonUtils.isFastClick()) return;
                JumpWebOrActivityManager.jumpWebOrActivity(getActivity(), mSrvListSmall.get(position), getString(R.string.dynamics_event_homepage_nine_lattice_quick_enter_small), position);
            }
        });

        updateSrvView();

        // CarList
        this.mTab1CarListFragmentPagerAdapter = new Tab1CarListFragmentPagerAdapter(getActivity(), getChildFragmentManager(), mCarListFragments);
        this.vpCarList.setAdapter(mTab1CarListFragmentPagerAdapter);
        // Keeps three card pages on each side of the current one alive, so swiping between cards
        // does not recreate their fragments.
        this.vpCarList.setOffscreenPageLimit(3);
        // Hands touches on the surrounding card area to the pager, so swipes that start outside
        // the pager's own bounds still page it.
        this.llCarListRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return vpCarList.dispatchTouchEvent(event);
            }
        });

        executeAsyncTask(TASK_LOAD_DISPLAY_ADVERT);
        // 加载本地限行信息
        executeAsyncTask(TASK_GET_CITY_CAR_LIMIT_LOCAL, LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME));
        // true scrolls the pager to the first card after the local car list is applied.
        updateCarList(true);

        // 加载车辆违章信息
        loadSrvCarViolationInfo();
        // A null argument keeps the current holder, which stays null when none was passed in, and
        // then nothing is applied.
        onSettingHolderChanged(null);
        // false marks the change as automatic. That keeps isCitySetByUser untouched and also
        // starts GetBlocksTask.
        onCityChanged(false);
        locateIfNeed();
        tab1DataLastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Adds a loader's share and, at 100 or more, stops the spinner. For example, 30 + 20 + 15 + 35
     * ends the refresh on the last report. If the pull advert image is hidden, the toolbar
     * transparency saved while scrolling is restored.
     */
    private void updateRefreshProgress(ProgressStep step) {
        curRefreshProgress += step.pStep;
        if (curRefreshProgress >= 100) {
            vgRefresh.setRefreshing(false);
            //解决正常刷新状态后title栏变回白色
            if (imgAdvert.getVisibility() == View.GONE) {
                setScrollAlpha(mAlphaRate);
            }
        }
    }

    /**
     * Only counts while the spinner is showing, so loaders that finish outside a pull leave
     * curRefreshProgress unchanged.
     */
    private void updateRefreshProgressIfNeed(ProgressStep step) {
        if (vgRefresh.isRefreshing()) {
            updateRefreshProgress(step);
        }
    }

    /**
     * A null argument keeps the current holder. Visibility follows isSrvEnable and
     * isCarCardEnable. An empty innerWebUrl hides the web frame, the first non-empty one creates
     * the adapter, and later ones only change its URL.
     */
    public void onSettingHolderChanged(Tab1AppBaseSettingHolder newHolder) {
        if (newHolder != null) {
            this.settingHolder = newHolder;
        }

        if (!isViewCreated() || settingHolder == null) {
            return;
        }

        rlSrvList.setVisibility(settingHolder.isSrvEnable ? View.VISIBLE : View.GONE);
        if (settingHolder.isCarCardEnable) {
            llCarListRoot.setVisibility(View.VISIBLE);
        } else {
            llCarListRoot.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(settingHolder.innerWebUrl)) {
            flInnerWeb.setVisibility(View.GONE);
        } else if (innerWebAdapter == null) {
            // On API 21 and above nested scrolling is turned off, so the web frame does not take
            // scroll gestures from the outer NestedScrollView.
            if (Build.VERSION.SDK_INT >= 21) {
                flInnerWeb.setNestedScrollingEnabled(false);
            }
            innerWebAdapter = new Tab1InnerWebAdapter(getActivity(), flInnerWeb, settingHolder.innerWebUrl);
        } else {
            innerWebAdapter.setUrl(settingHolder.innerWebUrl);
        }
    }

    /**
     * Disables nested scrolling on inner sections, pads the toolbar under the status bar, and
     * prepares the fade offset. It installs the scroll listener that drives the toolbar and the
     * touch listener that hides the floating ad.
     */
    private void setupRootScroll() {
        if (Build.VERSION.SDK_INT >= 21) {
            flBannerRoot.setNestedScrollingEnabled(false);
            cBanner.setNestedScrollingEnabled(false);
            rlSrvList.setNestedScrollingEnabled(false);
            vpCarList.setNestedScrollingEnabled(false);
        }
        initMyMsg();

        //标题栏折角适配
        if (Build.VERSION.SDK_INT >= 19) {
            if (vgTitle != null) {
                vgTitle.setFitsSystemWindows(false);
                vgTitle.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
        }
        //滑动相关
        vgTitle.getBackground().mutate();
        vTitle.setImageResource(R.drawable.img_toolbar_logo_light_v2);
        vTitleDiv.setAlpha(0.0f);

        //提前计算View的width和height
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // An unspecified measure gives a provisional width before layout, so the fade has a
        // non-zero offset at once; the post below replaces it with the real height.
        this.flBannerRoot.measure(w, h);
        toolBarDispOffset =  flBannerRoot.getMeasuredWidth() / 2;
        this.flBannerRoot.post(new Runnable() {
            @Override
            public void run() {
                toolBarDispOffset = flBannerRoot.getHeight();
            }
        });

        vTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the logo's alpha is below 0.8 its touches go to the scroll view; at 0.8 or
                // above they are left to the logo's own listeners.
                if (vTitle.getAlpha() < 0.8f) {
                    return svRoot.dispatchTouchEvent(event);
                }
                return false;
            }
        });


        this.svRoot.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Avoids dividing by zero before any offset is known.
                if (toolBarDispOffset == 0) return;

                // Inverted, clamped fraction of the offset scrolled. For example, offset 400 and
                // scrollY 100 give (400 − 100) / 400 = 0.75 and then 0.25; scrollY 400 or more
                // gives 1, meaning fully opaque.
                float alphaRate = (float) (toolBarDispOffset - scrollY) / (float) toolBarDispOffset;
                alphaRate = alphaRate > 0 ? alphaRate : 0f;
                alphaRate = alphaRate > 1f ? 1f : alphaRate;
                alphaRate = 1.0f - alphaRate;
                mAlphaRate = alphaRate;
                setScrollAlpha(alphaRate);
            }
        });
        // Down and move events hide the floating ad. Any other action, such as up or cancel,
        // queues its return after 1500 ms, first removing a still-pending post. Returning false
        // lets the scroll view handle the touch as usual.
        this.svRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_MOVE:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        setFlowAdHideIfNeed(true);
                        break;
                    default:
                        if (svRoot.getHandler() != null) {
                            if (!isFlowHideThreadConsumed) {
                                svRoot.getHandler().removeCallbacks(hideFlowAdRunnable);
                            }
                            svRoot.getHandler().postDelayed(hideFlowAdRunnable, 1500);
                            isFlowHideThreadConsumed = false;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 首页刷新时，为避免滑动冲突，status的颜色会受首页滑动时的Parallex动画影响，所以如果在滑动过程中刷新结束后会切换透明色
     */
    private void setScrollAlpha(float alphaRate) {
        int alpha = (int) (255 * alphaRate);

        // Below KitKat the alpha is always written; from KitKat on it is written only when it
        // differs from the drawable's current alpha.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (255 - alpha) != vgTitle.getBackground().getAlpha()) {
            vgTitle.getBackground().setAlpha(255 - alpha);
        }

        if (alphaRate != vTitleDiv.getAlpha()) {
            vTitleDiv.setAlpha(alphaRate);
            //ToolBar处于透明到严重之间的过程中，此时刷新结束之后，ToolBar显示为白色
            if (imgAdvert.getVisibility() == View.GONE && vgRefresh.isRefreshing()) {
                vgTitle.getBackground().setAlpha(255);
                vTitleDiv.setAlpha(0.0f);
                alphaRate = 0.0f;
            }

            // For example, a rate of 0.6 with tag "Tran" switches to the dark icons and tags
            // "Light"; a second 0.6 changes nothing until the rate drops below 0.5.
            if (alphaRate >= 0.5f && !"Light".equals(vgTitle.getTag())) {
                setTitleBarMode(true);
                vgTitle.setTag("Light");
            } else if (alphaRate < 0.5f && !"Tran".equals(vgTitle.getTag())) {
                setTitleBarMode(false);
                vgTitle.setTag("Tran");
            }
        }
    }

    /**
     * Attaches a badge to the message button and initialises it from the stored counters. A
     * negative sum is passed to updateMsgCount as 0.
     */
    private void initMyMsg() {
        bvMsg = new BadgeView(getActivity());
        bvMsg.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);// 显示的位置。右侧顶端
        bvMsg.setBadgeMargin(0, 0, 2, 0);// 水平和垂直方向的间距
        bvMsg.setTargetView(ibRight);
        bvMsg.setText("");
        bvMsg.setHideOnNull(true);
        bvMsg.setGravity(5);
        bvMsg.setBackground(9, ContextCompat.getColor(getActivity(), R.color.color_accent));
        bvMsg.setMaxNumDisp(99);

        int imActualUnreadCount = SPManager.get("msg_total_unread_count", 0);
        boolean hasNormalMsgUnread = SPManager.getMessageNormalUnread() > 0;
        int disUnReadMsgCnt = imActualUnreadCount + SPManager.get("message_im_unread", 0);

        updateMsgCount(disUnReadMsgCnt < 0 ? 0 : disUnReadMsgCnt, hasNormalMsgUnread);
    }

    /**
     * The FAB's Boolean tag records whether it is shown, so each animation plays only on a real
     * change of state.
     */
    private void setGotoUpEnable(boolean enable) {
        if (enable) {
            if (!(Boolean) fabGotoUp.getTag()) {
                this.fabGotoUp.setTag(true);
                this.fabGotoUp.show();
                this.fabGotoUp.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.appear_bottom));
            }
        } else {
            if ((Boolean) fabGotoUp.getTag()) {
                this.fabGotoUp.setTag(false);
                this.fabGotoUp.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disappear_bottom));
                this.fabGotoUp.hide();
            }
        }
    }

    /**
     * Does nothing while the floating ad is not visible. Otherwise it plays the hide or show
     * animation only when the requested state differs from isFlowAdHidden.
     */
    private void setFlowAdHideIfNeed(boolean needHide) {
        if (ibFlowAd.getVisibility() != View.VISIBLE) return;
        if (needHide) {
            if (!isFlowAdHidden) {
                this.ibFlowAd.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.flow_snack_ad_hide));
                isFlowAdHidden = true;
            }
        } else {
            if (isFlowAdHidden) {
                this.ibFlowAd.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.flow_snack_ad_show));
                isFlowAdHidden = false;
            }
        }
    }

    /**
     * Splits services by list type: "1" goes to the big row and "2" to the small row, and any
     * other type is dropped. Old scroll listeners are cleared first so repeated loads do not stack
     * indicator listeners. An empty or null list hides both rows.
     */
    private void setServiceListData(List<HomePageService> data) {
        mSrvListBig.clear();
        mSrvListSmall.clear();
        rvServiceListSmall.clearOnScrollListeners();
        rvServiceListBig.clearOnScrollListeners();
        if(data == null || data.size() <=0){
            rvServiceListBig.setVisibility(View.GONE);
            rvServiceListSmall.setVisibility(View.GONE);
        }else{
            rvServiceListBig.setVisibility(View.VISIBLE);
            rvServiceListSmall.setVisibility(View.VISIBLE);
        }
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                HomePageService service = data.get(i);
                String srvListType = service.getServiceListType();
                if ("1".equals(srvListType)) {
                    mSrvListBig.add(service);
                } else if ("2".equals(srvListType)) {
                    mSrvListSmall.add(service);
                }
            }
        }
        disposeRVServiceListBig();
        disposeRVServiceListSmall();
    }

    /**
     * With more than five items a SeekBar acts as a scroll indicator: max = scroll range − visible
     * extent, progress = offset. For example, range 1500 and extent 1000 give max 500, so an
     * offset of 250 shows the thumb halfway.
     */
    private void disposeRVServiceListSmall() {
        mHomepageServiceListAdapterSmall.notifyDataSetChanged();
        if(mSrvListSmall.size()>5){
            seekBarSmall.setVisibility(View.VISIBLE);
            seekBarSmall.setPadding(0, 0, 0, 0);
            seekBarSmall.setThumbOffset(0);
            rvServiceListSmall.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int rvWidth = rvServiceListSmall.computeHorizontalScrollExtent();
                    int mrvWidth = rvServiceListSmall.computeHorizontalScrollRange();
                    int scrollWidth = rvServiceListSmall.computeHorizontalScrollOffset();
                    seekBarSmall.setMax(mrvWidth - rvWidth);


                    // RecyclerView reports onScrolled with dx 0 after a layout, which resets the
                    // indicator to the start.
                    if (dx == 0) {
                        seekBarSmall.setProgress(0);
                    }

                    if (dx > 0) {
                        seekBarSmall.setProgress(scrollWidth);
                    }

                    if (dx < 0) {
                        seekBarSmall.setProgress(scrollWidth);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }else{
            seekBarSmall.setVisibility(View.GONE);
        }
    }

    /**
     * Same indicator logic as the small row, bound to the big row and its own SeekBar.
     */
    private void disposeRVServiceListBig() {
        mHomepageServiceListAdapterBig.notifyDataSetChanged();
        if(mSrvListBig.size()>5){
            seekBarBig.setVisibility(View.VISIBLE);
            seekBarBig.setPadding(0, 0, 0, 0);
            seekBarBig.setThumbOffset(0);
            rvServiceListBig.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int rvWidth = rvServiceListBig.computeHorizontalScrollExtent();
                    int mrvWidth = rvServiceListBig.computeHorizontalScrollRange();
                    int scrollWidth = rvServiceListBig.computeHorizontalScrollOffset();
                    seekBarBig.setMax(mrvWidth - rvWidth);

                    if (dx == 0) {
                        seekBarBig.setProgress(0);
                    }

                    if (dx > 0) {
                        seekBarBig.setProgress(scrollWidth);
                    }

                    if (dx < 0) {
                        seekBarBig.setProgress(scrollWidth);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }else{
            seekBarBig.setVisibility(View.GONE);
        }


    }

    /**
     * Jumps only when the pager already has child views; an empty pager is left as it is.
     */
    public void scrollCarListToFirstPosition() {
        if (vpCarList != null && vpCarList.getChildCount() > 0) {
            vpCarList.setCurrentItem(0);
        }
    }

    /**
     * Skips when a fix is running or the last one is under ten minutes old. A stored one-shot flag
     * locates at once and clears itself; the intro flag being true skips locating. Otherwise
     * location permissions are requested, and locating starts whatever the result.
     */
    private void locateIfNeed() {
        if (isLocating) return;
        if (latestGpsTime > 0 && (System.currentTimeMillis() - latestGpsTime) < MIN_CHECK_UPDATE_PERIOD_LOCATION) {
            return;
        }

        // The host is assumed to be MainActivity; a missing or finishing activity ends the
        // attempt.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null || mainActivity.isFinishing()) return;
        if (SPManager.get("displayLocationToast", false)) {
            SPManager.set("displayLocationToast", false);
            startLocate();
        } else if (SPManager.get("isplayPermissionIntro", true)) {
            return;
        } else {
            mainActivity.checkPermission(new OnPermissionCheckCallback() {
                @Override
                public void onFinish(boolean isAllGranted, String[] permissions, int[] grantResults) {
                    if (grantResults != null && grantResults.length > 0) {
                        for (int i = 0; i < grantResults.length; i++) {
                            // A denial for which no rationale may be shown means the system will
                            // not ask again, so a toast asks the user to enable location in
                            // settings; locating still starts afterwards.
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                                ToastUtil.toastFree("需在手机设置中打开车行易查违章的位置信息权限");
                            }
                        }
                    }
                    startLocate();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Destroys any earlier map view and builds a 1×1 one to obtain an AMap. Both Exception and
     * LinkageError are caught, so a map library that fails to load leaves aMap null and the method
     * returns with isLocating still false.
     */
    public void startLocate() {
        AMap aMap = null;
        if (locateMapView != null) {
            locateMapView.onDestroy();
        }
        MapView tempMapView = new MapView(getActivity());
        locateMapView = tempMapView;
        tempMapView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        try {
            aMap = tempMapView.getMap();
        } catch (Exception | LinkageError e) {
            LogUtils.e(TAG, "地图加载失败", e);
        }
        if (aMap == null) return;

        isLocating = true;
        // The callback clears isLocating and stamps latestGpsTime before any null or finishing
        // check, so even an empty fix holds off the next attempt for ten minutes.
        aMap.setLocationSource(new MyAMapLocationListener(getActivity(), aMap, gpsHandler, new MyAMapLocationListener.LocatedCallBack() {
            @Override
            public void callback(final AMapLocation amapLocation) {
                isLocating = false;
                latestGpsTime = System.currentTimeMillis();

                if (getActivity() == null || getActivity().isFinishing() || amapLocation == null) return;

                final String adCode = amapLocation.getCityCode();
                CityManager.getCity(adCode, new OnDataGotCallback<CityNormal>() {
                    @Override
                    public void onFinish(@Nullable CityNormal city) {
                        // When the city lookup finds nothing, the location's own city name and ad
                        // code are used instead; if either is empty the fix is discarded.
                        String cityName = city == null ? amapLocation.getCity() : city.getCityName();
                        String cityCode = city == null ? amapLocation.getAdCode() : city.getId();
                        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityCode)) return;

                        LocationSPManager.set("gpsCityName", cityName);
                        LocationSPManager.set("gpsCityCode", cityCode);
                        LocationSPManager.set("gpsCityAreaCode", adCode);
                        LocationSPManager.set("gpsLng", amapLocation.getLongitude());
                        LocationSPManager.set("gpsLat", amapLocation.getLatitude());

                        // A different city replaces the stored user city only if the user never
                        // picked one by hand. In every non-empty case a position upload follows.
                        if (!curCity.equals(cityName)) {
                            LogUtils.d("-->", "MyAMapLocationListener isCitySetByUser=" + isCitySetByUser);
                            if (!isCitySetByUser) {
                                LocationSPManager.set("userCityName", cityName);
                                LocationSPManager.set("userCityCode", cityCode);
                                LocationSPManager.set("userCityAreaCode", adCode);
                                onCityChanged(false);
                            }
                            doAfterLocateConfirm(cityName);
                        } else {
                            doAfterLocateConfirm(null);
                        }
                    }

                    private void doAfterLocateConfirm(String newCityName) {
                        new UploadPositionTask().execute(new UploadPosition[0]);
                    }
                });
            }
        }));
        aMap.setMyLocationEnabled(true);
    }

    public boolean isViewCreated() {
        LogUtils.e("isViewCreated--isViewCreated()", isViewCreated + "  " + this);
        return isViewCreated;
    }

    /**
     * isByUser true makes isCitySetByUser sticky. The method rereads the stored city and area
     * code, queues the limit query and the config and snack-ad reloads, and broadcasts
     * App_UserCityChanged with name, code and area code.
     */
    public void onCityChanged(boolean isByUser) {
        if (isByUser) {
            isCitySetByUser = true;
        }
        curCity = LocationSPManager.get("userCityName", LocationSPManager.DEFAULT_CITY_NAME);
        curCityAreaCode = LocationSPManager.get("userCityAreaCode", LocationSPManager.DEFAULT_CITY_AREA_CODE);
        this.tvLeft.setText(curCity);

        executeAsyncTask(TASK_GET_CITY_CAR_LIMIT);
        new LoadAppUiConfigTask(null, "App_Tab1Advertisement").execute();

        new SnackAdManager.LoadSnackAdConfigTask().execute();

        Map<String, Object> data = new HashMap<>(3);
        data.put("cityName", curCity);
        data.put("cityCode", LocationSPManager.get("userCityCode", LocationSPManager.DEFAULT_CITY_CODE));
        data.put("cityAreaCode", curCityAreaCode);
        EventUtil.sendEvent(new MyEvent("App_UserCityChanged").setData(data), false);

        LogUtils.d("-->", "onCityChanged isSetByUser=" + isByUser);
        // Only automatic changes, from startup or GPS, start GetBlocksTask.
        if (!isByUser) {
            new GetBlocksTask().execute("mine");
        }
    }

    /**
     * The static isRunning flag drops a request while another load is in flight. Loads run on the
     * shared pool executor from Constants.
     */
    public void updateBannerAd(boolean isNeedAddDefBanner) {
        if (GetHomePageAdsFromLocalTask.isRunning) {
            return;
        }
        new GetHomePageAdsFromLocalTask(this).setNeedAddDefBanner(isNeedAddDefBanner).executeOnExecutor(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs in the task's onPreExecute, so old pages and their cached colours disappear before the
     * new ads are added.
     */
    private void initOrClearBannerList() {
        bannerModels.clear();
        mBannerCacheColors.clear();
        cBanner.notifyDataSetChanged();
    }

    /**
     * Resets the service block to white and re-arms hadShowed, so the first enabled ad carrying a
     * background image sets it. Only ads with status "1" are added. A DefaultBanner is added only
     * when requested and nothing was enabled.
     */
    private void addCxyTopScrollAds(List<HomePageAd> ads, boolean isNeedAddDefBanner) {
        if (getContext() != null) {
            rlSrvList.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            hadShowed = false;
        }
        for (HomePageAd ad : ads) {
            if ("1".equals(ad.getStatus())) {//启用
                bannerModels.add(ad);
                showServiceBlockBgInNeed(ad);
            }
        }
        if (isNeedAddDefBanner && bannerModels.size() <= 0) {
            bannerModels.add(new DefaultBanner());
        }
    }

    /**
     * Set by the first ad that supplies a background image, so later ads in the same load cannot
     * replace it.
     */
    private boolean hadShowed = false;

    /**
     * 为首页服务区块加背景图片
     */
    private void showServiceBlockBgInNeed(HomePageAd homePageAd) {
        if (!hadShowed) {
            String bgUrl = getBgUrl(homePageAd.getIcon());
            if (!TextUtils.isEmpty(bgUrl) && getContext() != null) {
                hadShowed = true;
                Glide.with(getContext()).load(bgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Drawable drawable = new BitmapDrawable(resource);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rlSrvList.setBackground(drawable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the extendImg query parameter of the icon URL, or "" when that parameter is absent
     * or empty.
     */
    private String getBgUrl(String oldUrl) {
        Uri uri = Uri.parse(oldUrl);
        String bgColor = uri.getQueryParameter("extendImg");
        return TextUtils.isEmpty(bgColor) ? "" : bgColor;
    }

    /**
     * Records the click event first, even when MainActivity is not running. Action "6" hands the
     * URL to JumpManager.toWXApp. Other actions need a URL containing "http": "1" opens the in-app
     * web view and "2" fires a VIEW intent only if an activity can handle it. Any other action
     * does nothing.
     */
    private void handleClickTopScrollAd(HomePageAd homePageAd, int position) {
        onEvent(getString(R.string.dynamics_event_homepage_top_big_picture), position, homePageAd.getUmengEventId());
        if (!MainActivity.isRunning) return;
        String url = homePageAd.getUrl();
        if (getContext() != null && "6".equals(homePageAd.getAction())) {
            JumpManager.toWXApp(getContext(), url);
            return;
        }
        if (TextUtils.isEmpty(url) || !url.contains("http")) {
            return;
        }
        if ("1".equals(homePageAd.getAction())) {
            WebviewManager.enter(getActivity(), url);
        } else if ("2".equals(homePageAd.getAction())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (IntentUtils.isActivityIntentAvailable(getActivity(), intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * An empty list shows the reload tip over the banner area. With one page or none the indicator
     * dots use transparent colours, so no dots appear.
     */
    private void showBannerView() {
        if (bannerModels.size() == 0) {
            showExtraUI4ReloadTab1();
        } else {
            TipManager.hideExtraUI(flBannerRoot);
        }

        int[] ids;
        //如果只有一张图就不显示那个白点
        if (bannerModels.size() <= 1) {
            ids = new int[]{R.color.transparent, R.color.transparent};
        } else {
            ids = new int[]{R.drawable.rb_shape_common_dot_white, R.drawable.rb_shape_common_dot_color_primary};
        }

        cBanner.setPages(bannerHolderCreator, bannerModels)
                .setPageIndicator(ids);
        startTurningBanner();
    }

    /**
     * One page or none stops rotation and looping; more pages loop and turn every
     * LOOP_DISP_PERIOD_BANNER ms.
     */
    private void startTurningBanner() {
        if (bannerModels.size() <= 1) { // 只有一条广告，无需轮番
            cBanner.stopTurning();
            cBanner.setCanLoop(false);
        } else {
            cBanner.startTurning(LOOP_DISP_PERIOD_BANNER);
            cBanner.setCanLoop(true);
        }
    }

    /**
     * 刷新扩展ui
     */
    private void showExtraUI4ReloadTab1() {
        TipManager.showExtraUI(getActivity(), flBannerRoot, R.color.transparent, null, null, null, new com.drarinor.applib.manager.TipManager.CallBack() {
            @Override
            public void callBack() {
                reloadTab1Data();
            }
        });
    }

    /**
     * A device that is not yet activated is activated first; reloadStart runs after the callback
     * whatever its success flag says.
     */
    private void reloadTab1Data() {
        if (!UserManager.isActivated()) {
            new ActivateOrTokenUpdateTask(getActivity()).setActivateOnly(true).setOnResultCallBack(new ActivateOrTokenUpdateTask.OnActivateOrTokenUpdateCallBack() {
                @Override
                public void callBack(boolean isSuccess, String message) {
                    reloadStart();
                }
            }).execute();
        } else {
            reloadStart();
        }
    }

    /**
     * Starts the loaders that report progress. The UI config callback credits BANNER_AND_SRV, the
     * snack-ad callback credits SNACK_AD, and the car and violation events credit CAR_LIST and
     * VIOLATIONS. The app-setting task is skipped while one is already loading.
     */
    private void reloadStart() {
        if (!LoadAppSettingTask.isLoading) {
            new LoadAppSettingTask(null).execute();
        }
        new LoadAppUiConfigTask(new LoadAppUiConfigTask.AsyncCallback() {
            @Override
            public void callback(boolean isSuccess) {
                updateRefreshProgressIfNeed(ProgressStep.BANNER_AND_SRV);
            }
        }, "App_Tab1Advertisement").execute();
        loadSrvCarViolationInfo();
        locateIfNeed();

        new SnackAdManager.LoadSnackAdConfigTask().setCallBack(new AsyncCallBack() {
            @Override
            public void onFinish() {
                updateRefreshProgressIfNeed(ProgressStep.SNACK_AD);
            }
        }).execute();
    }

    public void updateSrvView() {
        executeAsyncTask(TASK_LOAD_LOCAL_SRV_LIST);
    }

    /**
     * Queues the local car read on the pool executor. The flag becomes req[0], which
     * onPostExecuteTask passes to addCarInfoFragment.
     */
    public synchronized void updateCarList(boolean needScrollCarListTo1stPosition) {
        executeAsyncTask(Constants.ASYNCTASK_KEY_THREAD_POOL_EXECUTOR, true, TASK_LOAD_LOCAL_CAR_INFO_LIST, needScrollCarListTo1stPosition);
    }

    /**
     * Ignores unknown car numbers. Otherwise it attaches the chosen model and uploads the car; a
     * successful upload reloads the card list without scrolling.
     */
    public void onCarModelChanged(String carNumber, String carModelId) {
        CarModel carModelByModelId = CarModelSelectManager.getCarModelByModelId(carModelId);
        Car car = CarManager.getCar(carNumber);
        if (car == null) {
            return;
        }
        car.setCarModel(carModelByModelId);
        executeAsyncTask(TASK_UPDATE_CAR_INFO, car);
    }

    /**
     * Looks up today's entry, keyed by the date formatted with DateUtil.FORMAT_SHORT. For example,
     * {"A": {today: "1"}} gives LIMIT for "A", any other value gives NO_LIMIT, and a car missing
     * from the map gives FREE.
     */
    public LimitState getLimitStateByCarNumber(String carNumber) {
        if (limitMap != null && limitMap.size() > 0) {
            Map<String, String> dayLimitMap = limitMap.get(carNumber);
            if (dayLimitMap != null && dayLimitMap.size() > 0) {
                Date dateToday = DateUtil.getDate(new Date(), 0);
                String dateStr  = DateUtil.format(dateToday, DateUtil.FORMAT_SHORT);
                return "1".equals(dayLimitMap.get(dateStr)) ?  LimitState.LIMIT: LimitState.NO_LIMIT;
            } else {
                return LimitState.FREE;
            }
        } else {
            return LimitState.FREE;
        }
    }

    /**
     * Instance accessors for the static flag, so every instance sees the same value.
     */
    public boolean isLoadingViolation() {
        return isLoadingViolation;
    }

    public void setLoadingViolation(boolean isLoadingViolation) {
        Tab1Fragment.isLoadingViolation = isLoadingViolation;
    }

    public void loadSrvCarViolationInfo() {
        startLoadAllCarList();
    }

    /**
     * 获取车辆列表并更新相关信息
     */
    private void startLoadAllCarList() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        //没有打开展示车辆卡片，不起service拉车辆
        if (settingHolder!=null&& !settingHolder.isCarCardEnable){
            updateRefreshProgressIfNeed(ProgressStep.CAR_LIST);
            updateRefreshProgressIfNeed(ProgressStep.VIOLATIONS);
            return;
        }

        Intent intent = new Intent(getActivity(), GetCarContentService.class);
        intent.putExtra("event", "App_OnLocalCarChanged");
        intent.putExtra("command", "getCarList");
        getActivity().startService(intent);
    }

    /**
     * The static flag is set before the activity check, so it changes even when no request is
     * sent. An empty carId asks for every car. The service answers with
     * App_InvestigateViolationListActivityViolation, which EventBusHandler handles.
     */
    private void startLoadAllCarViolationList(String carId, boolean broadcastProgressBar) {
        setLoadingViolation(broadcastProgressBar);
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), GetCarContentService.class);
        intent.putExtra("event", "App_InvestigateViolationListActivityViolation");
        if (!TextUtils.isEmpty(carId)) {
            intent.putExtra("carId", carId);
        }
        intent.putExtra("command", "getCarsViolationOutline");
        getActivity().startService(intent);
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick()) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fl_toolbar_right:
                onEvent(R.string.umeng_event_me_message_center);
                if (UserManager.checkIfLoginAndGoToLoginActivityIfNot(getActivity())) {
                    MessageCenterActivity.enterWithRequestCode(getActivity());
                }
                break;
            case R.id.ll_toolbar_left:
                onEvent(MainApplication.getStringById(R.string.umeng_event_tab_cwz_top_select_city));
                Intent cityIntent = new Intent();
                cityIntent.setClass(getActivity(), CityListActivity.class);
                cityIntent.putExtra("city", tvLeft.getText().toString().trim());
                getActivity().startActivityForResult(cityIntent, 106);
                break;
            case R.id.fab_tab1_up:
                this.svRoot.fullScroll(NestedScrollView.FOCUS_UP);
                break;
            case R.id.ib_tab1_flow_snack_ad:
                if (curFlowAd != null) {
                    onEvent(getString(R.string.dynamics_event_homepage_float_windown), 0, curFlowAd.getEventId());
                    String url = UserManager.isLogined() ? curFlowAd.getAdUrlOnLine() : curFlowAd.getAdUrlOffLine();
                    AppStatistics.onAdClick(v);
                    BaseWebViewManager.enter(getActivity(), url);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void onDestroy() {
        EventUtil.unRegisterEventManger(this);
        this.vgRefresh.setDestroyHandler();
        super.onDestroy();

        if (innerWebAdapter != null) {
            innerWebAdapter.onDestory();
        }
        if (locateMapView != null) {
            locateMapView.onDestroy();
            locateMapView = null;
        }
    }

    @Override
    protected Object doInBackgroundTask(int which, Object[] req) throws NormalException {
        Object result = null;
        switch (which) {
            case TASK_GET_CITY_CAR_LIMIT_LOCAL:
                CarLimitResult localCarLimitResult = CarLimitManager.getLimtByCity((String) req[0]);
                result = CarLimitManager.getDaliyLimts(localCarLimitResult);
                break;
            case TASK_GET_CITY_CAR_LIMIT:
                // Starts as an empty map, so a failed or empty network answer replaces limitMap
                // with nothing and every car reads as FREE.
                result = new HashMap<String, Map<String, String>>();
                Date date = new Date();
                // 根据城市是否需要更新限行信息
                if (CarLimitManager.needQuery(curCity, date, limitMap)) {
                    CarLimitResult carLimitResult = AppNetManager.getCityLimit(curCity);
                    if (carLimitResult != null && carLimitResult.limitContent != null) {
                        try {
                            CarLimitResult carLimitResultDaliyLimit = CarLimitManager.resetCarLimts(carLimitResult, DateUtil.format(date, DateUtil.FORMAT_SHORT));
                            result = CarLimitManager.getDaliyLimts(carLimitResultDaliyLimit);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e);
                        }
                    }
                } else { // 不需要更新限行信息 取本地数据
                    CarLimitResult localResult = CarLimitManager.getLimtByCity(curCity);
                    result = CarLimitManager.getDaliyLimts(localResult);
                }
                break;
            case TASK_LOAD_DISPLAY_ADVERT:
                result = AppNetManager.loadDisplayAdvert("APP_SY_REFRESH_AD");
                break;
            case TASK_LOAD_LOCAL_SRV_LIST:
                result = HomePageServiceManager.getHomePageServices();
                break;
            case TASK_UPDATE_CAR_INFO:
                Car car = (Car) req[0];
                BaseResponse response = CarNetManager.editCarInfo(car);
                // On success the server's carId and correctness flag are stored and the car is
                // saved locally. H5_updateCar is posted, which EventBusHandler turns into a fresh
                // car-list service request.
                if (response != null && ProtocolUtil.HTTP_OK.equals(response.getCode())) {
                    Map<String, Object> ret = response.getData();
                    car.setCarId(StringUtil.nullToEmpty(ret.get("carId")));
                    car.setCarCorrect("1".equals(ret.get("isCorrect")));
                    CarManager.updateCar(car);
                    EventUtil.sendEvent(new MyEvent("H5_updateCar").setData("carId", car.getCarId()), false);
                    result = true;
                } else if (response != null && ProtocolUtil.INVALID_TOKEN.equals(response.getCode())) {
                    final Activity attachActivity = getActivity();
                    if (attachActivity != null && !attachActivity.isFinishing()) {
                        attachActivity.runOnUiThread(new Runnable() { // 主线程操作UI
                            @Override
                            public void run() {
                                UserManager.goToLoginActivityByTokenTimeOut(attachActivity);
                            }
                        });
                    }
                } else {
                    // Any other answer yields false. A non-null response is turned into a
                    // NormalException carrying the server's message and code.
                    result = false;
                    if (response != null) {
                        throw new NormalException(response.getMsg(), response.getCode());
                    }
                }
                break;
            case TASK_LOAD_LOCAL_CAR_INFO_LIST:
                result = CarManager.getCars();
                break;
            case TASK_GET_SNACK_AD_LOCAL:
                // Floating-ad placements come first, so in onPostExecuteTask they win the
                // first-match checks over the tab's own placement.
                List<SnackAd> xfcAds = SnackAdManager.get("activity_app_shouye_xfc_ad");
                List<SnackAd> tab1Ads = SnackAdManager.get("activity_tab1");
                List<SnackAd> localAds = new ArrayList<>();
                localAds.addAll(xfcAds);
                localAds.addAll(tab1Ads);
                result = localAds;
                break;
            default:
                result = super.doInBackgroundTask(which, req);
                break;
        }
        return result;
    }

    @Override
    protected void onPostExecuteTask(int which, Object[] req, Object result) throws NormalException {
        super.onPostExecuteTask(which, req, result);
        switch (which) {
            case TASK_GET_CITY_CAR_LIMIT_LOCAL:
            case TASK_GET_CITY_CAR_LIMIT:
                // Both the local and the network limit tasks overwrite the whole map.
                limitMap = (Map<String, Map<String, String>>) result;
                break;
            case TASK_LOAD_DISPLAY_ADVERT:
                setAdvertLoadData((HomePageLoadAdvert)result);
                break;
            case TASK_LOAD_LOCAL_SRV_LIST:
                setServiceListData((List<HomePageService>) result);
                break;
            case TASK_LOAD_LOCAL_CAR_INFO_LIST:
                // req[0] is the scroll flag passed by updateCarList.
                addCarInfoFragment((List<Car>) result, (Boolean) req[0]);
                break;
            case TASK_UPDATE_CAR_INFO:
                if (Boolean.TRUE.equals(result)) {
                    updateCarList(false);
                }
                break;
            case TASK_GET_SNACK_AD_LOCAL:
                // The list is reused, so showTab1MaskSnackAdIfNeed can later search the same ads.
                if (snackAds == null) {
                    snackAds = new ArrayList<>();
                } else {
                    snackAds.clear();
                }
                snackAds.addAll((List<SnackAd>)result);

                boolean newFlowAdEnable = false;
                boolean oldMaskAdEnable = false;

                Context context = getContext();
                // The first style "2" ad becomes the floating ad and the first style "1" ad is
                // offered as the mask ad; later ads of either style are ignored.
                for (SnackAd ad : snackAds) {
                    if (!newFlowAdEnable && "2".equals(ad.getStyle())) { //悬浮
                        curFlowAd = ad;
                        newFlowAdEnable = true;
                        // Without a context, curFlowAd is still set, but the button's image and
                        // visibility are left unchanged.
                        if (context != null) {
                            Glide.with(context).load(ad.getAdIconUrl()).placeholder(R.drawable.icon_tab1_flow_snack_ad_default).thumbnail(0.1f).into(ibFlowAd);
                            ibFlowAd.setVisibility(View.VISIBLE);

                            AdMonitorManager.AdMonitorAttr attr = new AdMonitorManager.AdMonitorAttr();
                            attr.setPlaceEventId(getString(R.string.dynamics_event_homepage_float_windown))
                                    .setIndexInfo("0")
                                    .setAdTag(ad.getEventId())
                                    .setShowRptUrls(ad.getShowRptUrls())
                                    .setClickRptUrls(ad.getClickRptUrls());
                            AppStatistics.regAdView(ibFlowAd, attr);

                            setFlowAdHideIfNeed(false);
                        }

                    } else if (!oldMaskAdEnable && "1".equals(ad.getStyle())) { //遮罩
                        oldMaskAdEnable = true;
                        showTab1MaskSnackAdIfNeed(ad);
                    }
                }

                // With no floating ad, the reference is dropped and any running slide animation is
                // cleared before the button is hidden.
                if (!newFlowAdEnable) { // 没有悬浮广告
                    curFlowAd = null;
                    ibFlowAd.clearAnimation();
                    ibFlowAd.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Without both an image and a target URL, the page background turns white and no pull-advert
     * listener is installed. Otherwise the refresh layout gets the advert parameters and a
     * listener that moves the image and opens the advert.
     */
    private void setAdvertLoadData(final HomePageLoadAdvert loadAdvert) {
        final String imgUrl = loadAdvert.imgUrl;
        final String forwardUrl = loadAdvert.forwardUrl;
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(forwardUrl)) {
            svRoot.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            return;
        }

        mImgUrl = imgUrl;
        mForwardUrl = forwardUrl;
        vgRefresh.setAdvertParams(250, 0.8f);
        vgRefresh.setmTargetOffsetTopListener(new PullRefreshLoadPromptLayout.TargetOffsetTopListener() {
            @Override
            public void targetOffsetTop(int top, int maxTop, final TextView textView) {
                if (getActivity() == null) return;
                ViewGroup.LayoutParams params;
                //避免不必要的setVisibility操作
                if (top == 0) {
                    if (imgAdvert.getVisibility() == View.VISIBLE) {
                        imgAdvert.setVisibility(View.GONE);
                    }
                } else {
                    if (imgAdvert.getVisibility() == View.GONE) {
                        imgAdvert.setVisibility(View.VISIBLE);
                    }
                }

                //top等于像素单位的，要转dp比较
                int dpi = DisplayUtils.px2dip(getActivity(), top);
                float alpha = (float) dpi / (float) maxTop;
                alpha = alpha > 1 ? 1 : alpha;

                vgTitle.setAlpha(1 - alpha);
                cvavArc.setAlpha(1 - alpha);
                textView.setAlpha(alpha);
                // The image moves only after the pull passes half of maxTop. For example, with
                // maxTop 200 and a pull of 160 dp, it slides down by 160 − 100 = 60 dp from its
                // hidden position and the fade fraction is 0.8.
                int imgMaxTop = maxTop / 2;
                int maxTopThree = maxTop * 3;
                if (dpi > imgMaxTop) {
                    int imgTop = DisplayUtils.dip2px(getActivity(), dpi - imgMaxTop);
                    params = imgAdvert.getLayoutParams();
                    RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) params;
                    laParams.topMargin = - mAdvertMarginHeight + imgTop;
                    laParams.bottomMargin = mAdvertMarginHeight - imgTop;
                    imgAdvert.setLayoutParams(laParams);
                } else {
                    params = imgAdvert.getLayoutParams();
                    RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) params;
                    laParams.topMargin =  - mAdvertMarginHeight;
                    laParams.bottomMargin = mAdvertMarginHeight;
                    imgAdvert.setLayoutParams(laParams);
                }

                //使放手后文字设置维持在终点动画状态
                if (dpi <= maxTop) {
                    textView.setText("下拉刷新");
                } else if (dpi >= (maxTopThree > 190 ? maxTopThree : 190)) {
                    textView.setText("松手得惊喜");
                    if (textView.getVisibility() != View.VISIBLE) {
                        if (!mIsJumpAdvert) {
                            BaseWebViewManager.enter(getActivity(), mForwardUrl);
                            AppStatistics.onAdClick(imgAdvert);
                            onEvent(getActivity().getResources().getString(R.string.dynamics_event_pull_load_ad), 0, loadAdvert.umengId);
                        }
                        mIsJumpAdvert = true;
                    }
                } else {
                    textView.setText("继续下拉有惊喜");
                }
            }
        });

        // 下拉广告图
        Glide.with(getActivity()).load(mImgUrl).into(imgAdvert);
        AdMonitorManager.AdMonitorAttr attr = new AdMonitorManager.AdMonitorAttr();
        attr.setPlaceEventId(getString(R.string.dynamics_event_pull_load_ad))
                .setIndexInfo("0")
                .setAdTag(loadAdvert.umengId)
                .setShowRptUrls(loadAdvert.showRptUrls)
                .setClickRptUrls(loadAdvert.clickRptUrls);
        AppStatistics.regAdView(imgAdvert, attr);
    }

    /**
     * Builds one card per car, plus an add-car card while the count is below CarCountConfig's
     * maximum. For example, with a maximum of 3, two cars give three pages and three cars give
     * three.
     */
    private void addCarInfoFragment(List<Car> cars, boolean needScrollCarListTo1stPosition) {
        synchronized (this) {
            mCarListFragments.clear();
            for (Car car : cars) {
                mCarListFragments.add(CarListItemCarInfoFragment.newInstance(car, settingHolder));
            }

            if (cars.size() < CarCountConfig.getMaxCarCount()) {
                mCarListFragments.add(CarListItemAddCarFragment.newInstance(settingHolder == null ? null : settingHolder.addCarUrl));
            }

            mTab1CarListFragmentPagerAdapter.setFragments(mCarListFragments);

            if (needScrollCarListTo1stPosition && vpCarList != null && vpCarList.getChildCount() > 0) {
                vpCarList.setCurrentItem(0);
            }
        }
    }

    /**
     * Does nothing when the fragment is hidden or a mask ad was already shown. A null ad is
     * replaced by the first style "1" ad in snackAds. The activity's return value records whether
     * it was actually shown.
     */
    private void showTab1MaskSnackAdIfNeed(SnackAd ad) {
        if (isHidden() || isMaskSackAdEverShow) {
            return;
        }

        if (ad == null) {
            if (snackAds != null) {
                for (SnackAd snackAd : snackAds) {
                    if ("1".equals(snackAd.getStyle())) {
                        ad = snackAd;
                        break;
                    }
                }
            }
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && MainActivity.isRunning) {
            isMaskSackAdEverShow = mainActivity.showMaskSnackAd(ad);
        }
    }

    @Override
    protected void onPostExecuteTaskError(int which, Object[] req, Exception e) {
        super.onPostExecuteTaskError(which, req, e);
    }

    /**
     * The badge text is always set empty. count and hasMsgUnRead only decide the hide-on-null
     * setting, which is false when count is above 0 or an unread message exists.
     */
    public void updateMsgCount(int count, boolean hasMsgUnRead) {
        boolean visibility = count > 0 ? true : hasMsgUnRead;
        bvMsg.setHideOnNull(!visibility);
        bvMsg.setBadgeMargin(0, 12, 16, 4);
        bvMsg.setText("");
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive.
     * isNeedScrollCarToFirst carries the scroll request from a car-change event to the later
     * violation event.
     */
    private static class EventBusHandler extends Handler {
        private boolean isNeedScrollCarToFirst = false;
        WeakReference<Tab1Fragment> mFragment;

        public EventBusHandler(Tab1Fragment tab1Fragment) {
            mFragment = new WeakReference<>(tab1Fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Tab1Fragment fragment = mFragment.get();
            // A message without an object becomes an empty event that matches no branch.
            MyEvent event = msg.obj == null ? new MyEvent() : (MyEvent) msg.obj;

            // A failed config load shows the reload tip only when no banner is loaded. A
            // successful load with updates reloads banners, adding the default one if needed, and
            // reloads the service rows.
            if ("App_Tab1Advertisement".equals(event.getEventId())) {
                Map<String, Object> data = event.getData();
                if (data != null && data.size() > 0) {
                    boolean isGetSuccess = "1".equals(data.get("isGetSuccess"));
                    boolean isHasUpdate = "1".equals(data.get("isHasUpdate"));
                    if (!isGetSuccess) {
                        if (fragment.bannerModels == null || fragment.bannerModels.size() == 0) {
                            fragment.showExtraUI4ReloadTab1();
                        }
                    } else if (isHasUpdate) {
                        fragment.updateBannerAd(true);
                        fragment.updateSrvView();
                    }
                }
            } else if ("H5_updateCar".equals(event.getEventId())) {
                fragment.startLoadAllCarList();
            } else if ("App_SuccessToModifyCar".equals(event.getEventId())
                    || "App_OnLocalCarChanged".equals(event.getEventId())) {
                LogUtils.i("--->", "收到车辆更新通知");
                fragment.executeAsyncTask(TASK_GET_CITY_CAR_LIMIT);
                // During a refresh, only violations are re-queried, without the loading flag, and
                // the list reloads when they arrive. Otherwise the list reloads now, scrolling
                // only for App_OnLocalCarChanged, and the flag is cleared before the violation
                // query.
                boolean isLoadingViolation = fragment.vgRefresh.isRefreshing();
                isNeedScrollCarToFirst = !isLoadingViolation && "App_OnLocalCarChanged".equals(event.getEventId());
                if (isLoadingViolation) {
                    fragment.startLoadAllCarViolationList(null, false);
                } else {
                    fragment.updateCarList(isNeedScrollCarToFirst);
                    clearScrollFlag();
                    fragment.startLoadAllCarViolationList(null, true);
                }
                // Credits the car-list share for each car-change event received while refreshing.
                fragment.updateRefreshProgressIfNeed(ProgressStep.CAR_LIST);
            } else if ("App_DeleteCar".equals(event.getEventId())) {
                fragment.updateSrvView();
                LogUtils.i("--->", "收到车辆清除通知");
                fragment.updateCarList(true);
            } else if ("H5_updateViolation".equals(event.getEventId())) {
                Map<String, Object> data = event.getData();
                // Without data the carId is null, and startLoadAllCarViolationList then asks for
                // every car.
                String carId = data != null && data.size() > 0 ? StringUtil.nullToEmpty(data.get("carId")) : null;
                fragment.startLoadAllCarViolationList(carId, true);
            } else if ("App_InvestigateViolationListActivityViolation".equals(event.getEventId())) { // 违章更新后刷新页面
                fragment.setLoadingViolation(false);
                fragment.updateCarList(isNeedScrollCarToFirst);
                clearScrollFlag();
                fragment.updateSrvView();
                fragment.updateRefreshProgressIfNeed(ProgressStep.VIOLATIONS);
            } else if ("App_SnackAdUpdated".equals(event.getEventId())) {
                fragment.executeAsyncTask(TASK_GET_SNACK_AD_LOCAL);
            } else if ("App_LoginStateChanged".equals(event.getEventId())) {
                new LoadAppUiConfigTask(null, "App_Tab1Advertisement").execute();
            }
        }

        private void clearScrollFlag() {
            if (isNeedScrollCarToFirst) {
                isNeedScrollCarToFirst = false;
            }
        }
    }

    /**
     * Delivered on the main thread. The event is queued to EventBusHandler for a later loop turn,
     * while the embedded web adapter receives it at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventReceived(MyEvent event) {
        Message message = eventBusHandler.obtainMessage();
        message.obj = event;
        eventBusHandler.sendMessage(message);

        if (innerWebAdapter != null) {
            innerWebAdapter.eventReceived(event);
        }
    }

    /**
     * Picks and caches the colour for the banner page whose position is in the image tag. A cached
     * position returns early, so the first colour stored wins. A header containing "extendColor"
     * takes its last six characters as a hex colour; for example, a header ending "1A2B3C" yields
     * #1A2B3C.
     */
    private void bannerPaletteColors(Bitmap bitmap, ImageView img, boolean hadTag, String header) {

        // 此图未获取到颜色,使用默认颜色  附加if判断,防止同一张图片获取到多个颜色
        final int position = (Integer) img.getTag();
        if (mBannerCacheColors.containsKey(new Integer(position))) {
            // For a HomePageAd page whose cached colour is the primary one, which is the colour
            // stored after a failed load or an empty palette, the default loading image is shown
            // again.
            if (hadTag && mBannerCacheColors.get(new Integer(position)) == getResources().getColor(R.color.color_primary)) {
                img.setImageResource(R.drawable.img_common_banner_loading_default);
            }
            return;
        }

        //解析接口返回的颜色
        if (!TextUtils.isEmpty(header) && header.contains("extendColor")) {
            if (!mBannerCacheColors.containsKey(new Integer(position))) {
                try {
                    int length = header.length();
                    String substring = header.substring(length - 6, length);
                    mBannerCacheColors.put(new Integer(position), Color.parseColor("#" + substring));
                    if (mBannerPosition == 0 && getActivity() != null) {
                        if (mBannerCacheColors.containsKey(new Integer(mBannerPosition))) {
                            int cachedColor = mBannerCacheColors.get(new Integer(mBannerPosition));
                            vgTitle.setBackgroundColor(cachedColor);
                            cvavArc.setmBgColor(cachedColor);
                            vgRefresh.setRefreshViewBackgroundColor(cachedColor);
                            imgAdvert.setBackgroundColor(cachedColor);
                            int alphaTop = (int) (vTitleDiv.getAlpha() * 255);
                            vgTitle.getBackground().setAlpha(255 - alphaTop);
                        }
                    }
                    // A parsed header colour skips the palette; a parse failure is logged and
                    // falls through to it.
                    return;
                } catch (Exception e) {
                    LogUtils.i(e.getMessage());
                }
            }
        }

        // Chooses the swatch with the largest population among six, checked in order with a strict
        // comparison, so ties keep the earlier swatch. For example, vibrant 120, muted 300 and
        // dark muted 300 give muted.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @SuppressWarnings("ResourceType")
            @Override
            public void onGenerated(@Nullable Palette palette) {
                Palette.Swatch vibrant = palette.getVibrantSwatch();
                Palette.Swatch vibrantDark = palette.getDarkVibrantSwatch();
                Palette.Swatch vibrantLight = palette.getLightVibrantSwatch();
                Palette.Swatch muted = palette.getMutedSwatch();
                Palette.Swatch mutedDark = palette.getDarkMutedSwatch();
                Palette.Swatch mutedLight = palette.getLightMutedSwatch();
                int population = 0;
                int tempPopulation = 0;

                int color = 0;
                if (vibrant != null) {
                    population = vibrant.getPopulation();
                    color = vibrant.getRgb();
                }
                if (vibrantDark != null) {
                    tempPopulation = vibrantDark.getPopulation();
                    if (tempPopulation > population) {
                        population = tempPopulation;
                        color = vibrantDark.getRgb();
                    }
                }
                if (vibrantLight != null) {
                    tempPopulation = vibrantLight.getPopulation();
                    if (tempPopulation > population) {
                        population = tempPopulation;
                        color = vibrantLight.getRgb();
                    }
                }
                if (muted != null) {
                    tempPopulation = muted.getPopulation();
                    if (tempPopulation > population) {
                        population = tempPopulation;
                        color = muted.getRgb();
                    }
                }
                if (mutedDark != null) {
                    tempPopulation = mutedDark.getPopulation();
                    if (tempPopulation > population) {
                        population = tempPopulation;
                        color = mutedDark.getRgb();
                    }
                }
                if (mutedLight != null) {
                    tempPopulation = mutedLight.getPopulation();
                    if (tempPopulation > population) {
                        color = mutedLight.getRgb();
                    }
                }


                //拉取广告色值失败，设置默认默认底部图
                int position = (Integer) img.getTag();
                // Colour 0 means no swatch was found. Pages loaded with hadTag false, the Advert
                // and default banners, always get the primary colour, so only HomePageAd pages
                // keep a palette colour.
                if (color == 0 && hadTag) {
                    img.setImageResource(R.drawable.img_common_banner_loading_default);
                }
                if (color == 0 || !hadTag) {
                    color = getResources().getColor(R.color.color_primary);
                }

                mBannerCacheColors.put(new Integer(position), new Integer(color));

                //切换背景色，因此有可能色值获取有稍微延时
                if (mBannerPosition == 0 && getActivity() != null) {
                    if (mBannerCacheColors.containsKey(new Integer(mBannerPosition))) {
                        int cachedColor = mBannerCacheColors.get(new Integer(mBannerPosition));
                        vgTitle.setBackgroundColor(cachedColor);
                        cvavArc.setmBgColor(cachedColor);
                        vgRefresh.setRefreshViewBackgroundColor(cachedColor);
                        imgAdvert.setBackgroundColor(cachedColor);
                        int alphaTop = (int) (vTitleDiv.getAlpha() * 255);
                        vgTitle.getBackground().setAlpha(255 - alphaTop);
                    }
                }
            }
        });
    }

    /**
     * Carousel page binder. createView builds a rounded image with 15 dp side padding, and
     * updateUI fills it according to the page data type and registers it for ad reporting.
     */
    private class BannerHolderView implements Holder<Object> {
        private View view = null;

        @Override
        public View createView(final Context context, final int position, final Object pageData) {
             //你可以通过layout文件来创建，也可以用代码创建，不一定是Image，任何控件都可以进行翻页
            RoundedImageView imageView = new RoundedImageView(getActivity());
            imageView.setCornerRadius(DisplayUtils.dip2px(getActivity(), 3));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int margin = DisplayUtils.dip2px(getActivity(), 15);
            imageView.setPadding(margin, 0, margin, 0);
            view = imageView;
            return view;
        }

        @Override
        public void updateUI(final Context context, final int position, final Object pageData) {
            if(view == null )return ;

            AdMonitorManager.AdMonitorAttr attr = new AdMonitorManager.AdMonitorAttr();
            if (pageData instanceof HomePageAd) {
                final HomePageAd ad = (HomePageAd) pageData;
                attr.setAdTag(ad.getUmengEventId())
                        .setShowRptUrls(ad.getShowRptUrls())
                        .setClickRptUrls(ad.getClickRptUrls());
                LogUtils.i("--->", "Banner更新：" + position + ", eventTag=" + attr.getAdTag());
                cBanner.setBackgroundColor(getResources().getColor(R.color.transparent));
                final ImageView imageView = (ImageView) view;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppStatistics.onAdClick(view);
                        handleClickTopScrollAd((HomePageAd) pageData, position);
                    }
                });

                final String header = ad.getIcon(); // 头部获取到颜色

                //设置TAG(position)防止因为图片大小或者网络问题顺序乱了造成颜色和图片的对应关系紊乱
                imageView.setTag(position);

                Glide.with(Tab1Fragment.this).load(header).asBitmap().placeholder(R.drawable.img_common_banner_loading_default)
                        .thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int imgViewTag = (int) imageView.getTag();
                        if (getActivity() != null) {
                            // A null bitmap is replaced by the bundled default banner before it is
                            // shown and sampled for colour.
                            if (resource == null) {
                                resource = BitmapFactory.decodeResource(getResources(), R.drawable.bg_iv_home_banner_default);
                            }

                            imageView.setImageBitmap(resource);
                            bannerPaletteColors(resource, imageView, true, header);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        imageView.setImageResource(R.drawable.bg_iv_home_banner_default);
                        int position = (Integer)imageView.getTag();
                        if (mBannerCacheColors.containsKey(new Integer(position))) return;
                        mBannerCacheColors.put(new Integer(position), new Integer(getResources().getColor(R.color.color_primary)));
                    }
                });

            }
            else if (pageData instanceof Advert) {
                final Advert ad = (Advert)pageData;
                // The report tag is the first seven characters of the advert title.
                attr.setAdTag(StringUtil.subStr(ad.getTitle(), 0, 7))
                        .setShowRptUrls(ad.getShowRptUrls())
                        .setClickRptUrls(ad.getClickRptUrls());

                cBanner.setBackgroundColor(getResources().getColor(R.color.transparent));
                final ImageView img = (ImageView) view;
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWebViewManager.enter(context, ad.getLandingUrl(), null, BaseWebViewManager.PageType.COMMON, 131);
                        AppStatistics.onAdClick(v);
                        onEvent(getString(R.string.dynamics_event_homepage_top_big_picture), position, getString(R.string.event_cxyapp_e_inmobiad_mainBannerClick));
                    }
                });

                final String header = ad.getImgUrl(); // 头部获取到颜色

                //设置TAG(position)防止因为图片大小或者网络问题顺序乱了造成颜色和图片的对应关系紊乱
                img.setTag(position);

                Glide.with(Tab1Fragment.this).load(header).asBitmap().placeholder(R.drawable.img_iv_tab1_imgad_defalut)
                        .thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (getActivity() != null) {
                            if (resource == null) {
                                resource = BitmapFactory.decodeResource(getResources(), R.drawable.bg_iv_home_banner_default);
                            }
                            img.setImageBitmap(resource);
                            bannerPaletteColors(resource, img, false, header);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        img.setImageResource(R.drawable.bg_iv_home_banner_default);
                        int position = (Integer)img.getTag();
                        if (mBannerCacheColors.containsKey(new Integer(position))) return;
                        mBannerCacheColors.put(new Integer(position), new Integer(getResources().getColor(R.color.color_primary)));
                    }
                });
            }
            else if(pageData instanceof DefaultBanner) {
                // Default pages are registered with a fixed tag string instead of an ad id.
                attr.setAdTag("默认资源标识符");
                cBanner.setBackgroundColor(getResources().getColor(R.color.transparent));
                final ImageView img = (ImageView)view;

                //设置TAG(position)防止因为图片大小或者网络问题顺序乱了造成颜色和图片的对应关系紊乱
                img.setTag(position);

                Glide.with(Tab1Fragment.this).load(R.drawable.bg_iv_home_banner_default).asBitmap().thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null && getActivity() != null) {
                            img.setImageBitmap(resource);

                            // An empty header goes straight to the palette, and hadTag false then
                            // stores the primary colour for this page.
                            bannerPaletteColors(resource,img,false, "");
                        }
                    }
                });
            }
            // Every page type is registered for show and click reporting under the banner
            // placement, with its position as the index.
            attr.setPlaceEventId(getString(R.string.dynamics_event_homepage_top_big_picture))
                    .setIndexInfo(String.valueOf(position));
            AppStatistics.regAdView(view, attr);
        }
    }

    /**
     * Static with a weak reference. isRunning is set in onPreExecute and cleared in onPostExecute
     * even when the fragment is gone, and updateBannerAd refuses to start while it is set.
     */
    private static class GetHomePageAdsFromLocalTask extends AsyncTask<Void, Void, List<HomePageAd>> {
        WeakReference<Tab1Fragment> mTab1FragmentWeakReference = null;
        private boolean isNeedAddDefBanner = true;
        public static boolean isRunning = false;

        public GetHomePageAdsFromLocalTask(Tab1Fragment tab1Fragment) {
            mTab1FragmentWeakReference = new WeakReference<>(tab1Fragment);
        }

        public GetHomePageAdsFromLocalTask setNeedAddDefBanner(boolean isNeedAddDefBanner) {
            this.isNeedAddDefBanner = isNeedAddDefBanner;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isRunning = true;
            Tab1Fragment fragment = mTab1FragmentWeakReference.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;

            fragment.initOrClearBannerList();
        }

        @Override
        protected List<HomePageAd> doInBackground(Void... voids) {
            // Runs off the UI thread and reads the stored home-page ads.
            List<HomePageAd> ads = HomePageAdManager.getHomePageAds();
            return ads;
        }

        @Override
        protected void onPostExecute(List<HomePageAd> ads) {
            super.onPostExecute(ads);

            Tab1Fragment fragment = mTab1FragmentWeakReference.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                fragment.addCxyTopScrollAds(ads, isNeedAddDefBanner);
                fragment.showBannerView();
            }

            isRunning = false;
        }
    }

    /**
     * Serializable so it can travel in the fragment Bundle. Only isSrvEnable defaults to true.
     * onSettingHolderChanged, startLoadAllCarList and addCarInfoFragment read it, and each car
     * card receives it.
     */
    public static class Tab1AppBaseSettingHolder implements Serializable {
        public boolean isInmobiAdEnable = false;
        public boolean isBaiChuanEnable = false;
        public boolean isCarCardEnable = false;
        public boolean isSrvEnable = true;

        public String addCarUrl;
        public String carModelSelectUrl;
        public String editCarUrl;
        public String carDtlUrl;
        public String violationListUrl;
        public String annualVerificationUrl;
        public String innerWebUrl;
        public String baiChuanTitle;
        public String baiChuanMoreUrl;

        public Tab1AppBaseSettingHolder() {
        }
    }

    /**
     * Marker page type: BannerHolderView recognises it with instanceof and shows the bundled
     * default image.
     */
    private class DefaultBanner implements Serializable {
        public DefaultBanner() {
            //此处用户传递默认的轮播资源
        }
    }
}
