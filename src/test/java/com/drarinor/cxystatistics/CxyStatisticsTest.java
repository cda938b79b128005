package com.drarinor.cxystatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarinor.cxystatistics.base.EventBizBean;
import com.drarinor.cxystatistics.database.dao.UserBehaviorDao;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.drarinor.cxystatistics.task.UploadEventTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StatisticsStub;

/** Events recorded by the app's statistics module are stored, then uploaded in a batch. */
@RunWith(RobolectricTestRunner.class)
public class CxyStatisticsTest {

    private static StatisticsStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StatisticsStub().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static List<UserBehavior> storedRows() throws Exception {
        return UserBehaviorDao.getInstance().queryAllRecords(UserBehavior.class);
    }

    /** Runs the main looper (AsyncTask results) until the condition holds or 30 s pass. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void eventsAreStoredThenUploadedAndAFailedUploadKeepsThem() throws Exception {
        // MainApplication.onCreate has handed the module its IBaseInfoSync (CxyStatistics.init)
        server.setFailStatus(500);
        for (int i = 0; i < 10; i++) {
            CxyStatistics.onEvent(new EventBizBean("cxyapp_e_test").setAttr1("fail" + i));
        }
        // ten buffered events (more than 9) are written to statistics.db; the refused upload leaves them there
        assertTrue(await(() -> storedRows().size() == 10 && server.getRequestCount() > 0 && !UploadEventTask.isWorking));
        assertEquals(0, server.getRows().size());

        server.setFailStatus(0);
        CxyStatistics.onEvent("cxyapp_e_click", "3", "banner");
        for (int i = 0; i < 9; i++) {
            CxyStatistics.onEvent(new EventBizBean("cxyapp_e_test").setAttr1("ok" + i));
        }
        // the next batch of ten goes up; the sent rows leave the database
        assertTrue(await(() -> server.getRows().size() >= 10));
        Map<String, Object> first = server.getRows().get(0);
        assertEquals("cxyapp_e_test", first.get("eventId"));
        assertEquals("fail0", first.get("attr1"));
        assertEquals("2", first.get("eventType"));
        assertTrue(await(() -> storedRows().size() == 10 && !UploadEventTask.isWorking));
        boolean clickStored = false;
        for (UserBehavior row : storedRows()) {
            clickStored |= "cxyapp_e_click".equals(row.getEventId()) && "3".equals(row.getAttr1());
        }
        assertTrue(clickStored);
        // and those go up with the next upload
        CxyStatistics.onEvent(new EventBizBean("cxyapp_e_flush"));
        for (int i = 0; i < 9; i++) {
            CxyStatistics.onEvent(new EventBizBean("cxyapp_e_test"));
        }
        assertTrue(await(() -> server.getRows().size() >= 20));
    }
}
