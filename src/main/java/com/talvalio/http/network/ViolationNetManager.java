/*
 * Fetches traffic-violation outlines for a user's cars from the app gateway, turns each raw
 * response map into a ViolationOutline, and writes the results into the ViolationOutlineManager
 * cache. Two public paths exist. getCarsViolationOutline sends every car id in one request, while
 * getCarsViolationOutlineSerial calls the private single-car query once per id and merges its
 * results with cached outlines. Both paths use the same gateway method and the same field mapping.
 * The req flag chooses whether the cache is rebuilt with reset or added to with save.
 */
package com.talvalio.http.network;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.ViolationOutlineManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * 查询违章
 */
public class ViolationNetManager extends BaseNetManager {

    public static final String CAR_ID = "carId";
    private static final String TAG = ViolationNetManager.class.getSimpleName();

    /**
     * 一次查询所有车辆违章信息
     *
     * @param carIds 车辆id
     * @return 返回违章信息缓存
     */
    public static List<ViolationOutline> getCarsViolationOutline(List<String> carIds, boolean req)
            throws NormalException {
        // A null or empty id list returns null without sending a request, so callers must tell
        // null apart from an empty result list.
        if (null != carIds && carIds.size() > 0) {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("carIds", carIds);
            BaseResponse resp = post(parameters, "appgw.service.car.queryCarsViolationOutline");
            // Any response code other than HTTP_OK becomes a NormalException that carries the
            // server's message and code, and the cache is left untouched.
            if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
                List<ViolationOutline> votlineList = new ArrayList<ViolationOutline>();
                Map<String, Object> data = resp.getData();
                if (null != data && data.size() > 0) {
                    List<Map<String, Object>> outline = (List<Map<String, Object>>) data
                            .get("violationOutlines");
                    if (null != outline && outline.size() > 0) {
                        // Each entry in violationOutlines becomes one ViolationOutline. Absent
                        // string fields are turned into empty strings by nullToEmpty, but
                        // waitHandleIds is cast without a check and can stay null. This batch path
                        // never reads isUnKnown, so its outlines keep the default unknown flag.
                        for (Map<String, Object> map : outline) {
                            ViolationOutline vOutline = new ViolationOutline();
                            vOutline.setCarId(StringUtil.nullToEmpty(map.get("carId")));
                            vOutline.setTotalDegree(StringUtil.nullToEmpty(map.get("totalDegree")));
                            vOutline.setTotalFine(StringUtil.nullToEmpty(map.get("totalFine")));
                            vOutline.setWaitHandleCount(StringUtil.nullToEmpty(map.get("waitHandleCount")));
                            vOutline.setWaitHandleIds((List<String>) map.get("waitHandleIds"));
                            vOutline.setOutlineTitle(StringUtil.nullToEmpty(map.get("outlineTitle")));
                            vOutline.setOutlineCount(StringUtil.nullToEmpty(map.get("outlineCount")));
                            vOutline.setOutlineInfo(StringUtil.nullToEmpty(map.get("outlineInfo")));
                            vOutline.setBtnLText(StringUtil.nullToEmpty(map.get("btnLText")));
                            vOutline.setBtnLActionUrl(StringUtil.nullToEmpty(map.get("btnLActionUrl")));
                            vOutline.setBtnLIcon(StringUtil.nullToEmpty(map.get("btnLIcon")));
                            vOutline.setBtnRText(StringUtil.nullToEmpty(map.get("btnRText")));
                            vOutline.setBtnRActionUrl(StringUtil.nullToEmpty(map.get("btnRActionUrl")));
                            vOutline.setBtnRIcon(StringUtil.nullToEmpty(map.get("btnRIcon")));
                            votlineList.add(vOutline);
                        }
                    }
                }
                // The cache is written only when at least one outline was parsed. An OK response
                // with no outlines returns an empty list and leaves earlier cached data in place.
                if (votlineList.size() > 0) {
                    if (req) {
                        ViolationOutlineManager.reset(votlineList);
                    } else {
                        ViolationOutlineManager.save(votlineList);
                    }
                }
                return votlineList;
            } else {
                throw new NormalException(resp.getMsg(), resp.getCode());
            }
        }
        return null;
    }


    /**
     * 串行（分段）查询车辆的所有违章信息
     *
     * @param carIds 车辆id
     * @return 返回违章信息缓存
     */
    public static List<ViolationOutline> getCarsViolationOutlineSerial(List<String> carIds, boolean req)
            throws NormalException {
        // As in the batch method, a null or empty id list returns null with no requests.
        if (null != carIds && carIds.size() > 0) {
            List<ViolationOutline> vols = new ArrayList<>();
            // Cars are queried one at a time. A failed query is logged and skipped, so vols can
            // end up shorter than carIds.
            for (String carId : carIds) {
                try {
                    ViolationOutline vol = getCarViolationOutline(carId);
                    vols.add(vol);
                } catch (NormalException e) {
                    LogUtils.e(TAG, e);
                }
            }
            List<ViolationOutline> vs = new ArrayList<>();
            List<ViolationOutline> vols2 = new ArrayList<>();
            // vols2 is the list returned to the caller, and vs holds what gets persisted. An
            // outline marked unknown is swapped for the cached outline of the same car when one
            // exists, and that cached copy is not written back. Otherwise the outline goes into
            // both lists.
            for (ViolationOutline vol : vols) {
                if (vol.isUnknown()) {
                    ViolationOutline v = ViolationOutlineManager.getByCarId(vol.getCarId());
                    if (null != v) {
                        vols2.add(v);
                    } else {
                        vols2.add(vol);
                        vs.add(vol);
                    }
                } else {
                    vs.add(vol);
                    vols2.add(vol);

                }
            }
            // The cache is reset only when req is set and every requested car produced an outline
            // to persist. For example, with three ids where one comes back unknown and already has
            // a cached copy, vs has 2 entries against 3 ids, so the code calls save and the cached
            // copy survives.
            if (req && vs.size() == carIds.size()) {
                ViolationOutlineManager.reset(vs);
            } else {
                ViolationOutlineManager.save(vs);
            }
            // An empty vols2 means every single-car query failed, so the method throws instead of
            // returning an empty list.
            if (vols2.size() == 0) {
                throw new NormalException("获取车辆违章概要信息失败，请稍后再试");
            }
            return vols2;
        }
        return null;
    }


    /**
     * 查询单辆车的违章信息
     *
     * @param carId 车辆id
     * @return 返回违章信息缓存
     */
    private static ViolationOutline getCarViolationOutline(String carId) throws NormalException {
        Map<String, Object> parameters = new HashMap<String, Object>(1);
        // The endpoint takes a list of ids, so the single id is wrapped in a one-element list.
        parameters.put("carIds", new ArrayList<String>(Collections.singletonList(carId)));
        BaseResponse resp = post(parameters, "appgw.service.car.queryCarsViolationOutline");
        if (ProtocolUtil.HTTP_OK.equals(resp.getCode())) {
            Map<String, Object> data = resp.getData();
            if (null != data && data.size() > 0) {
                List<Map<String, Object>> outline = (List<Map<String, Object>>) data
                        .get("violationOutlines");
                if (null != outline && outline.size() > 0) {
                    // Only the first outline is used, because the request asked about a single
                    // car.
                    Map<String, Object> map = outline.get(0);
                    ViolationOutline vOutline = new ViolationOutline();
                    vOutline.setCarId(StringUtil.nullToEmpty(map.get("carId")));
                    vOutline.setTotalDegree(StringUtil.nullToEmpty(map.get("totalDegree")));
                    vOutline.setTotalFine(StringUtil.nullToEmpty(map.get("totalFine")));
                    vOutline.setWaitHandleCount(StringUtil.nullToEmpty(map.get("waitHandleCount")));
                    vOutline.setWaitHandleIds((List<String>) map.get("waitHandleIds"));
                    vOutline.setOutlineTitle(StringUtil.nullToEmpty(map.get("outlineTitle")));
                    vOutline.setOutlineCount(StringUtil.nullToEmpty(map.get("outlineCount")));
                    vOutline.setOutlineInfo(StringUtil.nullToEmpty(map.get("outlineInfo")));
                    vOutline.setBtnLText(StringUtil.nullToEmpty(map.get("btnLText")));
                    vOutline.setBtnLActionUrl(StringUtil.nullToEmpty(map.get("btnLActionUrl")));
                    vOutline.setBtnLIcon(StringUtil.nullToEmpty(map.get("btnLIcon")));
                    vOutline.setBtnRText(StringUtil.nullToEmpty(map.get("btnRText")));
                    vOutline.setBtnRActionUrl(StringUtil.nullToEmpty(map.get("btnRActionUrl")));
                    vOutline.setBtnRIcon(StringUtil.nullToEmpty(map.get("btnRIcon")));
                    // Unlike the batch mapping, the unknown flag is set here, and it is true only
                    // when isUnKnown equals the string "1".
                    vOutline.setUnknown("1".equals(StringUtil.nullToEmpty(map.get("isUnKnown"))));
                    return vOutline;
                }
            }
            // An OK response with no data or no outlines is treated as a failure, and the server's
            // message and code are passed on.
            throw new NormalException(resp.getMsg(), resp.getCode());
        }
        throw new NormalException(resp.getMsg(), resp.getCode());
    }

}
