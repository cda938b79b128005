/*
 * ORMLite SQLite helper for the H5 storage database, which holds a single table for H5StorageBean.
 * getHelper lazily builds one shared instance using the application context, and getDao caches
 * each DAO it hands out under the entity's simple class name. A new database file gets the table
 * from onCreate, while any change of DATABASE_VERSION makes onUpgrade drop and recreate it,
 * discarding stored rows. releaseHelper closes the shared instance and clears it so that a later
 * getHelper opens a fresh one.
 */
package com.talvalio.database.H5DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.MainApplication;
import com.talvalio.model.entity.H5StorageBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class H5DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = H5DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "orm_cxy_h5_storage.db";
    private static boolean tableCreate = false;
    private static final int DATABASE_VERSION = 1;

    /**
     * DAO cache keyed by simple class name, filled lazily by getDao and never emptied in this
     * class.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();
    private static H5DatabaseHelper helper;

    public H5DatabaseHelper()
    {
        super(MainApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public H5DatabaseHelper(Context context, String databaseName,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LogUtils.i(TAG, "onCreate ormlite database");
        // Failures are only logged, so this callback returns normally even when the table could
        // not be created.
        try
        {
            createTables(connectionSource);

        } catch (Exception e)
        {
            LogUtils.e(TAG, "onCreate ormlite database error:" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtils.i(TAG, "onUpgrade ormlite database");
        try
        {
            // Dropping first, with errors ignored, lets the recreate start from an empty schema
            // whatever the old version held.
            dropTables(connectionSource);
            createTablesUpgrade(connectionSource);

        } catch (Exception e)
        {
            LogUtils.e(TAG, "onUpgrade ormlite database error:" + e.getMessage());
        }
    }

    /**
     * 创建所有数据表
     *
     * @param connectionSource
     * @throws SQLException
     */
    public void createTables(ConnectionSource connectionSource) throws SQLException
    {
        LogUtils.i(TAG, "createTables");
        TableUtils.createTable(connectionSource, H5StorageBean.class);
        tableCreate = true;
    }

    /**
     * 升级更新数据表时调用此方法创建数据表
     *
     * @param connectionSource
     * @throws SQLException
     */
    public void createTablesUpgrade(ConnectionSource connectionSource) throws SQLException
    {
        LogUtils.i(TAG, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, H5StorageBean.class);
    }

    /**
     * 删除方法删除所有表
     *
     * @param connectionSource
     * @throws SQLException
     */
    public void dropTables(ConnectionSource connectionSource) throws SQLException
    {
        LogUtils.i(TAG, "DropTables");
        TableUtils.dropTable(connectionSource, H5StorageBean.class, true);
    }


    public static H5DatabaseHelper getHelper()
    {
        // Double-checked creation: the class lock is taken only while no instance exists.
        if (helper == null)
        {
            synchronized (H5DatabaseHelper.class)
            {
                if (helper == null)
                {
                    helper = new H5DatabaseHelper();
                }
            }
        }
        return helper;
    }


    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException
    {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className))
        {
            dao = daos.get(className);
        }
        if (dao == null)
        {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }


    /**
     * 释放资源
     */
    @Override
    public void close()
    {
        super.close();
        if (daos != null)
        {
            for (String key : daos.keySet())
            {
                Dao dao = daos.get(key);
            }
        }

    }

    /**
     * 应用主线程启动时调用一次,确保获取到_DatabaseHelper实例
     */
    public static void initHelper()
    {
        // Calling this early makes later getHelper calls return without constructing anything.
        getHelper();
    }

    /**
     * 应用结束时释放资源
     *
     * @throws Exception
     */
    public static void releaseHelper() throws Exception
    {
        // Closes the instance, lets OpenHelperManager release its helper, then nulls the field;
        // calling it again does nothing until getHelper creates a new instance.
        if (null != helper)
        {
            helper.close();
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
