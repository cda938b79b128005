package com.talvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarinor.applib.utils.FileUtil;
import com.talvalio.example.AppHost;
import com.talvalio.model.entity.H5StorageBean;
import com.talvalio.model.manager.H5StorageManager;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The page's key/value storage (handleStorage: db and file set, get, delete) through H5StorageManager. */
public class H5StorageTest extends WebPageTest {

    private Page page;

    /** handleStorage {storageType, dataList [{key, data}]}; a pair without data is a key alone. */
    private Map<String, Object> storage(String type, String... keyData) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < keyData.length; i += 2) {
            list.add(keyData[i + 1] == null ? Page.obj("key", keyData[i]) : Page.obj("key", keyData[i], "data", keyData[i + 1]));
        }
        return page.call("handleStorage", Page.obj("storageType", type, "dataList", list));
    }

    /** An answer's dataList as key → data. */
    private static Map<Object, Object> pairs(Map<String, Object> answer) {
        Map<Object, Object> out = new TreeMap<>();
        for (Object o : (List<?>) Page.data(answer).get("dataList")) {
            out.put(((Map<?, ?>) o).get("key"), ((Map<?, ?>) o).get("data"));
        }
        return out;
    }

    /** What the H5 database holds, key → value. */
    private static Map<String, String> stored() {
        Map<String, String> out = new TreeMap<>();
        for (H5StorageBean b : new H5StorageManager().getAll()) {
            out.put(b.getH5Key(), b.getH5Value());
        }
        return out;
    }

    @Test
    public void thePageStoresReadsAndDeletesItsValues() throws Exception {
        AppHost host = new AppHost(gateway);
        Activity activity = Page.openV3(host, web, "page.html?name=storage");
        page = Page.of(activity);

        // database: set two values, read them back (a key never set is left out), delete one
        assertEquals(0.0, storage("dbset", "city", "北京", "plate", "京A12345").get("status"));
        Map<String, String> expected = new TreeMap<>();
        expected.put("city", "北京");
        expected.put("plate", "京A12345");
        assertEquals(expected, stored());
        Map<String, Object> got = storage("dbget", "city", null, "plate", null, "never", null);
        assertEquals(0.0, got.get("status"));
        assertEquals("dbget", Page.data(got).get("storageType"));
        assertEquals(new TreeMap<Object, Object>(expected), pairs(got));
        assertEquals(0.0, storage("dbset", "city", "上海").get("status"));
        assertEquals("上海", stored().get("city"));
        assertEquals(0.0, storage("dbdel", "city", null).get("status"));
        assertEquals(Collections.singletonMap("plate", "京A12345"), stored());

        // files: one per key in the app's text cache
        assertEquals(0.0, storage("fileset", "draft", "申诉草稿").get("status"));
        File draft = new File(FileUtil.getTxtCachePath(), "draft");
        assertTrue(draft.isFile());
        assertEquals(Collections.singletonMap("draft", "申诉草稿"), pairs(storage("fileget", "draft", null)));
        assertEquals(0.0, storage("filedel", "draft", null).get("status"));
        assertFalse(draft.exists());
        assertEquals(Collections.singletonMap("draft", ""), pairs(storage("fileget", "draft", null)));

        // a harmless mistake: no dataList, or a value that is not text, is refused and stores nothing
        assertEquals(1.0, page.call("handleStorage", Page.obj("storageType", "dbset")).get("status"));
        assertEquals(1.0, page.call("handleStorage", Page.obj("storageType", "dbset",
                "dataList", Arrays.asList(Page.obj("key", "count", "data", 3)))).get("status"));
        assertEquals(Collections.singletonMap("plate", "京A12345"), stored());
    }
}
