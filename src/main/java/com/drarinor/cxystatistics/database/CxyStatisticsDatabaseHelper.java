/*
 * Manages the single on-device SQLite database "statistics.db" through ORMLite, which holds one
 * table for UserBehavior and one for AdRptEvent. The helper is created lazily, once per process,
 * by getHelper. The no-argument constructor takes its context from ModuleContext, so that context
 * must be available before the first call. On first creation both tables are built. On any version
 * change both tables are dropped and rebuilt, and reInsertData only logs, so the stored rows do
 * not survive an upgrade. getDao caches one Dao per entity simple name, and the DAO classes reuse
 * those cached objects.
 */
package com.drarinor.cxystatistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarinor.cxystatistics.base.ModuleContext;
import com.drarinor.cxystatistics.database.entity.AdRptEvent;
import com.drarinor.cxystatistics.database.entity.UserBehavior;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CxyStatisticsDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final String TAG = "CxyStatistics";
    public static final String DATABASE_NAME = "statistics.db";
    public static final int DATABASE_VERSION = 8;
    /**
     * Static flag that only createTables sets, so it is true only after onCreate built the tables
     * in this process; the upgrade path leaves it unchanged.
     */
    public static boolean tableCreate = false;
    /**
     * Volatile so the double-checked locking in getHelper never lets another thread see a partly
     * constructed helper.
     */
    private static volatile CxyStatisticsDatabaseHelper helper = null;
    /**
     * Cache keyed by Class.getSimpleName(), not by the full class name; getDao fills it and reads
     * from it.
     */
    private Map<String, Dao> daos = new HashMap();

    /**
     * 单例
     */
    public static CxyStatisticsDatabaseHelper getHelper() {
        if (helper == null) {
            synchronized (CxyStatisticsDatabaseHelper.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating a helper.
                if (helper == null) {
                    helper = new CxyStatisticsDatabaseHelper();
                }
            }
        }
        return helper;
    }

    public CxyStatisticsDatabaseHelper() {
        super(ModuleContext.getExternalApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public CxyStatisticsDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Any failure is logged and swallowed, so the database still opens, but tables may be
            // missing and tableCreate stays false.
            createTables(connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "onCreate ormlite database error:" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade ormlite database");
        try {
            // Drop runs before create. The true flag ignores drop errors, so a table that does not
            // exist yet does not abort the upgrade.
            dropTables(connectionSource);
            createTablesUpgrade(connectionSource);
            reInsertData(connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "onUpgrade ormlite database error:" + e.getMessage());
        }
    }

    /**
     * create all the database tables.
     *
     * @throws java.sql.SQLException
     */
    public void createTables(ConnectionSource connectionSource)
            throws SQLException {
        Log.i(TAG, "createTables");
        TableUtils.createTable(connectionSource, UserBehavior.class);
        TableUtils.createTable(connectionSource, AdRptEvent.class);

        // Set only after both createTable calls succeed; if either throws, the flag stays false.
        tableCreate = true;
    }

    // 升级时重新创建表
    public void createTablesUpgrade(ConnectionSource connectionSource)
            throws SQLException {
        Log.i(TAG, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, UserBehavior.class);
        TableUtils.createTable(connectionSource, AdRptEvent.class);
    }

    public void dropTables(ConnectionSource connectionSource)
            throws SQLException {
        Log.i(TAG, "DropTables");
        TableUtils.dropTable(connectionSource, UserBehavior.class, true);
        TableUtils.dropTable(connectionSource, AdRptEvent.class, true);
    }

    /**
     * 升级后重新插入数据，目前仅记录日志
     *
     * @throws SQLException
     */
    public void reInsertData(ConnectionSource connectionSource)
            throws SQLException {
        Log.i(TAG, "reInsertData");
    }

    @Override
    @SuppressWarnings("rawtypes")
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        // A cached entry is reused; only a miss or a null entry goes to the superclass, and the
        // result is stored for later calls.
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        if (daos != null) {
            for (String key : daos.keySet()) {
                Dao dao = daos.get(key);
            }
        }
    }

}
