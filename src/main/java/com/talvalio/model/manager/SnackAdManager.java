/*
 * Decides whether a stored ad for a screen position should appear, and shows it as an H5 page
 * inside an overlay on a parent view or inside a dialog. showMaskSnackAdIfNeed fetches a
 * mask-style ad through SnackAdDao and applies its show-type rule: always, a limited count at most
 * once per day, once per period of days, or once per day on listed weekdays. It then picks the
 * logged-in or logged-out URL, shows the page, and saves the updated show time and count back. A
 * static flag marks an overlay as showing; setMaskSnackAdShowing is the only way to change it.
 * reset merges freshly fetched ads with locally kept counters, and LoadSnackAdConfigTask fetches
 * the config in the background, then broadcasts an update event.
 */
package com.talvalio.model.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.interfaces.AsyncCallBack;
import com.drarinor.applib.manager.TipManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.sp.LocationSPManager;
import com.talvalio.database.dao.SnackAdDao;
import com.talvalio.http.network.SnackAdNetManager;
import com.talvalio.model.SnackAd;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseJsInterface;
import com.talvalio.ui.webview.common.CxWebView;
import com.talvalio.ui.webview.common.WebViewLifecycleListener;
import com.talvalio.util.AppStatistics;
import com.talvalio.widget.CornerCxyWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.talvalio.ui.webview.common.JsApiConstants;

/**
 * 获取不同的位置广告
 */

public class SnackAdManager {

    /**
     * Position keys are passed to get and SnackAdDao to select the ads configured for a screen.
     */
    public static final String POSITION_TAB1 = "activity_tab1";
    public static final String POSITION_FLOW_TAB1 = "activity_app_shouye_xfc_ad";

    public static final String POSITION_VIOLATIONS = "activity_violations";
    public static final String POSITION_VIOLATIONS_VIOLATION_NO_AGENT = "activity_violation_no_agent";
    public static final String POSITION_VIOLATIONS_VIOLATION_CAN_AGENT = "activity_violation_can_agent";
    public static final String POSITION_VIOLATIONS_HAS_VIOLATION = "activity_has_violation";
    public static final String POSITION_VIOLATIONS_NO_VIOLATION = "activity_no_violation";


    //广告显示方式

    public static final String STYLE_MASK = "1";
    /**
     * Style values select how the ad is displayed; only STYLE_MASK is used by the lookup here.
     */
    public static final String STYLE_FLOW = "2";

    //广告显示策略

    public static final String TYPE_ALWAYS = "0";
    /** 每天限定 */
    public static final String TYPE_TIMES_NO_PERIOD = "1";
    /**
     * Show once whenever at least getPeriod() whole calendar days have passed since the last
     * display.
     */
    public static final String TYPE_ONCE_IN_PERIOD = "2";
    /**
     * Show at most once per day, and only on weekdays listed in the ad's trigger JSON.
     */
    public static final String TYPE_ONCE_IN_TRIGGER = "3";


    private static final String TAG = "SnackAdManager";

    /**
     * 如果有话，就显示弹框形式的嵌入H5的广告
     * @return  true表示显示了，false表示没有显示
     */
    public static boolean showMaskSnackAdIfNeed(ViewGroup parentView, String position) {
        // Only mask-style ads are looked up for this position.
        String getByStyle = STYLE_MASK;
        SnackAd ad = get(getByStyle, position);
        return showMaskSnackAdIfNeed(parentView, ad);

    }
    /**
     * 如果有话，就显示弹框形式的嵌入H5的广告
     * @param ad 是将要展示的广告数据
     * @return  true表示显示了，false表示没有显示
     */
    public static boolean showMaskSnackAdIfNeed(ViewGroup parentView, final SnackAd ad) {

        // A null ad also covers the case where no ad is configured for the position.
        if (ad == null) {
            LogUtils.d(TAG, "snack ad is null");
            return false;
        }
        // Allows only one overlay at a time, based on the static flag.
        if (isMaskSnackAdShowing()) {
            LogUtils.d(TAG, "snack ad is showing now");
            return false;
        }
        boolean isShow = false;
        boolean needUpdate = false;
        boolean isShown = false;
        // Any show type not listed below falls to default, so the ad is not shown and nothing is
        // saved.
        switch (ad.getShowType()) {

            case TYPE_ALWAYS:

                isShow = true;
                break;
            case TYPE_TIMES_NO_PERIOD:

                // Example: showTimes 3 and a last display more than a day ago gives a show and
                // stores 2; once it reaches 0 this branch never shows again.
                int showTimes = ad.getShowTimes();
                if (showTimes > 0) {
                    String lastDispTime = ad.getLastDispTime();
                    if (TextUtils.isEmpty(lastDispTime) || DateUtil.isTimeOverOneDay(lastDispTime)) {
                        //次数要减1
                        ad.setShowTimes(showTimes - 1);
                        //更新显示时间
                        ad.setLastDispTime(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG));
                        needUpdate = isShow = true;
                    }
                }
                break;
            case TYPE_ONCE_IN_PERIOD:

                // A period of zero or less disables this strategy entirely.
                if (ad.getPeriod() <= 0) {
                    //周期为0的话，不显示
                    break;
                }
                // Example: last shown on day D, today D+3, period 3 gives a distance of 3 ≥ 3, so
                // it shows; an unparseable time gives -1 and also shows.
                String lastDispTime = ad.getLastDispTime();
                //计算上次显示到现在时间差
                int distanceFromLastShow = calculateDistance(lastDispTime);
                //如果超过了周期，就显示
                if (TextUtils.isEmpty(lastDispTime) || distanceFromLastShow < 0 || distanceFromLastShow >= ad.getPeriod()) {
                    //更新显示时间
                    ad.setLastDispTime(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG));
                    needUpdate = isShow = true;
                }
                break;
            case TYPE_ONCE_IN_TRIGGER:
                if(TextUtils.isEmpty(ad.getTrigger())){
                    break;
                }
                // The trigger field is a JSON array of weekday numbers, for example [2,4], parsed
                // with the shared Gson.
                List<Integer> trigger = new ArrayList<>();
                //解析出触发数据
                trigger = getGson().fromJson(ad.getTrigger(), new TypeToken<List<Integer>>() {}.getType());
                // An empty or null list means no weekday qualifies, so nothing is shown.
                if(trigger == null || trigger.size() == 0){
                    break;
                }
                //如果在触发条件之内
                if(isInTrigger(trigger)){
                    // Even on a matching weekday, the ad is limited to once per day by this time
                    // check.
                    String lastDisp = ad.getLastDispTime();
                    //如果是从来也没有显示过，或者本地表示上次显示的时间和本地时间差了一天以上 就显示
                    if(TextUtils.isEmpty(lastDisp) || DateUtil.isTimeOverOneDay(lastDisp)){
                        //更新显示时间
                        ad.setLastDispTime(DateUtil.format(Calendar.getInstance(), DateUtil.FORMAT_LONG));
                        needUpdate = isShow = true;
                    }
                }
                break;

            default:
                break;
        }
        // needUpdate can be true while nothing is displayed, when the chosen URL is empty; the
        // counters are still saved below.
        if(isShow){
            String linkUrl = null;
            //显示广告
            //如果登录了，就要显示登录后的广告
            if(UserManager.isLogined()){
                linkUrl = ad.getAdUrlOnLine();
            }else {
                linkUrl = ad.getAdUrlOffLine();
            }
            //如果有埋点，就统计
            String eventId = ad.getEventId();
            // The statistics event fires whenever the rule allows a show, even if the URL turns
            // out to be empty.
            if(!TextUtils.isEmpty(eventId)){
                AppStatistics.onEvent(eventId);
            }
            //如果有显示url, 就去显示
            if(!TextUtils.isEmpty(linkUrl)){
                showMaskSnackAd(parentView, linkUrl);
                // The overlay flag is set here and never cleared in this class, so later calls
                // return false until a caller resets it.
                setMaskSnackAdShowing(true);
                isShown = true;
            }

        }
        if (needUpdate) {
            // Persists the decremented count or new display time so the rule holds across app
            // restarts.
            SnackAdDao.save(ad);
        }
        // True only when a URL was actually shown, not merely when the rule allowed it.
        return isShown;
    }


    /**
     * Shared by all callers; read by isMaskSnackAdShowing to block a second overlay.
     */
    private static boolean isMaskSnackAdShowing = false;

    /**
     * Inflates the overlay layout, hands it to TipManager.showExtraUI over parentView, and loads
     * linkUrl into the web view. The overlay stays invisible until the first page finishes.
     * Closing happens through the H5 "close" command, the close button, or a load error; each
     * fades the overlay out and hides it through TipManager.
     */
    public static void showMaskSnackAd(@NonNull final ViewGroup parentView, String linkUrl) {
        final Context context = parentView.getContext();
        // Without a context the layout cannot be inflated, so nothing is shown.
        if (context == null) {
            return;
        }
        final ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vg_mask_snack_ad, null);
        final View vClose = vg.findViewById(R.id.ib_close);
        final CornerCxyWebView cxyWebView = (CornerCxyWebView)vg.findViewById(R.id.cwv);
        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;

        // Registers the web view with MainActivity so it follows that activity's lifecycle.
        if (parentView.getContext() instanceof MainActivity) {
            ((MainActivity) parentView.getContext()).addNeedLicenseActivityLifeCWVs(cxyWebView);
        }
        final View extraView = TipManager.showExtraUI(parentView, vg);
        cxyWebView.setPageConfig(pageConfig);
        cxyWebView.setShowProgressBar(false);
        // The "close" command from the page finishes the web view and fades out the overlay; if
        // TipManager returned no overlay view, only the web view is finished.
        BaseJsInterface baseJsInterface = new MaskWebJsInterface(context, cxyWebView, new AsyncCallBack() {
            @Override
            public void onFinish() {
                cxyWebView.finish();
                if (extraView == null) {
                    return;
                }
                //隐藏弹框
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

                extraView.startAnimation(animation);
                TipManager.hideExtraUI(null, extraView);
            }
        });
        cxyWebView.start(linkUrl, false, baseJsInterface);
        // If TipManager returned no overlay, the page still loads but no sizing, visibility or
        // close handling is applied.
        if (extraView == null) {
            return;
        }
        //修改弹框大小，要是整个蒙层的滑动距离是375：354
        //这个值是根据蒙层里面的需要填充的元素中的区域高度得到的高度值
        final int maskContentHeightDp = 325;
        // Full mask height on the same design scale as the 325dp content height.
        final int maskHeightDp = 354;
        //这个值是用来获取蒙层里面的需要填充的元素中的区域的宽度的
        final int designWid = 375;
        // Posted so the sizing runs after the web view is attached, when its layout params can be
        // set. Example at density 2 on a 1080px screen: designWidthPx 750, maskHeightPx 650,
        // content 1080*650/750 = 936, height 936*354/325 = 1019.
        cxyWebView.post(new Runnable() {
            @Override
            public void run() {

                int designWidthPx = DisplayUtils.dip2px(context, (float)designWid);
                int maskHeightPx = DisplayUtils.dip2px(context, (float) maskContentHeightDp);
                int realScreenWid = DisplayUtils.getScreenWidth(context);
                // When the screen width equals the design width, the layout's own size is kept.
                if (realScreenWid != designWidthPx && realScreenWid > 0) {
                    int realMaskContentHeight = realScreenWid * maskHeightPx / designWidthPx;
                    int realMaskHeight = realMaskContentHeight * maskHeightDp / maskContentHeightDp;
                    cxyWebView.getLayoutParams().height = realMaskHeight;
                    cxyWebView.getLayoutParams().width = realMaskContentHeight;
                }
            }
        });
        //加载结束后，再去显示
        extraView.setVisibility(View.INVISIBLE);

        //默认关闭按钮是隐藏的，等1s钟以后，再去显示
        vClose.setVisibility(View.INVISIBLE);
        //蒙层点击事件什么都不做
        extraView.setOnClickListener(null);
        // Listener covering first-page reveal and error handling for the overlay.
        cxyWebView.setLifecycleListener(new WebViewLifecycleListener(){
            @Override
            public boolean onPageFinished(WebView webView, String s) {
                //1s之后再去显示关闭按钮，显示的时候带一个动画

                if (extraView.getVisibility() != View.VISIBLE) {
                    // Only the first finished page reveals the overlay and schedules the close
                    // button; later page loads skip this block.
                    extraView.setVisibility(View.VISIBLE);
                    // The close button appears 1000 ms after the first page finishes.
                    extraView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vClose.setVisibility(View.VISIBLE);
                        }
                    }, 1000);


                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    extraView.startAnimation(animation);
                }


                return super.onPageFinished(webView, s);
            }

            @Override
            public boolean onReceivedError(WebView webView, int i, String s, String s1) {
                // A load error hides the overlay so an empty mask is not left over the screen.
                LogUtils.e(TAG, String.format(Locale.getDefault(), "蒙层广告显示异常, errorCode:%1$s, info:%2$s, failingUrl:%3$s", "" + i, s, s1));
                //隐藏弹框
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

                extraView.startAnimation(animation);
                TipManager.hideExtraUI(null, extraView);
                return super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // An SSL error is logged and hides the overlay the same way; the handler is passed
                // on to the superclass unchanged.
                LogUtils.e(TAG, String.format(Locale.getDefault(), "蒙层广告显示异常, SslError:%1$s", "" + sslError));
                //隐藏弹框
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

                extraView.startAnimation(animation);
                TipManager.hideExtraUI(null, extraView);
                return super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });
        if (vClose != null) {

            // The close button finishes the web view before hiding the overlay, the same steps as
            // the H5 close command.
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cxyWebView.finish();
                    //隐藏弹框
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

                    extraView.startAnimation(animation);
                    TipManager.hideExtraUI(null, extraView);
                }
            });
        }
    }

    /**
     * Dialog-based variant: uses a plain BaseJsInterface, so an H5 "close" command is not handled
     * specially, and it does not touch the overlay flag; the close button, back and outside taps
     * dismiss it.
     */
    public static void showMaskSnackAdDialog(final Activity context, final String linkUrl){
        final AlertDialog dialog = (new AlertDialog.Builder(context)).create();

        final ViewGroup vg = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.vg_mask_snack_ad, null);
        CornerCxyWebView cxyWebView = (CornerCxyWebView)vg.findViewById(R.id.cwv);
        CxWebView.PageConfig pageConfig = new CxWebView.PageConfig();
        pageConfig.toolBarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
        cxyWebView.setPageConfig(pageConfig);
        // Every page command goes to BaseJsInterface, so only the close button or cancelling the
        // dialog closes it.
        BaseJsInterface baseJsInterface = new BaseJsInterface(context, cxyWebView);
        cxyWebView.start(linkUrl, false, baseJsInterface);

        cxyWebView.setLifecycleListener(new WebViewLifecycleListener(){
            @Override
            public boolean onPageFinished(WebView webView, String s) {

                return super.onPageFinished(webView, s);
            }

            @Override
            public boolean onReceivedError(WebView webView, int i, String s, String s1) {
                LogUtils.e(TAG, String.format(Locale.getDefault(), "蒙层广告显示异常, errorCode:%1$s, info:%2$s, failingUrl:%3$s", "" + i, s, s1));
                return super.onReceivedError(webView, i, s, s1);
            }

            @Override
            public boolean onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                LogUtils.e(TAG, String.format(Locale.getDefault(), "蒙层广告显示异常, SslError:%1$s", "" + sslError));
                return super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });
        View vClose = vg.findViewById(R.id.ib_close);
        if (vClose != null) {
            vClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // The content view is set after show(), and the window attributes below are read only
        // after that.
        dialog.setContentView(vg);
        Window mDialogWindow = dialog.getWindow();
        WindowManager.LayoutParams mParams = mDialogWindow.getAttributes();
        int maskMargin32 = DisplayUtils.dip2px(MainApplication.getContext(), 32);
        int maskWidth = DisplayUtils.getScreenWidth(context) - maskMargin32;
        // Width is the screen minus 32dp and height is 7/5 of it; e.g. a 1080px screen at density
        // 3 gives 984 by 1377.
        int maskHeight = maskWidth * 7 / 5;
        mParams.width = maskWidth;
        mParams.height = maskHeight ;
        mDialogWindow.setAttributes(mParams);
        // A transparent window background lets the layout's own shape show instead of the dialog
        // frame.
        mDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static boolean isMaskSnackAdShowing() {
        return isMaskSnackAdShowing;
    }

    public static void setMaskSnackAdShowing(boolean maskSnackAdShowing) {
        isMaskSnackAdShowing = maskSnackAdShowing;
    }

    private static Gson gson;
    private static Gson getGson(){
        // Created lazily on first use and then reused for trigger parsing and page command
        // parameters.
        if(gson == null){
            gson = AppUtils.genGson();
        }
        return gson;
    }
    //计算上次显示的时间和现在是第几天，相差多少天
    private static int calculateDistance(String lastDisp){

        // Returns -1 when the stored time cannot be parsed, which the period rule treats as
        // "show".
        Date lastDispTime = DateUtil.parse(lastDisp, DateUtil.FORMAT_LONG);
        if(lastDispTime == null){
            return -1;
        }
        // Truncates to the date so the difference counts calendar days, not 24-hour spans.
        lastDispTime = DateUtil.parse(DateUtil.format(lastDispTime, DateUtil.FORMAT_SHORT),DateUtil.FORMAT_SHORT);
        if(lastDispTime == null){
            return -1;
        }
        Date nowShort = DateUtil.parse(DateUtil.format(new Date(), DateUtil.FORMAT_SHORT), DateUtil.FORMAT_SHORT);
        // Example: last shown yesterday at 23:00 and now 08:00 gives 1; a stored date later than
        // today gives a negative value.
        return (int)((nowShort.getTime() - lastDispTime.getTime()) / (1000 * 3600 * 24));
    }

    //判断今天是否满足显示条件
    private static boolean isInTrigger(List<Integer> trigger){
        // Values follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; anything
        // outside 1–7 is ignored.
        for(Integer day : trigger){
            if(day < 1 || day > 7){
                continue;
            }
            if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == day){
                return true;
            }
        }
        return false;
    }



    /**
     * 更新广告
     *
     * @return true：成功 false：失败
     */
    public static boolean reset(List<String> position, List<SnackAd> snackAds) {
        //如果传入了位置信息，就只替换这几个位置的
        List<SnackAd> original = new ArrayList<>();
        // A null or empty position list means every stored ad is replaced.
        if(position == null || position.size() == 0){
            original.addAll(getAll());
        }else{
            for(String pos : position){
                original.addAll(get(pos));
            }
        }
        if(snackAds != null && snackAds.size() > 0){
            for(SnackAd ad1 : original){
                for(SnackAd ad2 : snackAds){
                    //如果和原始数据中有相同广告
                    if(StringUtil.nullToEmpty(ad1.getAdId()).equals(ad2.getAdId())){
                        //就把原始数据的显示时间和显示次数赋给新数据
                        ad2.setLastDispTime(ad1.getLastDispTime());
                        // Carrying over the count and time means a re-fetched ad with the same id
                        // does not restart its display limits.
                        ad2.setShowTimes(ad1.getShowTimes());
                    }
                }
            }
        }

        //先把原有数据删除
        SnackAdDao.delete(original);
        // The old rows are deleted even when snackAds is empty, so that case clears the selected
        // positions.
        return SnackAdDao.add(snackAds);
    }

    public static List<SnackAd> getAll(){
        return SnackAdDao.getAll();
    }

    /**
     * Single ad for a style and position, as used by showMaskSnackAdIfNeed.
     */
    public static SnackAd get(String style, String positon){
        return SnackAdDao.get(style, positon);
    }

    /**
     * All ads for one position, used by reset to collect the rows it replaces.
     */
    public static List<SnackAd> get(String positon){
        return SnackAdDao.get(positon);
    }
    /**
     * 处理蒙层广告H5发来的关闭命令，其他命令交给BaseJsInterface处理
     */
    public static class MaskWebJsInterface extends BaseJsInterface {

        /**
         * Kept so replies and the close step can target this web view.
         */
        private CxWebView cxWv;
        private AsyncCallBack onCloseEventCallback;
        /**
         * The callback is required because the "close" command invokes it without a null check.
         */
        public MaskWebJsInterface(Context context,
                                  CxWebView viewInContext,
                                  @NonNull AsyncCallBack onCloseEventCallback) {
            super(context, viewInContext);
            this.cxWv = viewInContext;
            this.onCloseEventCallback = onCloseEventCallback;
        }

        /**
         * Handles "close" here and passes every other command, unchanged, to the superclass.
         */
        @JavascriptInterface
        @Override
        public void callAppFromH5(final String commandName, final String commandParam, final String callback) {
            if (TextUtils.isEmpty(commandName)) {
                // An empty command name is answered with an error response through the callback.
                cxWv.loadUrl(genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, "未知请求", null));
                return;
            }
            Map<String, String> params;
            try {
                // The parameter JSON is parsed to a map; a parse failure becomes null and is
                // answered with a parameter error below.
                params = getGson().fromJson(commandParam, Map.class);
            } catch (RuntimeException e) {
                params = null;
            }
            LogUtils.d(TAG, "got a h5 command: " + commandName + "----" + params);
            if (params == null) {
                cxWv.loadUrl(genH5RespUrl(callback, "", "", JsApiConstants.RESP_STATUS_ERROR, AppUtils.getStringById(R.string.js_param_error), null));
                return;
            }
            String commandId = StringUtil.nullToEmpty(params.get("commandId"));
            params.put("callback", callback);
            switch (commandName) {
                case "close":
                    cxWv.loadUrl(genH5RespUrl(callback, commandId, "close", JsApiConstants.RESP_STATUS_SUCCESS, "", null));
                    // The close callback is posted to the web view's thread, since JavaScript
                    // interface calls arrive on a background thread.
                    cxWv.post(new Runnable() {
                        @Override
                        public void run() {
                            onCloseEventCallback.onFinish();
                        }
                    });

                    break;
                default:
                    super.callAppFromH5(commandName, commandParam, callback);
                    break;
            }
        }
    }


    /**
     * Loads the ad configuration over the network for the given positions, then notifies
     * listeners. Configure it with the chained setters before execute; setForce(true) skips the
     * throttle check in onPreExecute.
     */
    public static class LoadSnackAdConfigTask extends AsyncTask<Void, Void, Object> {
        private static final String TAG = "SnackAdManager$LoadSnackAdConfigTask";
        private List<String> positions;
        private AsyncCallBack callBack;
        /**
         * Kept on this instance, together with the account and city fields, for the 12-hour
         * throttle check in onPreExecute.
         */
        private long lastUpdateTime = -1L;
        private String lastTargetAccount;
        private String lastTargetCityCode;
        private boolean isForce = false;
        public LoadSnackAdConfigTask setPositions(List<String> positions) {
            this.positions = positions;
            return this;
        }
        public LoadSnackAdConfigTask setCallBack(AsyncCallBack callBack) {
            this.callBack = callBack;
            return this;
        }
        public LoadSnackAdConfigTask setForce(boolean forceUpdate){
            isForce = forceUpdate;
            return this;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(isForce){
                return;
            }

            String accountId = UserManager.getUser().getAccountId();
            String cityCode = LocationSPManager.get("userCityCode", LocationSPManager.DEFAULT_CITY_CODE);
            // Skips the fetch when the account and the non-empty city are unchanged and the last
            // update was under 12 hours ago (43,200,000 ms).
            if (lastTargetAccount != null && lastTargetAccount.equals(accountId) &&
                    !TextUtils.isEmpty(lastTargetCityCode)  && lastTargetCityCode.equals(cityCode) &&
                    lastUpdateTime > 0 && System.currentTimeMillis() - lastUpdateTime < 3600 * 12 * 1000) {

                //直接回调，让它可以继续之前的业务逻辑
                this.cancel(true);
                // The callback is run here directly because a cancelled AsyncTask does not call
                // onPostExecute.
                if (callBack != null) {
                    callBack.onFinish();
                }

            }
        }
        @Override
        protected Object doInBackground(Void... voids) {
            Object result;
            try {
                // A NormalException is returned as the result instead of being thrown, so
                // onPostExecute can tell failure from success.
                result = SnackAdNetManager.loadSnackAdConfig(positions);
                lastTargetAccount = UserManager.getUser().getAccountId();
                lastUpdateTime = System.currentTimeMillis();

            } catch (NormalException e) {
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Failures are only logged; success broadcasts App_SnackAdUpdated, and the callback
            // runs in both cases.
            if (result instanceof Exception) {
                LogUtils.e(TAG, (Exception)result);
            }else{
                //通知广告配置已更新
                EventUtil.sendEvent(new MyEvent("App_SnackAdUpdated"), false);
            }

            if (callBack != null) {
                callBack.onFinish();
            }
        }
    }
}
