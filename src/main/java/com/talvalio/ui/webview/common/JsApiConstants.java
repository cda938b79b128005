/*
 * Holds the string and number constants shared between native code and H5 pages shown in a
 * WebView: the name of the injected JS interface, keys read from page URLs, command names that
 * pages send, parameter keys, the status codes returned to pages, the route names that
 * Jump2Activity4Js switches on, and, in the nested JsFunctions class, the names of JS functions or
 * events the native side calls. These values form the contract with page scripts, so changing one
 * breaks every page that still sends or expects the old string.
 */
package com.talvalio.ui.webview.common;

public class JsApiConstants {
    //cxy 原生JS接口名    监测H5 JS是否注入的标识
    public static final String JS_NATIVE_NAME = "myjavascript";


    //cxy 自定义URL-KEY
    public static final String URL_KEY_SHOW_TOOLBAR = "show_toolbar";
    public static final String URL_KEY_CTRL_LOADING = "ctrl_loading";//控制内部WebView的loading是否显示
    /**
     * Like the other URL keys, this names a parameter read from a page URL, not a command sent
     * through the JS interface.
     */
    public static final String URL_KEY_API_VERSION_KEY = "api_version";
    public static final String URL_KEY_ENABLE_SWIPE_REFRESH = "enable_swipe_refresh";

    //cxy js命令
    public static final String COMMAND_CLOSE = "close";
    /**
     * Command names are matched against the text a page sends, so each value must stay unique; two
     * commands with the same string could not be told apart.
     */
    public static final String COMMAND_SHARE = "share";
    public static final String COMMAND_CONFIG = "config";
    public static final String COMMAND_LOGIN = "login";
    public static final String COMMAND_LOGIN_VERIFY_CODE = "loginByVerifyCode";
    public static final String COMMAND_PAY_ORDER = "payOrder";
    public static final String COMMAND_SHOCK = "shock";
    public static final String COMMAND_QR_CODE = "scanTwoDimension";
    public static final String COMMAND_GET_PICTURES = "getPictures";
    public static final String COMMAND_GET_PICTURE = "picture";
    public static final String COMMAND_GET_CARS = "getCars";
    public static final String COMMAND_GET_CAR = "getCar";
    public static final String COMMAND_JUMP_TO_APP = "jump";
    public static final String COMMAND_OPEN_NEW_BROWSER_WITH_URL = "openNewBrowserWithURL";//打开下一个H5
    public static final String COMMAND_GET_SYMBOL = "getSymbol";
    public static final String COMMAND_LAUNCH_MINI_PROGRAM_REQ = "launchMiniProgramReq";//启动微信小程序，请求原生处理
    public static final String COMMAND_CONTROL_TITLE_LAYOUT = "controlTitleLayout";
    public static final String COMMAND_CUSTOMIZE_BACK_TEXT = "customizeBackText";
    public static final String COMMAND_CUSTOMIZE_TITLE_TEXT = "customizeTitleText";
    public static final String COMMAND_CUSTOMIZE_MENU = "customizeTopRightButton";
    public static final String COMMAND_CONTROL_LOADING = "controlLoading";
    public static final String COMMAND_H5_STORAGE = "handleStorage";
    public static final String COMMAND_OPEN_WITH_EXTERNAL_BROWSER = "openToExternalBrowser";
    public static final String COMMAND_SHOW_GET_RED_ENVELOPE = "showGetRedEnvelope";//显示领取红包的按钮
    public static final String COMMAND_GET_RED_PACK_PARAMS = "getRedPackParams";//获取直接领取红包的参数
    public static final String COMMAND_SET_HOME_INNER_WEB_PAGE_RATE = "setPageRate";//设置H5主页WebView占比
    public static final String COMMAND_REFRESH_VIOLATION_LIST_PAGE_TAB ="refreshViolationListPageTab";//刷新H5违章数据列表
    public static final String COMMAND_START_APP_CUSTOMER_SERVICE = "startAppCustomerService";//启动人工客服聊天
    public static final String COMMAND_SHOW_SHARE_VIOLATION_FOR_IM = "showShareViolationForIM";//分享违章至人工客服聊天窗口
    public static final String COMMAND_GET_IM_EXTEND_PARAMS = "getIMExtendParams";//获取人工客服聊天所需的扩展参数
    public static final String COMMAND_SEND_BROADCAST = "sendBroadcast";
    public static final String COMMAND_OPEN_GOODS_DTL = "openGoodsDtl";//打开商品详情页面
    public static final String COMMAND_OPEN_IM = "openIM";
    public static final String COMMAND_SHOW_RED_ENVELOPE_FOR_IM = "showRedEnvelopeForIM";//发送红包到人工客服聊天窗口


    //cxy js命令的相应参数key
    public static final String PARAM_KEY_TOKENX = "tokenX";
    /**
     * tokenX and token, and accountIdX and accountId, are distinct strings, so both spellings must
     * be kept for as long as pages use both.
     */
    public static final String PARAM_KEY_TOKEN = "token";
    public static final String PARAM_KEY_ACCOUNT_IDX = "accountIdX";
    public static final String PARAM_KEY_ACCOUNT_ID = "accountId";
    public static final String PARAM_KEY_PRODUCT_ID = "productId";
    public static final String PARAM_KEY_USER_PHONE = "phone";
    public static final String PARAM_KEY_USER_LEVEL = "userLevel";
    public static final String PARAM_KEY_NICK_NAME = "nickName";
    public static final String PARAM_KEY_HEAD_IMAGE = "headImage";
    public static final String PARAM_KEY_CHANNEL = "channel";
    public static final String PARAM_KEY_DEVICE_ID = "deviceId";
    public static final String PARAM_KEY_DEVICE_TYPE = "deviceType";
    public static final String PARAM_KEY_SESSION_ID = "sessionId";
    public static final String PARAM_KEY_STATUS_BAR_HEIGHT = "statusBarHeight";
    public static final String PARAM_KEY_VERSION = "version";
    public static final String PARAM_KEY_LNG = "lng";
    public static final String PARAM_KEY_LAT = "lat";
    public static final String PARAM_KEY_CITY = "city";
    public static final String PARAM_KEY_CITY_CODE = "cityCode";
    public static final String PARAM_KEY_CITY_AREA_CODE = "cityAreaCode";
    public static final String PARAM_KEY_BUSINESS_ID_FOR_IM = "businessIdForIM";
    public static final String PARAM_KEY_USER_ID_FOR_IM = "userIdForIM";
    /**
     * The image results use three separate keys, one each for URIs, file paths and files.
     */
    public static final String PARAM_KEY_IMG_URIS = "uris";
    public static final String PARAM_KEY_IMG_PATHS = "paths";
    public static final String PARAM_KEY_IMG_FILES = "files";

    //cxy 返回给js的通用 返回状态码
    public static final int RESP_STATUS_HANDLING = -1;
    /**
     * -1 is only a starting value: Jump2Activity4Js.jump begins with it and overwrites it with 0
     * or 1 before it reports, so its callback only ever receives success (0) or error (1).
     */
    public static final int RESP_STATUS_SUCCESS = 0;
    public static final int RESP_STATUS_ERROR = 1;

    //cxy 自定义跳转列表(js跳转路由)
    public static final String JUMP_TARGET_VIOLATION_LIST = "violationList";
    /**
     * Jump2Activity4Js.jump handles carCreate, orders, couponList, violationList, violationListAll
     * and drivingLicenseList in its compatibility switch, and goHome, lbsMap, setup, msgConf,
     * carLimit, msgCenter and msgDtl in its native switch.
     */
    public static final String JUMP_TARGET_MSG_CENTER = "msgCenter";
    public static final String JUMP_TARGET_GO_HOME = "goHome";
    public static final String JUMP_TARGET_LAISSEZ_PASSER_RENEW = "laissezPasserRenew";
    public static final String JUMP_TARGET_MSG_DTL = "msgDtl";
    public static final String JUMP_TARGET_ORDERS = "orders";
    public static final String JUMP_TARGET_LBS_MAP = "lbsMap";
    public static final String JUMP_TARGET_SETUP = "setup";
    public static final String JUMP_TARGET_CAR_LIMIT = "carLimit";
    public static final String JUMP_TARGET_MSG_CONF = "msgConf";
    /**
     * userPoint and pointRecord have no case in Jump2Activity4Js.jump, so a jump to either reaches
     * the default branch and reports an unrecognized-route error.
     */
    public static final String JUMP_TARGET_USER_POINT = "userPoint";
    public static final String JUMP_TARGET_CAR_CREATE = "carCreate";
    public static final String JUMP_TARGET_VIOLATION_LIST_ALL = "violationListAll";
    public static final String JUMP_TARGET_DRIVING_LICENSE_LIST = "drivingLicenseList";
    public static final String JUMP_TARGET_POINT_RECORD ="pointRecord";

    /**
     * couponList is one of the compatibility targets, routed through JumpManager.toCouponList.
     */
    public static final String JUMP_TARGET_COUPON_LIST = "couponList";


    /**
     * JS要执行的回调方法或事件名称
     */
    public static class JsFunctions {
        /**
         * These names are used in the other direction, from native code to the page, unlike the
         * COMMAND values, which the page sends to native code.
         */
        public static final String CXY_CLICK_BACK = "cxyClickBack";
        public static final String CXY_CLICK_TITLE_TEXT = "cxyClickTitleText";
        public static final String CXY_NETWORK_CHANGE = "cxyNetworkChange";
        public static final String CXY_PAGE_PAUSE = "cxyPagePause";
        public static final String CXY_PAGE_RESUME = "cxyPageResume";
        /**
         * This value ends with an underscore, so it is a prefix and not a complete function name
         * like the others.
         */
        public static final String CXY_REG_BROADCAST_PREFIX = "cxyBroadcast_";
    }


}
