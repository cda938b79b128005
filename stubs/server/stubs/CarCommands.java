// Gateway stand-in: the car commands (CarNetManager, ViolationNetManager, CarModelSelectNetManager,
// AppNetManager.getCityLimit / getLocationIncrementCitysrList, UploadPostionNetManager). Cars per account
// and violations per plate live in GatewayState; the brand and model catalogue, restriction rules per
// city, the city list and the card pages are read from stubs/data/gateway.json (sections carBrands,
// carModels, carLimitRules, cities, carPages). Uploaded positions are kept here.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class CarCommands {

    /** The commands of every gateway stand-in, for tests (CarCommands.of(gateway)). */
    private static final Map<GatewayStub, CarCommands> BY_GATEWAY = Collections.synchronizedMap(new WeakHashMap<GatewayStub, CarCommands>());

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final GatewayState state;
    public final List<Map<String, Object>> brands = new ArrayList<>();
    public final List<Map<String, Object>> models = new ArrayList<>();
    /** 限行规则, by city name. */
    public final Map<String, Map<String, Object>> limitRules = new LinkedHashMap<>();
    public final List<Map<String, Object>> cities = new ArrayList<>();
    public final Map<String, Object> carPages = new LinkedHashMap<>();
    /** 上传的位置, in order of arrival: the request's fields plus the token's accountId and time. */
    public final List<Map<String, Object>> positions = new ArrayList<>();

    public CarCommands(GatewayStub gw) {
        this.state = gw.state();
        load();
        gw.on("appgw.service.car.queryCarInfoList", this::queryCarInfoList);
        gw.on("appgw.service.car.queryCarsViolationOutline", this::queryCarsViolationOutline);
        gw.on("appgw.service.car.updateCarInfo", this::updateCarInfo);
        gw.on("appgw.service.car.queryCarLimitInfo", this::queryCarLimitInfo);
        gw.on("appgw.service.car.queryCarBrandInfoList", this::queryCarBrandInfoList);
        gw.on("appgw.service.car.queryCarModelList", this::queryCarModelList);
        gw.on("appgw.service.location.increment.citys", this::incrementCitys);
        gw.on("appgw.service.position.uploadPosition", this::uploadPosition);
        BY_GATEWAY.put(gw, this);
    }

    /** The car commands of this gateway stand-in. */
    public static CarCommands of(GatewayStub gw) {
        return BY_GATEWAY.get(gw);
    }

    private void load() {
        Map<String, Object> seed;
        try {
            seed = Json.map(Json.parse(new String(Files.readAllBytes(StubFiles.dataFile("gateway.json").toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/gateway.json: " + e, e);
        }
        for (Object o : Json.list(seed.get("carBrands"))) {
            brands.add(Json.map(o));
        }
        for (Object o : Json.list(seed.get("carModels"))) {
            models.add(Json.map(o));
        }
        for (Object o : Json.list(seed.get("carLimitRules"))) {
            Map<String, Object> rule = Json.map(o);
            limitRules.put(Json.str(rule.get("cityName")), rule);
        }
        for (Object o : Json.list(seed.get("cities"))) {
            cities.add(Json.map(o));
        }
        carPages.putAll(Json.map(seed.get("carPages")));
    }

    // ---------------------------------------------------------------- helpers

    /** The account's car with this id, or null. */
    private Map<String, Object> carOf(String accountId, String carId) {
        Map<String, Object> car = state.car(carId);
        return car != null && accountId.equals(Json.str(car.get("accountId"))) ? car : null;
    }

    private Map<String, Object> brandById(String brandId) {
        for (Map<String, Object> b : brands) {
            if (Json.str(b.get("brandId")).equals(brandId)) {
                return b;
            }
        }
        return null;
    }

    private Map<String, Object> modelById(String modelId) {
        for (Map<String, Object> m : models) {
            if (Json.str(m.get("modelId")).equals(modelId)) {
                return m;
            }
        }
        return null;
    }

    /** A model as the app reads it in a car's carModel (all values text; brand is the brand's name). */
    private Map<String, Object> carModelOf(Map<String, Object> model) {
        Map<String, Object> brand = brandById(Json.str(model.get("brandId")));
        Map<String, Object> out = modelEntry(model);
        out.put("brand", brand == null ? "" : Json.str(brand.get("brand")));
        out.put("brandCode", brand == null ? "" : Json.str(brand.get("brandCode")));
        out.put("brandType", Json.str(model.get("brandType")));
        out.put("brandTypeCode", Json.str(model.get("brandTypeCode")));
        return out;
    }

    private Map<String, Object> modelEntry(Map<String, Object> model) {
        Map<String, Object> brand = brandById(Json.str(model.get("brandId")));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"modelId", "model", "modelCode", "productID", "imgUrl", "updateTime", "field1"}) {
            out.put(k, Json.str(model.get(k)));
        }
        out.put("logoUrl", brand == null ? "" : Json.str(brand.get("logoUrl")));
        return out;
    }

    /** A car as the app reads it (mapToCar): every field as text, its model as carModel. */
    private Map<String, Object> carEntry(Map<String, Object> car) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : car.entrySet()) {
            if (!"accountId".equals(e.getKey()) && !"carModelId".equals(e.getKey())) {
                out.put(e.getKey(), Json.str(e.getValue()));
            }
        }
        Map<String, Object> model = modelById(Json.str(car.get("carModelId")));
        if (model != null) {
            out.put("carModel", carModelOf(model));
        }
        return out;
    }

    /** "yyyy-MM-dd HH:mm:ss" of a request; empty or malformed means "nothing known yet". */
    private static boolean isNewer(String updateTime, String since) {
        if (since.isEmpty() || !since.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return true;
        }
        return updateTime.compareTo(since) > 0;
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date());
    }

    // ---------------------------------------------------------------- cars and violations

    /** car.queryCarInfoList, params {accountId, deviceId} → {carList: the account's cars, oldest first}. */
    Object queryCarInfoList(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : state.carsOf(accountId)) {
            list.add(carEntry(car));
        }
        list.sort((a, b) -> Json.str(a.get("addTime")).compareTo(Json.str(b.get("addTime"))));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("carList", list);
        return data;
    }

    /**
     * car.queryCarsViolationOutline, params {carIds}: per car of the account, the outline of its plate's
     * unhandled violations (status "0"): count, fines, points and their ids. A car whose data the
     * traffic offices cannot be asked with (isCorrect not "1") is marked isUnKnown "1". Ids of other
     * accounts' cars are left out.
     */
    Object queryCarsViolationOutline(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        Object ids = call.params.get("carIds");
        if (!(ids instanceof List) || ((List<?>) ids).isEmpty()) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "缺少参数: carIds");
        }
        List<Map<String, Object>> outlines = new ArrayList<>();
        for (Object id : (List<?>) ids) {
            Map<String, Object> car = carOf(accountId, Json.str(id));
            if (car != null) {
                outlines.add(outlineOf(car));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("violationOutlines", outlines);
        return data;
    }

    private Map<String, Object> outlineOf(Map<String, Object> car) {
        String carId = Json.str(car.get("carId"));
        boolean known = "1".equals(Json.str(car.get("isCorrect")));
        long fine = 0;
        long degree = 0;
        List<String> waitIds = new ArrayList<>();
        for (Map<String, Object> v : state.violationsOf(Json.str(car.get("carNumber")))) {
            if ("0".equals(Json.str(v.get("status")))) {
                waitIds.add(Json.str(v.get("violationId")));
                fine += parseLong(v.get("fine"));
                degree += parseLong(v.get("degree"));
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("carId", carId);
        o.put("isUnKnown", known ? "0" : "1");
        o.put("outlineTitle", "未处理违章");
        if (known) {
            o.put("totalDegree", String.valueOf(degree));
            o.put("totalFine", String.valueOf(fine));
            o.put("waitHandleCount", String.valueOf(waitIds.size()));
            o.put("waitHandleIds", waitIds);
            o.put("outlineCount", String.valueOf(waitIds.size()));
            o.put("outlineInfo", "扣<font color=#ff8707>" + degree + "</font>分  罚款<font color=#ff8707>" + fine + "</font>元");
        } else {
            o.put("totalDegree", "");
            o.put("totalFine", "");
            o.put("waitHandleCount", "");
            o.put("waitHandleIds", new ArrayList<String>());
            o.put("outlineCount", "?");
            o.put("outlineInfo", "车辆信息不完整，无法查询");
        }
        String listUrl = Json.str(carPages.get("violationList")).replace("{carId}", carId);
        String handleUrl = Json.str(carPages.get("violationHandle")).replace("{carId}", carId);
        if (known && !waitIds.isEmpty()) {
            o.put("btnLText", "去处理");
            o.put("btnLActionUrl", handleUrl);
        } else {
            // 没有待处理违章: 左侧只是一行说明, 没有链接
            o.put("btnLText", known ? "暂无待处理违章" : "");
            o.put("btnLActionUrl", "");
        }
        o.put("btnLIcon", "");
        o.put("btnRText", "违章详情");
        o.put("btnRActionUrl", listUrl);
        o.put("btnRIcon", "");
        return o;
    }

    private static long parseLong(Object v) {
        try {
            return Long.parseLong(Json.str(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * car.updateCarInfo, params {carId, carNumber, carType, carCode, engineNumber, ownerPhone, remark,
     * noticeFlag, phoneNumber, isCorrect, carModelId?, ...}: changes the account's car. The plate must
     * be a plate; a given carModelId must be in the catalogue. isCorrect is worked out here (frame and
     * engine number present) → {carId, isCorrect}.
     */
    Object updateCarInfo(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        Map<String, Object> car = carOf(accountId, call.required("carId"));
        if (car == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "车辆不存在");
        }
        String carNumber = call.required("carNumber").toUpperCase(Locale.ROOT);
        if (!carNumber.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "车牌号格式错误");
        }
        for (Map<String, Object> other : state.carsOf(accountId)) {
            if (other != car && carNumber.equals(Json.str(other.get("carNumber")))) {
                throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "该车辆已添加");
            }
        }
        String modelId = call.param("carModelId");
        if (!modelId.isEmpty() && modelById(modelId) == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "车型不存在");
        }
        car.put("carNumber", carNumber);
        for (String k : new String[]{"carType", "carCode", "engineNumber", "ownerPhone", "remark", "noticeFlag", "phoneNumber"}) {
            if (call.params.containsKey(k)) {
                car.put(k, call.param(k));
            }
        }
        if (!modelId.isEmpty()) {
            car.put("carModelId", modelId);
        }
        boolean complete = !Json.str(car.get("carCode")).isEmpty() && !Json.str(car.get("engineNumber")).isEmpty();
        car.put("isCorrect", complete ? "1" : "2");
        car.put("updateTime", now());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("carId", Json.str(car.get("carId")));
        data.put("isCorrect", Json.str(car.get("isCorrect")));
        return data;
    }

    // ---------------------------------------------------------------- restriction

    /**
     * car.queryCarLimitInfo, params {cityName, accountId, deviceId} → {city, carList[{carNumber,
     * limitTail}], limitContent[{title, content}]}. limitTail holds one flag per day for seven days from
     * today ("1": the plate may not drive that day), from the city's rule: on a weekday, the plates
     * whose last digit is among that day's tails (a last letter counts as letterTailAs). A city without
     * a rule restricts no one.
     */
    Object queryCarLimitInfo(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        String city = call.required("cityName").trim();
        Map<String, Object> rule = limitRules.get(city);
        if (rule == null && city.endsWith("市")) {
            rule = limitRules.get(city.substring(0, city.length() - 1));
        }
        List<Map<String, Object>> carList = new ArrayList<>();
        for (Map<String, Object> car : state.carsOf(accountId)) {
            String plate = Json.str(car.get("carNumber"));
            StringBuilder flags = new StringBuilder();
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                if (i > 0) {
                    flags.append(',');
                }
                flags.append(rule != null && isLimited(rule, plate, day) ? "1" : "0");
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("carNumber", plate);
            entry.put("limitTail", flags.toString());
            carList.add(entry);
        }
        List<Map<String, Object>> comments = new ArrayList<>();
        if (rule != null) {
            for (Object c : Json.list(rule.get("comments"))) {
                Map<String, Object> comment = new LinkedHashMap<>();
                comment.put("title", Json.str(Json.map(c).get("title")));
                comment.put("content", Json.str(Json.map(c).get("content")));
                comments.add(comment);
            }
        } else {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("title", "限行规定");
            comment.put("content", city + "暂无尾号限行");
            comments.add(comment);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("city", rule == null ? city : Json.str(rule.get("cityName")));
        data.put("carList", carList);
        data.put("limitContent", comments);
        return data;
    }

    private static boolean isLimited(Map<String, Object> rule, String plate, Calendar day) {
        // Calendar: SUNDAY=1 ... SATURDAY=7; the rule's keys are 1 (Monday) .. 5 (Friday)
        int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        String tails = Json.str(Json.map(rule.get("weekdayTails")).get(String.valueOf(weekday)));
        if (tails.isEmpty() || plate.isEmpty()) {
            return false;
        }
        char last = plate.charAt(plate.length() - 1);
        String tail = Character.isDigit(last) ? String.valueOf(last) : Json.str(rule.get("letterTailAs"));
        for (String t : tails.split(",")) {
            if (t.trim().equals(tail)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- brands and models

    /**
     * car.queryCarBrandInfoList, params {updateTime}: when any brand changed after updateTime (or the
     * client has none), updateFlag "1" and every brand grouped by sortLetter; otherwise updateFlag "0".
     */
    Object queryCarBrandInfoList(GatewayStub.Call call) {
        String since = call.param("updateTime").trim();
        String newest = "";
        for (Map<String, Object> b : brands) {
            newest = Json.str(b.get("updateTime")).compareTo(newest) > 0 ? Json.str(b.get("updateTime")) : newest;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (brands.isEmpty() || !isNewer(newest, since)) {
            data.put("updateFlag", "0");
            return data;
        }
        Map<String, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> b : brands) {
            Map<String, Object> entry = new LinkedHashMap<>();
            for (String k : new String[]{"brandId", "brand", "brandCode", "sortLetter", "logoUrl", "updateTime", "isHot"}) {
                entry.put(k, Json.str(b.get(k)));
            }
            groups.computeIfAbsent(Json.str(b.get("sortLetter")), k -> new ArrayList<>()).add(entry);
        }
        List<Map<String, Object>> carBrands = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("sortLetter", g.getKey());
            group.put("brandList", g.getValue());
            carBrands.add(group);
        }
        data.put("updateFlag", "1");
        data.put("updateTime", newest);
        data.put("carBrands", carBrands);
        return data;
    }

    /**
     * car.queryCarModelList, params {brandId, updateTime}: the brand's models grouped by maker
     * (brandType) when any changed after updateTime, else updateFlag "0". An unknown brand is 901.
     */
    Object queryCarModelList(GatewayStub.Call call) {
        String brandId = call.required("brandId");
        Map<String, Object> brand = brandById(brandId);
        if (brand == null) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "品牌不存在");
        }
        String since = call.param("updateTime").trim();
        List<Map<String, Object>> ofBrand = new ArrayList<>();
        String newest = "";
        for (Map<String, Object> m : models) {
            if (brandId.equals(Json.str(m.get("brandId")))) {
                ofBrand.add(m);
                newest = Json.str(m.get("updateTime")).compareTo(newest) > 0 ? Json.str(m.get("updateTime")) : newest;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (!ofBrand.isEmpty() && !isNewer(newest, since)) {
            data.put("updateFlag", "0");
            return data;
        }
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> m : ofBrand) {
            Map<String, Object> group = groups.computeIfAbsent(Json.str(m.get("brandType")), k -> {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("brandCode", Json.str(brand.get("brandCode")));
                g.put("brandType", k);
                g.put("brandTypeCode", Json.str(m.get("brandTypeCode")));
                g.put("modelList", new ArrayList<Map<String, Object>>());
                return g;
            });
            Map<String, Object> entry = modelEntry(m);
            entry.put("brand", Json.str(brand.get("brand")));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) group.get("modelList");
            list.add(entry);
        }
        data.put("updateFlag", "1");
        data.put("updateTime", newest);
        data.put("carModels", new ArrayList<>(groups.values()));
        return data;
    }

    // ---------------------------------------------------------------- cities and positions

    /**
     * location.increment.citys, params {updateTime}: the cities changed after updateTime (all for an
     * empty one) → {cityList[{id, cityName, EName, areaCode, isHot (boolean), status (number)}]}.
     */
    Object incrementCitys(GatewayStub.Call call) {
        String since = call.param("updateTime").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        String newest = "";
        for (Map<String, Object> c : cities) {
            String t = Json.str(c.get("updateTime"));
            newest = t.compareTo(newest) > 0 ? t : newest;
            if (isNewer(t, since)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", Json.str(c.get("id")));
                entry.put("cityName", Json.str(c.get("cityName")));
                entry.put("EName", Json.str(c.get("EName")));
                entry.put("areaCode", Json.str(c.get("areaCode")));
                // as stored: the app needs a JSON boolean and a number here
                if (c.containsKey("isHot")) {
                    entry.put("isHot", c.get("isHot"));
                }
                if (c.containsKey("status")) {
                    entry.put("status", c.get("status"));
                }
                list.add(entry);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", newest);
        data.put("cityList", list);
        return data;
    }

    /**
     * position.uploadPosition, params {accountId, deviceId, longitude, latitude, cityCode, cityName}:
     * stores the device's position. A city name is required; coordinates, when given, must be numbers.
     */
    Object uploadPosition(GatewayStub.Call call) {
        String accountId = call.ownSession().accountId;
        String deviceId = call.paramOrOuter("deviceId");
        String cityName = call.required("cityName");
        String lng = call.param("longitude").trim();
        String lat = call.param("latitude").trim();
        if (!isCoordinate(lng, 180) || !isCoordinate(lat, 90)) {
            throw new GatewayState.Fail(GatewayStub.CODE_OTHER, "经纬度格式错误");
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("accountId", accountId);
        p.put("deviceId", deviceId);
        p.put("longitude", lng);
        p.put("latitude", lat);
        p.put("cityCode", call.param("cityCode"));
        p.put("cityName", cityName);
        p.put("time", now());
        positions.add(p);
        return new LinkedHashMap<String, Object>();
    }

    private static boolean isCoordinate(String v, double max) {
        if (v.isEmpty()) {
            return true;
        }
        try {
            double d = Double.parseDouble(v);
            return d >= -max && d <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The last position a device uploaded, or null. */
    public Map<String, Object> lastPosition(String deviceId) {
        synchronized (state) {
            for (int i = positions.size() - 1; i >= 0; i--) {
                if (Json.str(positions.get(i).get("deviceId")).equals(deviceId)) {
                    return positions.get(i);
                }
            }
            return null;
        }
    }
}
