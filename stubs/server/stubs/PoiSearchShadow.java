// Stand-in for the AMap search SDK's POI web service (restsdk.amap.com can't be had here), as a Robolectric shadow
// of the served PoiSearch: it takes the members the app calls (the constructor with its query, the listener,
// the bound, searchPOIAsyn, searchPOIIdAsyn) and answers from its own table of places (stubs/data/poi.json):
// the places of the query's city whose name or type holds the keyword, within the bound's circle, nearest
// first when asked, one page of the query's size; on the main looper with code 1000. An id it does not know
// gets code 1901 (the SDK's invalid parameter). Registered in robolectric.properties
// (instrumentedPackages com.amap.api.services.poisearch).
package stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(value = PoiSearch.class, isInAndroidSdk = false)
public class PoiSearchShadow {

    private static List<Map<String, Object>> places;
    private static final List<PoiSearch.Query> ASKED = new ArrayList<>();

    private PoiSearch.Query query;
    private PoiSearch.SearchBound bound;
    private PoiSearch.OnPoiSearchListener listener;

    @Implementation
    protected void __constructor__(Context context, PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected void setOnPoiSearchListener(PoiSearch.OnPoiSearchListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setQuery(PoiSearch.Query query) {
        this.query = query;
    }

    @Implementation
    protected PoiSearch.Query getQuery() {
        return query;
    }

    @Implementation
    protected void setBound(PoiSearch.SearchBound bound) {
        this.bound = bound;
    }

    @Implementation
    protected PoiSearch.SearchBound getBound() {
        return bound;
    }

    /** The queries searched so far (for tests). */
    public static synchronized List<PoiSearch.Query> asked() {
        return new ArrayList<>(ASKED);
    }

    @Implementation
    protected void searchPOIAsyn() {
        synchronized (PoiSearchShadow.class) {
            ASKED.add(query);
        }
        String keyword = query.getQueryString();
        List<Object[]> found = new ArrayList<>();
        for (Map<String, Object> p : places()) {
            String city = query.getCity();
            if (!TextUtils.isEmpty(city) && !city.equals(Json.str(p.get("cityCode")))) {
                continue;
            }
            if (TextUtils.isEmpty(keyword) || !(Json.str(p.get("name")).contains(keyword) || Json.str(p.get("type")).contains(keyword))) {
                continue;
            }
            double lat = ((Number) p.get("lat")).doubleValue();
            double lng = ((Number) p.get("lng")).doubleValue();
            double d = 0;
            if (bound != null && bound.getCenter() != null) {
                d = ChatCommands.distance(bound.getCenter().getLatitude(), bound.getCenter().getLongitude(), lat, lng);
                if (d > bound.getRange()) {
                    continue;
                }
            }
            PoiItem item = new PoiItem(Json.str(p.get("id")), new LatLonPoint(lat, lng), Json.str(p.get("name")), Json.str(p.get("address")));
            item.setTel(Json.str(p.get("tel")));
            item.setTypeDes(Json.str(p.get("typeDes")));
            item.setCityCode(Json.str(p.get("cityCode")));
            item.setDistance((int) d);
            found.add(new Object[]{d, item});
        }
        if (bound == null || bound.isDistanceSort()) {
            found.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        }
        int size = Math.max(1, query.getPageSize());
        int page = Math.max(1, query.getPageNum());
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            items.add((PoiItem) found.get(i)[1]);
        }
        int pageCount = (found.size() + size - 1) / size;
        final PoiResult result = PoiResult.createPagedResult(query, bound, new ArrayList<String>(),
                new ArrayList<SuggestionCity>(), size, pageCount, items);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, 1000);
            }
        });
    }

    @Implementation
    protected void searchPOIIdAsyn(String id) {
        PoiItem item = null;
        for (Map<String, Object> p : places()) {
            if (Json.str(p.get("id")).equals(id)) {
                double lat = ((Number) p.get("lat")).doubleValue();
                double lng = ((Number) p.get("lng")).doubleValue();
                item = new PoiItem(id, new LatLonPoint(lat, lng), Json.str(p.get("name")), Json.str(p.get("address")));
                item.setTel(Json.str(p.get("tel")));
                item.setTypeDes(Json.str(p.get("typeDes")));
            }
        }
        final PoiItem found = item;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPoiItemSearched(found, found == null ? 1901 : 1000);
            }
        });
    }

    private void answer(Runnable r) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static synchronized List<Map<String, Object>> places() {
        if (places == null) {
            places = new ArrayList<>();
            try {
                String json = new String(Files.readAllBytes(StubFiles.dataFile("poi.json").toPath()), StandardCharsets.UTF_8);
                for (Object o : Json.list(Json.map(Json.parse(json)).get("pois"))) {
                    places.add(Json.map(o));
                }
            } catch (IOException e) {
                throw new IllegalStateException("stubs/data/poi.json: " + e, e);
            }
        }
        return places;
    }
}
