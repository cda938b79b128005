/*
 * Talks to the app gateway about places on the map: violation hot points near a location, a
 * hotspot list reply, the nearest merchant, and a hot point's latest comment. Each request fills a
 * plain parameter map and sends it through the inherited post together with a gateway command
 * name. A reply whose code is not ProtocolUtil.HTTP_OK becomes a NormalException carrying the
 * server message and code. The data map of a good reply is copied field by field into model
 * objects, and StringUtil.nullToEmpty turns absent values into "". formatPonits instead parses a
 * BaseResponse the caller already holds and throws nothing.
 */
package com.talvalio.http.network;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.GetHotPointResult;
import com.talvalio.model.entity.Merchant;
import com.talvalio.model.entity.ViolationHotPointComment;
import com.talvalio.util.CommonUtils;
import com.talvalio.widget.amap.LbsManager;
import com.talvalio.widget.amap.MyMarker;
import com.talvalio.widget.amap.ViolationPoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

public class LbsNetManager extends BaseNetManager {

//    ---------热点--------------

    public final static String ID = "id";
    /**
     * X is the longitude and Y the latitude of each entry in the points list that getHotPoints
     * reads. The other keys here name the remaining fields of that entry.
     */
    public final static String X = "X";
    public final static String Y = "Y";
    public final static String LOCATION_NAME = "LocationName";
    public final static String LOCATION = "Location";
    public final static String ILLEGAL_COUNT = "IllegalCount";
    public final static String BATCH = "Batch";
    public final static String TYPE_INFO = "TypeInfo";
    public final static String ILLEGAL_COUNT_DETAIL = "IllegalCountDetail";
    public final static String POI_ITEM = "poiItem";


//----------新热点-----------

    public static final String LONGITUDE = "longitude";
    /**
     * Request keys for getHotPoints. POINTS names the list in its reply.
     */
    public static final String LATITUDE = "latitude";
    public static final String RADIUS = "radius";
    public static final String TOP = "top";
    public static final String POINTS = "points";
    public static final String TYPE = "type";

    //--------------
    private static final String HOTS_POT_LIST = "hotspotList";
    /**
     * Keys for the hotspot entries parsed by formatPonits. LATITUDE_2 holds the same text as
     * LATITUDE and is also the latitude request key in getNearbyMerchant.
     */
    private static final String COUNT = "count";
    private static final String LATITUDE_2 = "latitude";
    private static final String LOCATION_2 = "location";
    private static final String LOCATION_NAME_2 = "locationName";
    private static final String REASON = "reason";

    private final static String TAG = LbsNetManager.class.getSimpleName();


//--------------同步方法--------------

    /**
     * 获取附近的热点
     *
     * @param radius      半径
     * @param top         筛选数量
     * @return 热点结果
     */
    public static List<ViolationPoiItem> getHotPoints(LatLonPoint latLonPoint, int radius, int top, int locationShow) throws NormalException {
        // Returns an empty list without any request when latLonPoint is null, and also when the
        // reply carries no data. A reply whose points list is missing or empty throws
        // NormalException instead. locationShow is turned into the server's type value by
        // MyMarker.convertToSrvType before sending.
        List<ViolationPoiItem> pois = new ArrayList<>();
        if (latLonPoint == null) {
            return pois;
        }
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put(LONGITUDE, latLonPoint.getLongitude());
        mapParams.put(LATITUDE, latLonPoint.getLatitude());
        mapParams.put(RADIUS, radius);
        mapParams.put(TOP, top);
        mapParams.put(TYPE, MyMarker.convertToSrvType(locationShow));
        BaseResponse baseResponse = post(mapParams, "appgw.service.appService.getViolationPoints");
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(),baseResponse.getCode());
        }
        Map<String, Object> responseParams = baseResponse.getData();
        if (responseParams != null && responseParams.size() > 0) {
            List<Map> objPointList = (List<Map>) responseParams.get(POINTS);
            if (objPointList != null && objPointList.size() > 0) {
                for (Map point : objPointList) {
                    String pointId = StringUtil.nullToEmpty(point.get(ID));
                    // Coordinates are read as text and cast to double, with 0d given as the
                    // default.
                    double pointLat = CastUtil.cast(StringUtil.nullToEmpty(point.get(Y)), 0d);
                    double pointLng = CastUtil.cast(StringUtil.nullToEmpty(point.get(X)), 0d);
                    // Straight-line distance from the query point, in metres, from AMapUtils. The
                    // int cast below drops the fraction, so 152.9 becomes 152.
                    float distance = AMapUtils.calculateLineDistance(LbsManager.getLatLngByLatLonPoint(latLonPoint), new LatLng(pointLat, pointLng));
                    String title = StringUtil.nullToEmpty(point.get(LOCATION_NAME));
                    String snippet = StringUtil.nullToEmpty(point.get(LOCATION));
                    // The item keeps the entry's own coordinates, with LocationName as its title
                    // and Location as its snippet.
                    ViolationPoiItem poiItem = new ViolationPoiItem(pointId, new LatLonPoint(pointLat, pointLng), title, snippet);
                    poiItem.setDistance((int) distance);
                    Map typeInto = null;
                    String batch = StringUtil.nullToEmpty(point.get(BATCH));
                    // TYPE_INFO is optional, so convertToIntType receives null when it is absent.
                    // countDetails is handed to it empty and then attached to the item below.
                    if (point.containsKey(TYPE_INFO))
                        typeInto = (Map) point.get(TYPE_INFO);
                    ArrayList<ViolationPoiItem.CountDetail> countDetails = new ArrayList<ViolationPoiItem.CountDetail>();
                    int type = MyMarker.convertToIntType(typeInto, countDetails);
                    int totalCount = 0;
                    // totalCount stays 0 when the entry has no IllegalCount key.
                    if (point.containsKey(ILLEGAL_COUNT))
                        totalCount = Integer.parseInt(StringUtil.nullToEmpty(point.get(ILLEGAL_COUNT)));
                    poiItem.setBatch(batch);
                    poiItem.setTotalCount(totalCount);
                    poiItem.setType(type);
                    poiItem.setCountDetails(countDetails);
                    pois.add(poiItem);
                }

                // Sorting runs once, after all entries are built, using
                // LbsManager.PoiItemDistanceComparator on the distances set above.
                Collections.sort(pois, new LbsManager.PoiItemDistanceComparator());

            } else {
                throw new NormalException("该区域未找到违章记录");
            }
        }

        return pois;

    }

    /**
     * 解析附近热点
     */
    public static List<GetHotPointResult> formatPonits(BaseResponse baseResponse) {
        // Returns null when the reply code is not HTTP_OK. Returns an empty list when the data or
        // hotspotList is missing. Otherwise returns one GetHotPointResult per entry, with every
        // field passed through CommonUtils.nullToEmpty.
        List<GetHotPointResult> hotPointResultList = null;
        if (ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            hotPointResultList = new ArrayList<>();
            Map<String, Object> params = baseResponse.getData();
            List<Map> listMap = params == null ? null : (List<Map>) params.get(HOTS_POT_LIST);
            if (listMap == null) {
                return hotPointResultList;
            }
            for (Map map : listMap) {
                GetHotPointResult result = new GetHotPointResult();
                result.setCount(CommonUtils.nullToEmpty(map.get(COUNT)));
                result.setLatitude(CommonUtils.nullToEmpty(map.get(LATITUDE_2)));
                // Longitude uses the same "longitude" key that the hot point request sends.
                result.setLongitude(CommonUtils.nullToEmpty(map.get(LONGITUDE)));
                result.setLocation(CommonUtils.nullToEmpty(map.get(LOCATION_2)));
                result.setLocationName(CommonUtils.nullToEmpty(map.get(LOCATION_NAME_2)));
                result.setReason(CommonUtils.nullToEmpty(map.get(REASON)));
                hotPointResultList.add(result);
            }
        }
        return hotPointResultList;
    }

    /**
     * 获取附近商家
     */
    public static Merchant getNearbyMerchant(LatLonPoint point) throws NormalException {
        Map<String, Object> mapParams = new HashMap<>();
        Merchant merchat = null;
        // With a null point the request still goes out, with both coordinates sent as "".
        if (point != null) {
            mapParams.put(LONGITUDE, point.getLongitude());
            mapParams.put(LATITUDE_2, point.getLatitude());
        } else {
            mapParams.put(LONGITUDE, "");
            mapParams.put(LATITUDE_2, "");
        }

        BaseResponse baseResponse = post(mapParams, "appgw.service.appService.getNearbyMerchants");
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> responseParams = baseResponse.getData();
        // Returns null, after a debug log, when the reply has no data, so callers must check for
        // null.
        if (responseParams != null && responseParams.size() > 0) {
            merchat = new Merchant();
            String title = StringUtil.nullToEmpty(responseParams.get("title"));
            String id = StringUtil.nullToEmpty(responseParams.get("id"));
            String iconUrl = StringUtil.nullToEmpty(responseParams.get("iconUrl"));
            String targetUrl = StringUtil.nullToEmpty(responseParams.get("targetUrl"));
            String distance = StringUtil.nullToEmpty(responseParams.get("distance"));
            String moreUrl = StringUtil.nullToEmpty(responseParams.get("moreUrl"));
            String location = StringUtil.nullToEmpty(responseParams.get("location"));
            merchat.setTitle(title);
            merchat.setId(id);
            merchat.setIconUrl(iconUrl);
            merchat.setTargetUrl(targetUrl);
            merchat.setDistance(distance);
            merchat.setMoreUrl(moreUrl);
            merchat.setLocation(location);
            Object list = responseParams.get("serviceTypeList");
            // serviceTypeList is copied only when it really is a List. A missing or differently
            // shaped value leaves the merchant's list unset.
            if (list != null && list instanceof List) {
                merchat.setServiceTypeList((List) list);
            }
        } else {
            LogUtils.d(TAG, "该区域未找到商家");
        }
        return merchat;
    }


    /**
     * 获取热点评论
     */
    public static ViolationHotPointComment getPointComment(String hpId, String location, String cityName, int requestType) throws NormalException {
        // requestType is passed through as is. Returns null when the reply data is null or empty.
        ViolationHotPointComment hotPointComment = null;
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("id", hpId);
        mapParams.put("location", location);
        mapParams.put("cityName", cityName);
        mapParams.put("requestType", requestType);

        BaseResponse baseResponse = post(mapParams, "appgw.service.appService.getLatestComment");
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        Map<String, Object> responseParams = baseResponse.getData();

        if (responseParams != null && responseParams.size() > 0) {
            String info_id = StringUtil.nullToEmpty(responseParams.get("id"));
            String headImgUrl = StringUtil.nullToEmpty(responseParams.get("headImgUrl"));
            String commentator = StringUtil.nullToEmpty(responseParams.get("commentator"));
            String commentTime = StringUtil.nullToEmpty(responseParams.get("commentTime"));
            String comment = StringUtil.nullToEmpty(responseParams.get("comment"));
            String commentCount = StringUtil.nullToEmpty(responseParams.get("commentCount"));
            String commentReplyURL = StringUtil.nullToEmpty(responseParams.get("commentReplyURL"));
            String commentReplyCount = StringUtil.nullToEmpty(responseParams.get("commentReplyCount"));
            String commentURL = StringUtil.nullToEmpty(responseParams.get("commentURL"));
            String commentFloor = StringUtil.nullToEmpty(responseParams.get("commentFloor"));
            hotPointComment = new ViolationHotPointComment();
            hotPointComment.setId(info_id);
            hotPointComment.setHeadImgUrl(headImgUrl);
            hotPointComment.setCommentator(commentator);
            hotPointComment.setCommentTime(commentTime);
            hotPointComment.setComment(comment);
            hotPointComment.setCommentCount(commentCount);
            // hpId comes from the argument, not the reply, so the comment keeps the hot point id
            // it was requested with.
            hotPointComment.setHpId(hpId);
            hotPointComment.setCommentReplyURL(commentReplyURL);
            hotPointComment.setCommentReplyCount(commentReplyCount);
            hotPointComment.setCommentURL(commentURL);
            hotPointComment.setCommentFloor(commentFloor);
        }
        return hotPointComment;
    }


}
