/*
 * Talks to the app gateway server for app-level data: activation, upgrade checks, home page
 * adverts and service icons, settings-page and navigation-bar configuration, city lists,
 * driving-limit rules and push preferences. Each request puts a command name and a business
 * parameter map into the map from setParams, or hands them to post, and sends it as JSON. Most
 * fetches send an update time kept from the last successful fetch, and the matching parser writes
 * a fresh time back, so the order is: read the stored time, request, parse, then reset the local
 * store. When the server reports no update, several parsers return locally stored data instead of
 * rewriting it. Failures mostly come back as null, an empty or default object, or a
 * NormalException, depending on the method.
 */
package com.talvalio.http.network;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.DateUtil;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.http.Command;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.CarLimitComment;
import com.talvalio.model.CarLimitContent;
import com.talvalio.model.CarLimitResult;
import com.talvalio.model.Condition;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageLoadAdvert;
import com.talvalio.model.HomePageService;
import com.talvalio.model.Province;
import com.talvalio.model.User;
import com.talvalio.model.entity.City;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.model.manager.AppSettingModelManager;
import com.talvalio.model.manager.HomePageAdManager;
import com.talvalio.model.manager.HomePageServiceManager;
import com.talvalio.model.manager.NaviBarItemManager;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.util.MyAppUtils;
import com.talvalio.util.protocol.ProtocolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, and requests are built with setParams, post, gson and getServerUrl, none
 * of which are declared here. The excutePost calls return the response string directly, so each
 * method waits for the server before it returns.
 */
public class AppNetManager extends BaseNetManager {

    public static final String TAG = "AppNetManager";
    /**
     * Public JSON keys and flag values that other classes can read; the private keys below are
     * used only by the parsers in this class.
     */
    public static final String CARLIST = "carList";
    public static final String ID = "id";
    public static final String CITY = "city";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    /**
     * Holds the same text as DEVICE_TYPE_VALUE; getAppStartImage sends this constant and
     * checkUpgrade sends DEVICE_TYPE_VALUE, both under the DEVICE_TYPE key.
     */
    private static final String ANDROID = "Android";
    private static final String URL = "url";
    private static final String DESC = "desc";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String DURATION = "duration";
    private static final String ICON = "icon";
    private static final String NAME = "name";
    private static final String ACTION = "action";
    private static final String CODE = "code";
    private static final String MODIFIED = "modified";
    private static final String UMENG_EVENT_ID = "umengEventId";
    private static final String STATUS = "status";
    private static final String TOP_RIGHT_TYPE = "topRightType";
    public static final String SHOW_TOP_RIGHT_FUNTION = "1";
    private static final String TOP_RIGHT_TEXT = "topRightText";
    private static final String TOP_RIGHT_URL = "topRightUrl";
    private static final String RESOURCE_NAME = "resourceName";
    private static final String RESOURCE_VERSION = "resourceVersion";
    private static final String RESOURCE_URL = "resourceUrl";
    private static final String PLACE_HOLDER = "placeholder";
    private static final String SHOW_TOP_RIGHT = "showTopRight";
    public static final String SHOW_TEXT_FUNTION = "1";
    public static final String SHOW_SHARE_BUTTON_FUNTION = "2";
    private static final String LIMIT_TAIL = "limitTail";
    private static final String LIMIT_CONTENT = "limitContent";
    private static final String SHORTCUT_FLAG = "shortcutFlag";
    private static final String CITY_ID = "CityID";
    private static final String CITY_NAME = "CityName";
    private static final String CAR_CODE_LEN = "CarCodeLen";
    private static final String CAR_ENGINE_LEN = "CarEngineLen";
    private static final String CAR_OWNER_LEN = "CarOwnerLen";
    private static final String PROXY_ENABLE = "ProxyEnable";
    private static final String CAR_NUMBER_PREFIX = "CarNumberPrefix";
    public static String SETTING_LIST = "settingList";

    /**
     * Each value has two roles in parsedAppSettings: it is the key of one group's array in the
     * response data, and it is the model id that AppSettingModelManager files and looks up those
     * rows under.
     */
    public static class AppSettingType {
        public final static String TAB3_ADVERTISEMENT = "30";
        public final static String TAB3_TOP = "31";
        public final static String TAB3_MIDDLE = "32";
        public final static String TAB3_BUTTOM = "33";
    }

    /**
     * Push-preference keys shared by loadPushConfig and savePushConfig, which both encode each
     * boolean as the string "1" or "0".
     */
    private static final String MSG_CONF_SWITCH = "switch";
    private static final String MSG_CONF_DETAIL_SWITCH = "detailSwitch";
    private static final String MSG_CONF_SOUND = "sound";
    private static final String MSG_CONF_SHAKE = "shake";
    /**
     * Keys read by parseConditionBaseResponse: carConditions holds the province list, and each
     * province has a Cities list of city maps.
     */
    private static final String CAR_CONDTIONS = "carConditions";
    private static final String PROVINCE_ID = "ProvinceID";
    private static final String PROVINCE_NAME = "ProvinceName";
    private static final String PROVINCE_PREFIX = "ProvincePrefix";
    private static final String CITIES = "Cities";
    public static String DEVICE_TYPE = "deviceType";
    public static final String UPDATE_TIME = "updateTime";
    public static String TITLE = "title";
    public static String MODEL_VALUE = "modelValue";
    public static String MODEL_NAME = "modelName";
    public static final String SEARCH_TYPE = "searchType";
    public static final String UPDATE_FLAG = "updateFlag";
    /**
     * Only this exact string marks new data in parsedAppSettings; any other value, including an
     * empty one, makes it fall back to local rows.
     */
    public final static String UPDATE_FLAG_TRUE = "1";
    public static final String CITYNAME = "cityName";
    public static String COUPON_REDEEM = "couponRedeem";
    public static String DEVICE_TYPE_VALUE = "Android";
    public static String UMENG_EVENT = "umengEvent";

    /**
     * 获取服务器的城市配置信息
     *
     * @return baseResponse
     */
    private static BaseResponse getCondition() {
        HashMap<String, Object> params = new HashMap<>();

        Map<String, Object> bizParams = new HashMap<>();
        // Sends the time saved under "addCarPrinceUpdateTime", which parseConditionBaseResponse
        // writes after a full successful parse. The default is an empty string when nothing has
        // been saved yet.
        bizParams.put("updateTime", SPManager.get("addCarPrinceUpdateTime", ""));
        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.car.queryCarConditionList");
        map.put("params", bizParams);
        String body = gson.toJson(map);
        String response = ProtocolUtil.excutePost(getServerUrl(), body);
        // The raw response is only wrapped into a BaseResponse here; interpreting the update flag
        // and provinces happens later, in parseConditionBaseResponse.
        return ProtocolUtil.parseBaseResponseJsonByGson(response);
    }

    /**
     * 检测app版本更新信息
     */
    public static Map<String, String> checkUpgrade() {
        Map<String, String> dataMap = new HashMap<>();
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> bizParams = new HashMap<>();
        bizParams.put(DEVICE_TYPE, DEVICE_TYPE_VALUE);
        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.appService.getAppNewVersionInfo");
        map.put("params", bizParams);
        String body = gson.toJson(map);
        String response = ProtocolUtil.excutePost(getServerUrl(), body);

        // The reply is parsed into an untyped map so the code can be read before the data is
        // touched; with a non-OK code the method returns the empty map made above.
        Map<String, Object> dic = (Map) gson.fromJson(response, new HashMap<String, Object>().getClass());
        String code = String.valueOf(dic.get("code"));
        if (ProtocolUtil.HTTP_OK.equals(code)) {

            // The data object is handed back unchanged. The cast does not convert the values, so
            // callers get whatever value types the parser produced.
            dataMap = (Map<String, String>) dic.get("data");
        }

        return dataMap;
    }

    /**
     * 获取我的设置顶部广告
     */
    public static List<AppSettingModel> loadTab3Advertisements() {

        HashMap<String, Object> params = new HashMap<>();

        Map<String, Object> bizParams = new HashMap<>();
        // Requests the settings-page groups. It sends searchType as the string "3", while the home
        // page loaders send the integer 1.
        bizParams.put(SEARCH_TYPE, "3");
        List<AppSettingModel> models = new ArrayList<>();
        // Reads the rows stored under model id "31", the same value as AppSettingType.TAB3_TOP.
        // The updateTime of the first row is sent, which parsedAppSettings stamped on every row it
        // saved; if there are no rows, an empty string is sent.
        models = AppSettingModelManager.getModelByModelId("31");

        bizParams.put(UPDATE_TIME, models != null && models.size() > 0 ? models.get(0).getUpdateTime() : "");
        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.appService.getUIConfigList");
        map.put("params", bizParams);
        String body = gson.toJson(map);

        String response = ProtocolUtil.excutePost(getServerUrl(), body);
        // parsedAppSettings both saves and returns the rows, so a caller gets null only when the
        // response could not be parsed or its code was not OK.
        List<AppSettingModel> list = parsedAppSettings(response);

        return list;
    }


    /**
     * 获取活动信息
     */
    public static BaseResponse getActivities(String accountId) {

        HashMap<String, Object> params = new HashMap<>();


        Map<String, Object> bizParams = new HashMap<>();
        // Unlike most calls here, the account id comes from the caller rather than from
        // UserManager.
        bizParams.put("accountId", accountId);
        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.appService.getActivities");
        map.put("params", bizParams);

        String body = gson.toJson(map);
        String response = ProtocolUtil.excutePost(getServerUrl(), body);

        return ProtocolUtil.parseBaseResponseJsonByGson(response);
    }

    /**
     * 加载首页展示的广告、业务
     *
     * @throws NormalException
     */
    public static boolean loadHomePageData() throws NormalException {
        Map<String, Object> params = new HashMap<>();
        // The parameters go through post, which returns a BaseResponse. updateTime is the later of
        // the newest stored ad time and the newest stored service time.
        params.put("searchType", 1);
        params.put("updateTime", getHomePageDataMaxUpdateTime());

        BaseResponse baseResponse = post(params, "appgw.service.appService.getUIConfigList");
        // Returns whether the server flagged new data. A non-OK code or a parse failure surfaces
        // as NormalException from parsedHomePageData, not as false.
        boolean updateFlag = parsedHomePageData(baseResponse);
        return updateFlag;
    }

    /**
     * 加载业务图标
     *
     * @throws NormalException
     */
    public static boolean loadHomePageServiceList() throws NormalException {
        Map<String, Object> params = new HashMap<>();
        // Sends the same searchType and combined update time as loadHomePageData but a different
        // command, so the two calls share one freshness marker for two separate stores.
        params.put("searchType", 1);
        params.put("updateTime", getHomePageDataMaxUpdateTime());

        BaseResponse baseResponse = post(params, "appgw.service.index.icon.list");
        // True whenever the code is OK and the data parsed, even if both rows were empty; false
        // for a non-OK code or missing data.
        boolean updateFlag = parsedHomePageServiceList(baseResponse);
        return updateFlag;
    }


    /**
     * 加载首页的单个广告对象
     *
     * @param position 位置编码
     */
    public static HomePageLoadAdvert loadDisplayAdvert(String position) throws NormalException {

        Map<String, Object> params = new HashMap<>();
        // A one-element positions array; the reply data is keyed by position, so the same string
        // is passed on to the parser to pick out its entry.
        params.put("positions", new String[]{position});
        BaseResponse baseResponse = post(params, "appgw.service.advert.list");
        List<HomePageLoadAdvert> advertsList = parsedHomePageLoadAdvert(baseResponse, position);

        // The parser returns null on any failure, so both null and an empty list lead to a blank
        // HomePageLoadAdvert. The caller never receives null.
        if (advertsList != null && advertsList.size() > 0) {
            return advertsList.get(0);
        }

        return new HomePageLoadAdvert();
    }

    /**
     * Returns the adverts under data[position].adverts. It returns null for a non-OK code, for
     * missing data, or for any exception, such as a reply with no entry for the position, where
     * map is null and map.get throws inside the try.
     */
    private static List<HomePageLoadAdvert> parsedHomePageLoadAdvert(BaseResponse baseResponse, String position) {

        List<HomePageLoadAdvert> loadAdvertsList = new ArrayList<>();

        if (baseResponse.getCode().equals(ProtocolUtil.HTTP_OK)) {

            Map<String, Object> data = baseResponse.getData();

            if (data == null) {
                return null;
            }

            try {

                Map<String, Object> map = (Map<String, Object>) data.get(position);
                List<Map<String, Object>> adverts = (List<Map<String, Object>>) map.get("adverts");

                // A missing adverts key is not an error: the method returns an empty list, which
                // loadDisplayAdvert turns into a blank advert.
                if (adverts != null) {
                    for (int i = 0; i < adverts.size(); i++) {
                        Map<String, Object> item = adverts.get(i);
                        HomePageLoadAdvert loadAdvert = new HomePageLoadAdvert();
                        // nullToEmpty is used on each text field so that a missing key gives an
                        // empty string rather than null.
                        loadAdvert.updateTime = StringUtil.nullToEmpty(item.get("updateTime"));
                        loadAdvert.sort = StringUtil.nullToEmpty(item.get("sort"));
                        loadAdvert.title = StringUtil.nullToEmpty(item.get("title"));
                        loadAdvert.backImgUrl = StringUtil.nullToEmpty(item.get("backImgUrl"));
                        loadAdvert.imgUrl = StringUtil.nullToEmpty(item.get("imgUrl"));
                        loadAdvert.iconForwardUrl = StringUtil.nullToEmpty(item.get("iconForwardUrl"));
                        loadAdvert.action = StringUtil.nullToEmpty(item.get("action"));
                        loadAdvert.iconUrl = StringUtil.nullToEmpty(item.get("iconUrl"));
                        loadAdvert.forwardUrl = StringUtil.nullToEmpty(item.get("forwardUrl"));
                        loadAdvert.umengId = StringUtil.nullToEmpty(item.get("umengId"));
                        // The report URL lists are cast without conversion, so they stay null when
                        // the server omits them.
                        loadAdvert.showRptUrls = (List<String>) item.get("showRptUrls");
                        loadAdvert.clickRptUrls = (List<String>) item.get("clickRptUrls");

                        loadAdvertsList.add(loadAdvert);
                    }

                }

                return loadAdvertsList;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 获取违章查询城市列表
     */
    public static List<CityNormal> getLocationIncrementCitysrList() {
        Map<String, Object> params = new HashMap<>();
        // Always sends an empty updateTime, unlike the other incremental fetches here, which send
        // a stored time.
        params.put("updateTime", "");
        BaseResponse baseResponse = post(params, "appgw.service.location.increment.citys");
        List<CityNormal> cityList = parseLocationList(baseResponse);


        return cityList;
    }

    /**
     * Turns data.cityList into CityNormal objects and drops cities whose status is 0. Like
     * parsedHomePageLoadAdvert, it returns null rather than an empty list on a non-OK code,
     * missing data or any parse exception.
     */
    private static List<CityNormal> parseLocationList(BaseResponse baseResponse) {
        List<CityNormal> cityList = new ArrayList<CityNormal>();

        if (baseResponse.getCode().equals(ProtocolUtil.HTTP_OK)) {

            Map<String, Object> data = baseResponse.getData();

            if (data == null) {
                return null;
            }

            try {
                data.get("cityList");
                List<Map<String, Object>> citys = (List<Map<String, Object>>) data.get("cityList");

                if (citys != null) {
                    for (int i = 0; i < citys.size(); i++) {
                        Map<String, Object> item = citys.get(i);
                        String EName = StringUtil.nullToEmpty(item.get("EName"));
                        String areaCode = StringUtil.nullToEmpty(item.get("areaCode"));
                        String cityName = StringUtil.nullToEmpty(item.get("cityName"));
                        String id = StringUtil.nullToEmpty(item.get("id"));
                        // Both casts run before the status check. An entry missing isHot or status
                        // throws while unboxing, and the catch then discards the whole list, not
                        // only that entry.
                        boolean isHot = (Boolean) item.get("isHot");
                        // The cast to Double matches how Gson stores JSON numbers in untyped maps;
                        // a status sent as text would throw here.
                        double status = (Double) item.get("status");

                        // Only status 0 is skipped. A status of 2.0, for example, is kept and
                        // stored as the int 2.
                        if (status != 0) {
                            CityNormal city = new CityNormal();
                            city.setId(id);
                            city.setCityName(cityName);
                            city.setStatus((int) status);
                            city.setEName(EName);
                            city.setAreaCode(areaCode);
                            city.setHot(isHot);
                            cityList.add(city);
                        }


                    }

                }

                return cityList;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 激活app
     *
     * @param deviceId 设备id
     */
    public static boolean activate(String openUDID, String deviceId) {

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("channel", MyAppUtils.getChannel());
        params.put("deviceModel", MyAppUtils.getAndroidDeviceName());
        params.put("appName", APP_NAME_VALUE);
        params.put("openudid", openUDID);

        BaseResponse baseResponse = post(params, "appgw.service.app.activate");

        // On success, the account id and token from data are stored locally; the method only
        // reports true or false and does not hand them to the caller.
        if (baseResponse.getCode().equals(ProtocolUtil.HTTP_OK)) {
            Map<String, Object> data = baseResponse.getData();
            String accountId = StringUtil.nullToEmpty(data.get("accountId"));
            String token = StringUtil.nullToEmpty(data.get("token"));

            // 保存激活获得的信息(accountId)
            User user = new User(deviceId);
            user.setAccountId(accountId);
            UserManager.saveUser(user);
            // 保存激活获得的信息(token)
            UserManager.setToken(token, 1);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Used as the updateTime for both home page loaders. It parses the newest stored ad time and
     * the newest stored service time with the same FORMAT_LONG pattern and formats the later one
     * back. When the two are equal, adDate.after is false, so the service time is returned.
     */
    private static String getHomePageDataMaxUpdateTime() {
        String adMaxUpdateTime = HomePageAdManager.getMaxUpdateTime();
        String serviceMaxUpdateTime = HomePageServiceManager.getMaxUpdateTime();

        Date adDate = DateUtil.parse(adMaxUpdateTime, DateUtil.FORMAT_LONG);
        Date serviceDate = DateUtil.parse(serviceMaxUpdateTime, DateUtil.FORMAT_LONG);

        if (adDate.after(serviceDate)) {
            return DateUtil.format(adDate, DateUtil.FORMAT_LONG);
        } else {
            return DateUtil.format(serviceDate, DateUtil.FORMAT_LONG);
        }
    }

    /**
     * 查询城市限行
     *
     * @param cityname 城市名称
     */
    public static CarLimitResult getCityLimit(String cityname) {
        // Returned as is when the code is not OK, so callers get a result whose fields were never
        // set rather than null.
        CarLimitResult carLimitRes = new CarLimitResult();

        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> bzParams = new HashMap<>();

        bzParams.put("cityName", cityname);
        // The account and device ids come from the stored user, so activate must have run before
        // this call.
        bzParams.put("accountId", UserManager.getUser().getAccountId());
        bzParams.put("deviceId", UserManager.getUser().getDeviceId());

        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.car.queryCarLimitInfo");
        map.put("params", bzParams);

        String body = gson.toJson(map);
        String response = ProtocolUtil.excutePost(getServerUrl(), body);

        Map<String, Object> dic = (Map) gson.fromJson(response, new HashMap<String, Object>().getClass());
        String code = String.valueOf(dic.get("code"));

        if (ProtocolUtil.HTTP_OK.equals(code)) {

            List<CarLimitContent> carlist = new ArrayList<>();
            List<CarLimitComment> commentlist = new ArrayList<>();
            List<Map<String, String>> carListMap = new ArrayList<Map<String, String>>();
            // carList entries become CarLimitContent. The "" + prefix turns a missing field into
            // the text "null" rather than an empty string.
            carListMap = (List<Map<String, String>>) ((Map) dic.get("data")).get("carList");
            for (Map<String, String> map1 : carListMap) {
                CarLimitContent car = new CarLimitContent();
                car.carNumber = "" + map1.get("carNumber");
                car.limitTail = "" + map1.get("limitTail");
                carlist.add(car);
            }
            // Clears the list object that sits inside the parsed reply; carListMap is then pointed
            // at the limitContent list.
            carListMap.clear();

            carListMap = (List<Map<String, String>>) ((Map) dic.get("data")).get("limitContent");
            for (Map<String, String> map2 : carListMap) {
                CarLimitComment comment = new CarLimitComment();
                comment.title = "" + map2.get(TITLE);
                comment.content = "" + map2.get("content");
                commentlist.add(comment);
            }
            carListMap.clear();
            // The city name comes from the reply, not from the cityname argument, so the result
            // shows the server's spelling of the city.
            carLimitRes.cityName = "" + ((Map) dic.get("data")).get("city");
            carLimitRes.limitContent = carlist;
            carLimitRes.limitComment = commentlist;
        }
        return carLimitRes;

    }

    /**
     * 解析tab3 配置信息
     */
    private static ArrayList<AppSettingModel> getAppSettingModels(JSONArray jsonArray) {
        // Converts one settings group array into models. A null array gives an empty list, which
        // is how parsedAppSettings handles a group that is missing from the reply.
        ArrayList<AppSettingModel> appSettings = new ArrayList<AppSettingModel>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    AppSettingModel appSettingModel = new AppSettingModel();
                    // org.json getString throws when a key is missing, so every field from here to
                    // placeholder, plus shortcutFlag, is required; only the event id and the four
                    // top-right fields are optional.
                    String id = item.getString("id");
                    String icon = item.getString(ICON);
                    String duration = item.getString(DURATION);
                    String title = item.getString(TITLE);
                    String height = item.getString(HEIGHT);
                    String desc = item.getString(DESC);
                    String status = item.getString(STATUS);
                    String width = item.getString(WIDTH);
                    String action = item.getString(ACTION);
                    String type = item.getString(TYPE);
                    String code = item.getString(CODE);
                    String url = item.getString(URL);
                    // The item's own updateTime goes into the modified field; the model's
                    // updateTime is set later to the reply-level time by parsedAppSettings.
                    String modified = item.getString(UPDATE_TIME);
                    String resourceName = item.getString(RESOURCE_NAME);
                    String resourceVersion = item.getString(RESOURCE_VERSION);
                    String resourceUrl = item.getString(RESOURCE_URL);
                    String placeholder = item.getString(PLACE_HOLDER);
                    String umengEventId = "";
                    if (item.has(UMENG_EVENT_ID))
                        umengEventId = item.getString(UMENG_EVENT_ID);

                    // The optional top-right fields are copied only when present, so a model keeps
                    // its defaults for any that the item leaves out.
                    if (item.has(SHOW_TOP_RIGHT)) appSettingModel.setShowTopRight(item.getString(SHOW_TOP_RIGHT) == null ? "" : item.getString(SHOW_TOP_RIGHT));
                    if (item.has(TOP_RIGHT_TYPE)) appSettingModel.setTopRightType(item.getString(TOP_RIGHT_TYPE) == null ? "" : item.getString(TOP_RIGHT_TYPE));
                    if (item.has(TOP_RIGHT_TEXT)) appSettingModel.setTopRightText(item.getString(TOP_RIGHT_TEXT) == null ? "" : item.getString(TOP_RIGHT_TEXT));
                    if (item.has(TOP_RIGHT_URL)) appSettingModel.setTopRightUrl(item.getString(TOP_RIGHT_URL) == null ? "" : item.getString(TOP_RIGHT_URL));

                    appSettingModel.setResourceName(resourceName);
                    appSettingModel.setResourceVersion(resourceVersion);
                    appSettingModel.setResourceUrl(resourceUrl);
                    appSettingModel.setExtendParameters(placeholder);
                    String isShortCut = item.getString(SHORTCUT_FLAG);
                    // Only the exact string "1" marks a shortcut; "0", "true" or any other value
                    // gives false.
                    appSettingModel.setShortcut(isShortCut != null && "1".equals(isShortCut));
                    appSettingModel.setId(id);
                    appSettingModel.setIcon(icon);
                    appSettingModel.setDuration(duration);
                    appSettingModel.setTitle(title);
                    appSettingModel.setHeight(height);
                    appSettingModel.setDesc(desc);
                    appSettingModel.setStatus(status);
                    appSettingModel.setWidth(width);
                    appSettingModel.setAction(action);
                    appSettingModel.setType(type);
                    appSettingModel.setCode(code);
                    appSettingModel.setUrl(url);
                    appSettingModel.setModified(modified);
                    appSettingModel.setUmengEventId(umengEventId);
                    appSettings.add(appSettingModel);
                }

            } catch (Exception e) {
                LogUtils.e(TAG, "解析getAppSettingModels出错" + e);
            }
        }

        return appSettings;
    }


    /**
     * Returns the locally recorded resource version of the first stored model whose id equals
     * resourceid, or an empty string if none matches. For example, with stored ids [a, b] and
     * resourceid b, it returns b's local version.
     */
    private static String getResourceLocalVersionById(List<AppSettingModel> appSettingModels, String resourceid) {
        String result = new String();

        for (AppSettingModel online : appSettingModels) {
            if (resourceid.equals(online.getId())) {
                result = online.getResourceLocalVersion();
                break;
            }
        }

        return result;

    }


    /**
     * 城市列表配置信息 <p>
     * 若服务器返回异常,则返回null
     */
    @SuppressWarnings("unchecked")
    public static List<Province> parseConditionBaseResponse(BaseResponse baseResponse) {
        List<Province> list = null;
        boolean isSuccess = false;

        try {
            if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {

                Map<String, Object> data0 = baseResponse.getData();
                // A reply with no updateFlag throws here; the catch logs it and the method returns
                // null, the same result as "no update".
                if (data0.get(UPDATE_FLAG).equals("0")) {
                    return null;
                }
                list = new ArrayList<>();
                // body
                Map<String, Object> data = baseResponse.getData();
                List<Map<String, Object>> providelist = (List<Map<String, Object>>) data.get(CAR_CONDTIONS);
                for (Map<String, Object> prv : providelist) {
                    List<City> citylist = new ArrayList<>();
                    Province province = new Province();
                    List<Map<String, Object>> list_city = (List<Map<String, Object>>) prv.get(CITIES);
                    for (Map<String, Object> map : list_city) {
                        City city = new City();
                        city.setCityID("" + map.get(CITY_ID));
                        city.setCityName("" + map.get(CITY_NAME));
                        city.setName("" + map.get(NAME));
                        // Lengths may arrive as numbers in text form such as "17.0". Parsing as
                        // double and casting gives 17, which is stored as "17"; a value that is
                        // not numeric throws and drops the whole result.
                        int s = (int) Double.parseDouble("" + map.get(CAR_CODE_LEN));
                        int l = (int) Double.parseDouble("" + map.get(CAR_ENGINE_LEN));
                        city.setCarCodeLen("" + s);
                        city.setCarEngineLen("" + l);
                        // These three fields are copied as text without parsing, so a missing one
                        // is stored as the string "null".
                        city.setCarOwnerLen("" + map.get(CAR_OWNER_LEN));
                        city.setProxyEnable("" + map.get(PROXY_ENABLE));
                        city.setCarNumberPrefix("" + map.get(CAR_NUMBER_PREFIX));
                        citylist.add(city);
                    }

                    province.setProvinceID("" + prv.get(PROVINCE_ID));
                    province.setProvinceName("" + prv.get(PROVINCE_NAME));
                    province.setProvincePrefix("" + prv.get(PROVINCE_PREFIX));
                    province.setCities(citylist);
                    list.add(province);
                }

                // The update time is saved only after every province and city parsed, so a failure
                // part way through keeps the old time and the next getCondition asks again from
                // that point.
                String updateTime = StringUtil.nullToEmpty(data.get(UPDATE_TIME));

                if (!TextUtils.isEmpty(updateTime)) {
                    SPManager.set("addCarPrinceUpdateTime", updateTime);
                }

                // isSuccess is set only at the end of the OK branch, so an exception after list
                // was created still produces null rather than a partial list.
                isSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }

        if (isSuccess) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * 更新城市列表配置信息
     *
     * @param list       服务器返回的配置数据
     * @param forceReset 未使用
     * @return 是否更新成功
     */
    public static boolean updateConditionIntoDatabase(List<Province> list, boolean forceReset) {
        // forceReset is not read. A null or empty list returns false without touching the
        // database, so "no update" and failure both keep the current data.
        boolean success = false;
        if (list != null && list.size() > 0) {
            success = ProvinceManager.resetCondiction(new Condition(list));
        }
        return success;
    }


    /**
     * 获取并重置服务器 城市列表配置信息
     */
    public static boolean getAndResetNetWorkConditionsIntoDatabase() {
        // Runs fetch, parse and database reset in that order; it returns true only when new
        // provinces were written.
        List<Province> newProvinces = parseConditionBaseResponse(getCondition());
        return updateConditionIntoDatabase(newProvinces, true);
    }


    /**
     * 解析我的设置页面的配置信息
     */
    private static List<AppSettingModel> parsedAppSettings(String responseStr) {

        // Returns the combined settings rows from all four groups, or null when the code is not OK
        // or parsing throws. Rows are saved through resetAppSetting only when the server sets
        // updateFlag to "1".
        List<AppSettingModel> appSettings = null;
        try {

            JSONObject response = new JSONObject(responseStr);

            // response.get throws when code or data is absent, and that is handled by the catch
            // below, which leaves appSettings null.
            if (ProtocolUtil.HTTP_OK.equals(response.get("code")) && ("" + response.get("data") != null)) {

                List<AppSettingModel> updateData = new ArrayList<AppSettingModel>();
                List<AppSettingModel> deleteData = new ArrayList<AppSettingModel>();
                String updateFlag;
                String updateTime;
                JSONObject data = (JSONObject) response.get("data");
                updateFlag = data.get(UPDATE_FLAG) == null ? "" : data.get(UPDATE_FLAG).toString().trim();
                updateTime = data.get(UPDATE_TIME) == null ? "" : data.get(UPDATE_TIME).toString().trim();
                // Without an update flag, the stored rows are returned in the fixed group order
                // advertisement, top, middle, bottom, and nothing is written.
                if (!UPDATE_FLAG_TRUE.equals(updateFlag)) {
                    // 如果没有更新，直接取本地数据
                    List<AppSettingModel> localSettings = new ArrayList<>();
                    localSettings.addAll(AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_ADVERTISEMENT));
                    localSettings.addAll(AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_TOP));
                    localSettings.addAll(AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_MIDDLE));
                    localSettings.addAll(AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_BUTTOM));
                    return localSettings;
                }

                // A group missing from the reply becomes null here and an empty list after
                // getAppSettingModels, so that group simply ends up with no rows after the reset.
                JSONArray setting_tab3_advertisement = (data.has(AppSettingType.TAB3_ADVERTISEMENT)) ? data.getJSONArray(AppSettingType.TAB3_ADVERTISEMENT) : null;
                JSONArray setting_tab3_top = (data.has(AppSettingType.TAB3_TOP)) ? data.getJSONArray(AppSettingType.TAB3_TOP) : null;
                JSONArray setting_tab3_middle = (data.has(AppSettingType.TAB3_MIDDLE)) ? data.getJSONArray(AppSettingType.TAB3_MIDDLE) : null;
                JSONArray setting_tab3_buttom = (data.has(AppSettingType.TAB3_BUTTOM)) ? data.getJSONArray(AppSettingType.TAB3_BUTTOM) : null;

                ArrayList<AppSettingModel> advertisementSettings = getAppSettingModels(setting_tab3_advertisement);
                ArrayList<AppSettingModel> topSettings = getAppSettingModels(setting_tab3_top);
                ArrayList<AppSettingModel> middleSettings = getAppSettingModels(setting_tab3_middle);
                ArrayList<AppSettingModel> buttomSettings = getAppSettingModels(setting_tab3_buttom);

                List<AppSettingModel> localSettingModel = new ArrayList<>();

                List<AppSettingModel> tempLocalSettingModel = new ArrayList<>();

                // 沿用本地已记录的资源版本号
                tempLocalSettingModel = AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_ADVERTISEMENT);
                for (AppSettingModel online : advertisementSettings) {
                    String resourceid = online.getId();
                    if (!"".equals(resourceid)) {
                        online.setResourceLocalVersion(getResourceLocalVersionById(tempLocalSettingModel, resourceid));
                    }
                    online.setModelId(AppSettingType.TAB3_ADVERTISEMENT);
                    localSettingModel.add(online);
                }

                tempLocalSettingModel = AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_TOP);
                if(topSettings.size()>0){
                    for (AppSettingModel online : topSettings) {
                        String resourceid = online.getId();
                        if (!"".equals(resourceid)) {
                            online.setResourceLocalVersion(getResourceLocalVersionById(tempLocalSettingModel, resourceid));
                        }
                        online.setModelId(AppSettingType.TAB3_TOP);
                        localSettingModel.add(online);
                    }
                }



                tempLocalSettingModel = AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_MIDDLE);
                for (AppSettingModel online : middleSettings) {
                    String resourceid = online.getId();
                    if (!"".equals(resourceid)) {
                        online.setResourceLocalVersion(getResourceLocalVersionById(tempLocalSettingModel, resourceid));
                    }
                    online.setModelId(AppSettingType.TAB3_MIDDLE);
                    localSettingModel.add(online);
                }

                tempLocalSettingModel = AppSettingModelManager.getModelByModelId(AppSettingType.TAB3_BUTTOM);
                for (AppSettingModel online : buttomSettings) {
                    // Only the bottom group filters by status: rows whose status is not "1" are
                    // left out and so are removed by the reset. The other three groups keep rows
                    // of every status.
                    if ("1".equals(online.getStatus())) {
                        String resourceid = online.getId();
                        if (!"".equals(resourceid)) {
                            online.setResourceLocalVersion(getResourceLocalVersionById(tempLocalSettingModel, resourceid));
                        }
                        online.setModelId(AppSettingType.TAB3_BUTTOM);
                        localSettingModel.add(online);
                    }
                }


                // Every row gets the reply-level update time; loadTab3Advertisements sends this
                // value back on its next request.
                for (AppSettingModel local : localSettingModel) {
                    local.setUpdateTime(updateTime);
                }

                // Replaces the stored rows with the combined list from all four groups, so the
                // list passed here must contain all of them.
                AppSettingModelManager.resetAppSetting(localSettingModel);

                appSettings = localSettingModel;
            }

        } catch (Exception e) {
            LogUtils.e("", e);
        }

        return appSettings;
    }

    /**
     * Reads rows HOME_ROW_1 and HOME_ROW_2 and tags their services "1" and "2". A missing row key
     * makes item null and the call on it throws, which becomes a NormalException. It does not
     * check updateFlag, so every OK reply replaces the stored services, even with an empty list.
     */
    private static boolean parsedHomePageServiceList(BaseResponse baseResponse) throws NormalException {

        if (baseResponse.getCode().equals(ProtocolUtil.HTTP_OK)) {
            Map<String, Object> data = baseResponse.getData();

            if (data == null) {
                return false;
            }

            try {
                List<HomePageService> HomePageServiceList = new ArrayList<>();

                Map<String, Object> item = (Map<String, Object>) data.get("HOME_ROW_1");
                List<Map<String, Object>> adverts = (List<Map<String, Object>>) item.get("adverts");

                if (adverts != null && adverts.size() > 0) {
                    for (Map<String, Object> advert : adverts) {
                        // Calls the two-argument overload, which always builds a HomePageService,
                        // so the cast below cannot fail.
                        Object modelObj = parsedHomePageServiceList(advert, "1");
                        HomePageServiceList.add((HomePageService) modelObj);
                    }
                }

                item = (Map<String, Object>) data.get("HOME_ROW_2");
                adverts = (List<Map<String, Object>>) item.get("adverts");

                if (adverts != null && adverts.size() > 0) {
                    for (Map<String, Object> advert : adverts) {
                        Object modelObj = parsedHomePageServiceList(advert, "2");
                        HomePageServiceList.add((HomePageService) modelObj);
                    }
                }

                HomePageServiceManager.resetHomePageServices(HomePageServiceList);
            } catch (Exception e) {
                throw new NormalException("解释首页广告、业务数据出错", e);
            }
            return true;
        }

        return false;
    }

    /**
     * A non-OK code throws NormalException with the server's message and code. Any parse error,
     * including missing data, is wrapped in a NormalException with a fixed message. Otherwise it
     * returns the update flag.
     */
    private static boolean parsedHomePageData(BaseResponse baseResponse) throws NormalException {
        if (!baseResponse.getCode().equals(ProtocolUtil.HTTP_OK))
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());

        Map<String, Object> data = baseResponse.getData();
        try {
            // Only the string "1" counts as updated; when false, nothing is written and the stored
            // ads stay as they are.
            boolean updateFlag = "1".equals(StringUtil.nullToEmpty(data.get("updateFlag")));
            if (updateFlag) {
                // Ads sit under data key "10". If that key is missing or empty, an empty list is
                // written, clearing the stored ads.
                List<Map<String, Object>> adverts = (List<Map<String, Object>>) data.get("10");

                List<HomePageAd> ads = new ArrayList<>();
                if (adverts != null && adverts.size() > 0) {
                    List<HomePageAd> localAdList = HomePageAdManager.getHomePageAds();
                    for (Map<String, Object> advert : adverts) {
                        // With "10", parsedHomePageBaseData always returns a HomePageAd, so this
                        // cast holds.
                        Object modelObj = parsedHomePageBaseData(advert, "10");
                        HomePageAd ad = (HomePageAd) modelObj;
                        String adId = ad.getAdId();
                        // Each new ad with a non-empty id copies the local resource version from
                        // the stored ad with the same id. The stored list is read before
                        // resetHomePageAd, so the versions survive the reset.
                        if (!"".equals(adId)) {
                            for (HomePageAd homePageAd : localAdList) {
                                if (adId.equals(homePageAd.getAdId())) {
                                    ad.setResourceLocalVersion(homePageAd.getResourceLocalVersion());
                                    break;
                                }
                            }
                        }

                        ads.add(ad);
                    }
                }

                HomePageAdManager.resetHomePageAd(ads);
            }

            return updateFlag;
        } catch (Exception e) {
            throw new NormalException("解释首页广告、业务数据出错", e);
        }
    }

    /**
     * 解释首页的业务列表的数据（无界面、交互的基础数据）
     *
     * @param item         服务器返回的原始数据
     * @param serviceordch 业务列表类型（"1"：前排；"2"：后排）
     * @return 解析后的数据
     */
    private static Object parsedHomePageServiceList(Map<String, Object> item, String serviceordch) {

        String id = StringUtil.nullToEmpty(item.get("id"));
        String imgUrl = StringUtil.nullToEmpty(item.get("imgUrl"));
        String updateTime = StringUtil.nullToEmpty(item.get("updateTime"));
        String title = StringUtil.nullToEmpty(item.get(TITLE));
        String forwardUrl = StringUtil.nullToEmpty(item.get("forwardUrl"));
        String umengId = StringUtil.nullToEmpty(item.get("umengId"));
        String action = StringUtil.nullToEmpty(item.get("action"));
        String badge = StringUtil.nullToEmpty(item.get("badge"));

        HomePageService HomePageService = new HomePageService(id, imgUrl, "", title, "", "", "1", "", action, "", "", forwardUrl, "", umengId, "", "", "", "", badge, (List<String>) item.get("showRptUrls"), (List<String>) item.get("clickRptUrls"), updateTime);

        HomePageService.setServiceListType(serviceordch);

        return HomePageService;
    }

    /**
     * 解释首页的广告、业务数据（无界面、交互的基础数据）
     *
     * @param item        原始数据
     * @param adordservic 需要解析的数据类型（"10"：广告；"11"：业务）
     * @return 解析后的数据，类型不符时为null
     */
    private static Object parsedHomePageBaseData(Map<String, Object> item, String adordservic) {

        // All fields are read for either type, but the four top-right values are applied only to
        // services. Any type other than "10" or "11" gives null.
        String id = StringUtil.nullToEmpty(item.get("id"));
        String icon = StringUtil.nullToEmpty(item.get("icon"));
        String duration = StringUtil.nullToEmpty(item.get("duration"));
        String title = StringUtil.nullToEmpty(item.get(TITLE));
        String height = StringUtil.nullToEmpty(item.get("height"));
        String desc = StringUtil.nullToEmpty(item.get("desc"));
        String status = StringUtil.nullToEmpty(item.get("status"));
        String width = StringUtil.nullToEmpty(item.get("width"));
        String action = StringUtil.nullToEmpty(item.get("action"));
        String type = StringUtil.nullToEmpty(item.get("type"));
        String code = StringUtil.nullToEmpty(item.get("code"));
        String url = StringUtil.nullToEmpty(item.get("url"));
        String modified = StringUtil.nullToEmpty(item.get("modified"));
        String umengEventId = StringUtil.nullToEmpty(item.get("umengEventId"));
        String updateTime = StringUtil.nullToEmpty(item.get("updateTime"));
        String resourceName = StringUtil.nullToEmpty(item.get("resourceName"));
        String resourceVersion = StringUtil.nullToEmpty(item.get("resourceVersion"));
        String resourceUrl = StringUtil.nullToEmpty(item.get("resourceUrl"));
        String placeholder = StringUtil.nullToEmpty(item.get("placeholder"));
        String showTopRight = StringUtil.nullToEmpty(item.get("showTopRight"));
        String topRightType = StringUtil.nullToEmpty(item.get("topRightType"));
        String topRightText = StringUtil.nullToEmpty(item.get("topRightText"));
        String topRightUrl = StringUtil.nullToEmpty(item.get("topRightUrl"));
        String badgeText = StringUtil.nullToEmpty(item.get("badgeText"));

        if ("10".equals(adordservic)) {

            return new HomePageAd(id, icon, duration, title, height, desc, status, width, action, type, code, url, modified, umengEventId, resourceName, resourceVersion, resourceUrl, placeholder, badgeText, (List<String>) item.get("showRptUrls"), (List<String>) item.get("clickRptUrls"), updateTime);
        } else {
            if ("11".equals(adordservic)) {
                HomePageService HomePageService = new HomePageService(id, icon, duration, title, height, desc, status, width, action, type, code, url, modified, umengEventId, resourceName, resourceVersion, resourceUrl, placeholder, badgeText, (List<String>) item.get("showRptUrls"), (List<String>) item.get("clickRptUrls"), updateTime);

                HomePageService.setShowTopRight(showTopRight);
                HomePageService.setTopRightUrl(topRightUrl);
                HomePageService.setTopRightType(topRightType);
                HomePageService.setTopRightText(topRightText);

                return HomePageService;
            }
        }

        return null;
    }

    /**
     * 获取app的启动图
     */
    public static BaseResponse getAppStartImage() {
        HashMap<String, Object> params = new HashMap<>();

        Map<String, Object> bizParams = new HashMap<>();
        // Sends ANDROID as the device type and returns the wrapped response without reading it;
        // the caller interprets the code and data.
        bizParams.put(DEVICE_TYPE, ANDROID);

        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.appService.getAppStartImage");
        map.put("params", bizParams);

        String reqJson = gson.toJson(map);

        String response = ProtocolUtil.excutePost(getServerUrl(), reqJson);

        BaseResponse baseResponse = ProtocolUtil.parseBaseResponseJsonByGson(response);
        return baseResponse;
    }


    /**
     * 加载推送设置配置
     *
     * @return 设置对象
     */
    public static Map<String, Boolean> loadPushConfig() {

        // Each of the four flags defaults to true when its key is missing, and all four are true
        // when the code is not OK. Only the string "1" reads as true, so "0", or a number such as
        // 1 parsed from JSON, reads as false.
        Map<String, Boolean> rtn = new HashMap<>();

        Map<String, Object> params = new HashMap<>();
        // The device id comes from the stored user, so activation must have saved one before this
        // runs.
        params.put("deviceId", UserManager.getUser().getDeviceId());
        BaseResponse baseResponse = post(params, "appgw.service.user.queryMessagePushConfig");

        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            Map<String, Object> data = baseResponse.getData();

            boolean pushStatus = true;
            if (data.containsKey(MSG_CONF_SWITCH)) {
                pushStatus = "1".equals(data.get(MSG_CONF_SWITCH));
            }
            boolean pushVoice = true;
            if (data.containsKey(MSG_CONF_SOUND)) {
                pushVoice = "1".equals(data.get(MSG_CONF_SOUND));
            }
            boolean pushVibration = true;
            if (data.containsKey(MSG_CONF_SHAKE)) {
                pushVibration = "1".equals(data.get(MSG_CONF_SHAKE));
            }
            boolean pushShowDetail = true;
            if (data.containsKey(MSG_CONF_DETAIL_SWITCH)) {
                pushShowDetail = "1".equals(data.get(MSG_CONF_DETAIL_SWITCH));
            }

            rtn.put("push_status", pushStatus);
            rtn.put("push_show_detail", pushShowDetail);
            rtn.put("push_voice", pushVoice);
            rtn.put("push_vibration", pushVibration);
        } else {
            rtn.put("push_status", true);
            rtn.put("push_show_detail", true);
            rtn.put("push_voice", true);
            rtn.put("push_vibration", true);
        }

        return rtn;
    }

    /**
     * 保存推送设置配置
     *
     * @param status     推送
     * @param showDetail 显示详情
     * @param voice      声音
     * @param vibration  震动
     * @return 是否设置成功
     */
    public static boolean savePushConfig(boolean status, boolean showDetail, boolean voice, boolean vibration)
            throws NormalException {
        // Returns true on an OK code and throws NormalException with the server message otherwise,
        // so it never returns false.
        boolean rtn = false;

        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", UserManager.getUser().getDeviceId());
        // Each boolean is sent as "1" or "0", the same encoding loadPushConfig reads back.
        params.put(MSG_CONF_SWITCH, status ? "1" : "0");
        params.put(MSG_CONF_DETAIL_SWITCH, showDetail ? "1" : "0");
        params.put(MSG_CONF_SOUND, voice ? "1" : "0");
        params.put(MSG_CONF_SHAKE, vibration ? "1" : "0");
        BaseResponse baseResponse = post(params, "appgw.service.user.updateMessagePushConfig");

        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            rtn = true;
        } else {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }

        return rtn;
    }

    /**
     * Returns the raw response string unparsed; the caller must check the code and save any new
     * settings, using the latest update time from AppBaseSettingManager that is sent here.
     */
    public static String getAppSetting() {
        HashMap<String, Object> paramHash = new HashMap<>();
        Map<String, Object> paramJson = new HashMap<>();
        paramJson.put(UPDATE_TIME, AppBaseSettingManager.getLatestUpdateTime());

        Map<String, Object> map = setParams(paramHash);
        map.put("command", "appgw.service.appService.getSettings");
        map.put("params", paramJson);

        String reqJson = gson.toJson(map);

        String respose = ProtocolUtil.excutePost(getServerUrl(), reqJson);
        return respose;

    }

    /**
     * Sends nothing: it builds the uninstall-notice request and returns the enveloped data from
     * ProtocolUtil for the caller to deliver. The deviceIds argument goes out under the singular
     * key deviceId.
     */
    public static String getAppUninstallRspData(String accountId, String deviceIds, String telNo, String channel) {
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> bizParams = new HashMap<>();
        bizParams.put("channel", channel);
        bizParams.put("accountId", accountId);
        bizParams.put("deviceId", deviceIds);
        bizParams.put("phoneNumber", telNo);

        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.appService.uninstallNotice");
        map.put("params", bizParams);
        return ProtocolUtil.getEnvelopedData(gson.toJson(map));
    }

    /**
     * Both values come from the caller and are sent as given; the wrapped response is returned
     * without reading its code.
     */
    public static BaseResponse uploadDataOfLaunchByScheme(String activityCode, String activityToken) {
        HashMap<String, Object> params = new HashMap<>();

        Map<String, Object> bizParams = new HashMap<>();
        bizParams.put("activityCode", activityCode);
        bizParams.put("activityToken", activityToken);
        Map<String, Object> map = setParams(params);
        map.put("command", "appgw.service.activity.launchByScheme");
        map.put("params", bizParams);

        String body = gson.toJson(map);
        String response = ProtocolUtil.excutePost(getServerUrl(), body);

        return ProtocolUtil.parseBaseResponseJsonByGson(response);
    }


    /**
     * 获取导航栏配置，如果为新版则更新本地数据，旧版则从本地获取
     *
     * @throws NormalException
     */
    public static List<NaviBarItem> getNaviBarItems() throws NormalException {
        List<NaviBarItem> items = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("updateTime", NaviBarItemManager.getUpdateTime());
        BaseResponse baseResponse = post(params, Command.APPGW_SERVICE_APPSERVICE_GETAPPTABBARITEM);
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        } else {
            Map<String, Object> data = baseResponse.getData();
            if (data != null && data.size() > 0) {
                String updateFlag = StringUtil.nullToEmpty(data.get("updateFlag"));
                String updateTime = StringUtil.nullToEmpty(data.get("updateTime"));
                if ("1".equals(updateFlag)) {
                    List<Map<String, Object>> tabBarItems = (List<Map<String, Object>>) data.get("tabBarItems");
                    if (tabBarItems != null) {
                        for (Map<String, Object> map : tabBarItems
                                ) {
                            NaviBarItem item = parseNaviBarItem(map, updateTime);
                            // Items failing isItemValid are neither cached nor stored; since reset
                            // receives only the valid list, any others are removed locally.
                            if (NaviBarItemManager.isItemValid(item)) {
                                items.add(item);
                            }
                        }

                        // Icons are saved before the stored items are reset, so the icon files
                        // already exist for the new items. A null tabBarItems skips caching but
                        // still resets to an empty list.
                        updateIconCache(items);
                    }

                    NaviBarItemManager.reset(items);
                } else {
                    items.addAll(NaviBarItemManager.getAll());
                }
            }
        }

        return items;
    }

    /**
     * Saves each valid item's normal and selected tab images to fixed file names chosen by its
     * index, so other code can find them by name. Items with an index outside "1" to "5" are
     * skipped.
     */
    private static void updateIconCache(List<NaviBarItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        File file;

        for (NaviBarItem item : items
                ) {
            String normal = "";
            String selected = "";

            // The index comes from the item's sort value in parseNaviBarItem. Indexes 1 to 4 map
            // to iconTabN files and 5 to the Mine files; for example, index "3" saves iconTab3.png
            // and iconTab3Checked.png.
            switch (item.getIndex()) {
                case "1":
                    normal = "iconTab1.png";
                    selected = "iconTab1Checked.png";
                    break;
                case "2":
                    normal = "iconTab2.png";
                    selected = "iconTab2Checked.png";
                    break;
                case "3":
                    normal = "iconTab3.png";
                    selected = "iconTab3Checked.png";
                    break;
                case "4":
                    normal = "iconTab4.png";
                    selected = "iconTab4Checked.png";
                    break;
                case "5":
                    normal = "iconTabMine.png";
                    selected = "iconTabMineChecked.png";
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(normal) && !TextUtils.isEmpty(selected)) {
                // The normal image is saved outside the try, so an exception here stops the loop
                // and leaves later items without cached icons.
                ImageCacheUtil.savaBitmapWithLru(ImageCacheUtil.getHttpBitmapWithLru(item.getTabBarNormalImg()), normal);
                try {
                    // Glide's get() blocks until the download finishes; a failure is only logged,
                    // so the selected icon is skipped while the normal one is already saved.
                    file = Glide.with(MainApplication.getContext()).load(item.getTabBarSelectedImg()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (file != null) {
                        MyAppUtils.saveFile(ImageCacheUtil.getPath(), selected, file);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }

            }
        }
    }


    /**
     * Returns null for a null or empty map. Missing fields become empty strings, and the sort
     * value becomes the index that updateIconCache switches on.
     */
    public static NaviBarItem parseNaviBarItem(Map<String, Object> map, String updateTime) {
        if (map == null || map.size() == 0) {
            return null;
        }
        String eventId = StringUtil.nullToEmpty(map.get("eventId"));
        String normal = StringUtil.nullToEmpty(map.get("tabBarNormalImg"));
        String selected = StringUtil.nullToEmpty(map.get("tabBarSelectedImg"));
        String tabBarTitle = StringUtil.nullToEmpty(map.get("tabBarTitle"));
        String normalColor = StringUtil.nullToEmpty(map.get("tabBarNormalTitleColor"));
        String selectedColor = StringUtil.nullToEmpty(map.get("tabBarSelectedTitleColor"));
        String sort = StringUtil.nullToEmpty(map.get("sort"));

        NaviBarItem item = new NaviBarItem();
        item.setIndex(sort);
        item.setEventId(eventId);
        item.setTabBarNormalImg(normal);
        item.setTabBarSelectedImg(selected);
        item.setTabBarTitle(tabBarTitle);
        item.setTabBarNormalTitleColor(normalColor);
        item.setTabBarSelectedTitleColor(selectedColor);
        item.setUpdateTime(updateTime);

        return item;
    }

    /**
     * 上报截屏
     *
     * @param curPageEventId 截屏位置对应的本地事件Id
     * @param pageInfo       页面信息
     */
    public static boolean reportScreenShot(String curPageEventId, String className, String pageInfo) {

        // Three entries with an initial capacity of 4; returns true only for an OK code, and false
        // for any other code.
        Map<String, Object> params = new HashMap<>(4);
        params.put("curPageEventId", curPageEventId);
        params.put("className", className);
        params.put("pageInfo", pageInfo);

        BaseResponse baseResponse = post(params, "appgw.service.appService.screen.capture");
        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            return true;
        } else {
            return false;
        }
    }
}
