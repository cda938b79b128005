/*
 * Main ORMLite SQLite helper for the app's database, with one table for each of 29 entity classes.
 * A new database file gets every table from onCreate. Any version change runs onUpgrade, which
 * drops and recreates 26 of these tables empty and then hands Car, User and Message to
 * reInsertData, which reads their current content through the managers, rebuilds those three
 * tables and writes the content back. getHelper lazily builds a single shared instance, and getDao
 * caches DAOs by simple class name.
 */
package com.talvalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.applib.utils.LogUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.MainApplication;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.AppSettingModel;
import com.talvalio.model.CarBrand;
import com.talvalio.model.CarModel;
import com.talvalio.model.CertificatePo;
import com.talvalio.model.GetHotPointResult;
import com.talvalio.model.HomePageAd;
import com.talvalio.model.HomePageService;
import com.talvalio.model.IntegralRule;
import com.talvalio.model.Province;
import com.talvalio.model.SnackAd;
import com.talvalio.model.User;
import com.talvalio.model.entity.Activities;
import com.talvalio.model.entity.Block;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.CarLimit;
import com.talvalio.model.entity.City;
import com.talvalio.model.entity.CityNormal;
import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.entity.Goods;
import com.talvalio.model.entity.IntegralRecord;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;
import com.talvalio.model.entity.NaviBarItem;
import com.talvalio.model.entity.ViolationHotPoint;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.MessageManager;
import com.talvalio.model.manager.ProvinceManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.widget.draggrid.ChannelItem;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ormlite 数据库
 */
public class TalvaLioDatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String TAG = TalvaLioDatabaseHelper.class.getSimpleName();
    /**
     * File name of the database; a different name would open a separate, empty database.
     */
    public static final String DATABASE_NAME = "orm_violation_query.db";
    /**
     * Public flag that createTables and reInsertData set to true once they have created tables;
     * nothing in this class resets it.
     */
    public static boolean tableCreate = false;

    //升级版本时一定要修改版本号，否则onUpgrade将不会执行
    public static final int DATABASE_VERSION = 83;

    /**
     * DAO cache keyed by simple class name, so two entity classes with the same simple name would
     * share one entry.
     */
    private Map<String, Dao> daos = new HashMap<String, Dao>();
    private static TalvaLioDatabaseHelper helper;

    /**
     * Uses MainApplication.getContext(); this is the constructor getHelper relies on when it
     * builds the shared instance.
     */
    public TalvaLioDatabaseHelper() {
        super(MainApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose the context, file name, cursor factory and version instead of the
     * defaults used by getHelper.
     */
    public TalvaLioDatabaseHelper(Context context, String databaseName,
                                         SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        LogUtils.i(TAG, "onCreate ormlite database");
        try
        {
            // Errors are logged and swallowed, so a failure partway leaves the tables created so
            // far with the rest missing, and no exception reaches the caller.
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
            // oldVersion and newVersion are not consulted: an upgrade from 80 to 83 runs exactly
            // the same rebuild as one from 82 to 83.
            dropTables(connectionSource);
            createTablesUpgrade(connectionSource);
            // Runs last, after the other tables exist again; Car, User and Message are untouched
            // by the two calls above and are rebuilt only here.
            reInsertData(connectionSource);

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
    public void createTables(ConnectionSource connectionSource) throws SQLException {
        LogUtils.i(TAG, "createTables");
        // Builds the full schema, including Car, User and Message; a new entity class must be
        // added here as well as to createTablesUpgrade and dropTables, or an upgrade will not
        // rebuild it.
        TableUtils.createTable(connectionSource, City.class);
        TableUtils.createTable(connectionSource, CityNormal.class);
        TableUtils.createTable(connectionSource, Province.class);
        TableUtils.createTable(connectionSource, GetHotPointResult.class);
        TableUtils.createTable(connectionSource, AppSettingModel.class);

        TableUtils.createTable(connectionSource, CertificatePo.class);
        TableUtils.createTable(connectionSource, CarLimit.class);
        TableUtils.createTable(connectionSource, User.class);
        TableUtils.createTable(connectionSource, Car.class);
        TableUtils.createTable(connectionSource, Message.class);
        TableUtils.createTable(connectionSource, ChannelItem.class);
        TableUtils.createTable(connectionSource, CarBrand.class);
        TableUtils.createTable(connectionSource, CarModel.class);
        TableUtils.createTable(connectionSource, HomePageAd.class);
        TableUtils.createTable(connectionSource, HomePageService.class);
        TableUtils.createTable(connectionSource, AppBaseSetting.class);
        TableUtils.createTable(connectionSource, MessageCategory.class);
        TableUtils.createTable(connectionSource, MessageBulk.class);
        TableUtils.createTable(connectionSource, Activities.class);
        TableUtils.createTable(connectionSource, Block.class);
        TableUtils.createTable(connectionSource, Goods.class);
        TableUtils.createTable(connectionSource, ViolationHotPoint.class);
        TableUtils.createTable(connectionSource, IntegralRecord.class);
        TableUtils.createTable(connectionSource, IntegralRule.class);
        TableUtils.createTable(connectionSource, EaseUser.class);
        TableUtils.createTable(connectionSource, EaseChatConfig.class);
        TableUtils.createTable(connectionSource, NaviBarItem.class);
        TableUtils.createTable(connectionSource, SnackAd.class);
        TableUtils.createTable(connectionSource, ViolationOutline.class);
        tableCreate = true;
    }

    /**
     * 升级更新数据表时调用此方法创建数据表(Car/User/Message除外)
     *
     * @param connectionSource
     * @throws SQLException
     */
    public void createTablesUpgrade(ConnectionSource connectionSource) throws SQLException {
        // Called only from onUpgrade after dropTables; the list matches createTables minus User,
        // Car and Message, whose tables still hold data at this point and are recreated by
        // reInsertData.
        LogUtils.i(TAG, "createTablesUpgrade");
        TableUtils.createTable(connectionSource, City.class);
        TableUtils.createTable(connectionSource, CityNormal.class);
        TableUtils.createTable(connectionSource, Province.class);
        TableUtils.createTable(connectionSource, GetHotPointResult.class);
        TableUtils.createTable(connectionSource, AppSettingModel.class);
        TableUtils.createTable(connectionSource, CertificatePo.class);
        TableUtils.createTable(connectionSource, CarLimit.class);
        TableUtils.createTable(connectionSource, ChannelItem.class);
        TableUtils.createTable(connectionSource, CarBrand.class);
        TableUtils.createTable(connectionSource, CarModel.class);
        TableUtils.createTable(connectionSource, HomePageAd.class);
        TableUtils.createTable(connectionSource, HomePageService.class);
        TableUtils.createTable(connectionSource, AppBaseSetting.class);
        TableUtils.createTable(connectionSource, MessageCategory.class);
        TableUtils.createTable(connectionSource, MessageBulk.class);
        TableUtils.createTable(connectionSource, Activities.class);
        TableUtils.createTable(connectionSource, Block.class);
        TableUtils.createTable(connectionSource, Goods.class);
        TableUtils.createTable(connectionSource, ViolationHotPoint.class);
        TableUtils.createTable(connectionSource, IntegralRecord.class);
        TableUtils.createTable(connectionSource, IntegralRule.class);
        TableUtils.createTable(connectionSource, EaseUser.class);
        TableUtils.createTable(connectionSource, EaseChatConfig.class);
        TableUtils.createTable(connectionSource, NaviBarItem.class);
        TableUtils.createTable(connectionSource, SnackAd.class);
        TableUtils.createTable(connectionSource, ViolationOutline.class);
    }

    /**
     * 删除方法删除所有表
     *
     * @param connectionSource
     * @throws SQLException
     */
    public void dropTables(ConnectionSource connectionSource) throws SQLException {
        LogUtils.i(TAG, "DropTables");
        // Passing true ignores errors, so a table that does not exist yet does not stop the
        // remaining drops.
        TableUtils.dropTable(connectionSource, Province.class, true);
        // Called right after the Province table is dropped and before any table is recreated.
        ProvinceManager.resetOnTableDroped();
        TableUtils.dropTable(connectionSource, City.class, true);
        TableUtils.dropTable(connectionSource, CityNormal.class, true);
        TableUtils.dropTable(connectionSource, GetHotPointResult.class, true);
        TableUtils.dropTable(connectionSource, AppSettingModel.class, true);
        TableUtils.dropTable(connectionSource, CertificatePo.class, true);
        TableUtils.dropTable(connectionSource, CarLimit.class, true);
        TableUtils.dropTable(connectionSource, ChannelItem.class, true);
        TableUtils.dropTable(connectionSource, CarBrand.class, true);
        TableUtils.dropTable(connectionSource, CarModel.class, true);
        TableUtils.dropTable(connectionSource, HomePageAd.class, true);
        TableUtils.dropTable(connectionSource, HomePageService.class, true);
        TableUtils.dropTable(connectionSource, AppBaseSetting.class, true);
        TableUtils.dropTable(connectionSource, MessageCategory.class, true);
        TableUtils.dropTable(connectionSource, MessageBulk.class, true);
        TableUtils.dropTable(connectionSource, Activities.class, true);
        TableUtils.dropTable(connectionSource, Block.class, true);
        TableUtils.dropTable(connectionSource, Goods.class, true);
        TableUtils.dropTable(connectionSource, ViolationHotPoint.class, true);
        TableUtils.dropTable(connectionSource, IntegralRecord.class, true);
        TableUtils.dropTable(connectionSource, IntegralRule.class, true);
        TableUtils.dropTable(connectionSource, EaseUser.class, true);
        TableUtils.dropTable(connectionSource, EaseChatConfig.class, true);
        TableUtils.dropTable(connectionSource, NaviBarItem.class, true);
        TableUtils.dropTable(connectionSource, SnackAd.class, true);
        TableUtils.dropTable(connectionSource, ViolationOutline.class, true);
    }


    /**
     * 升级删除数据表后重新插入数据的方法，主要是针对Car/User/Message这三个核心类型的数据表的数据重新插入
     * @param connectionSource
     * @throws SQLException
     */
    public void reInsertData(ConnectionSource connectionSource)throws SQLException {
        LogUtils.i(TAG, "reInsertData");
        // The three data sets are fetched before their tables are dropped, so whatever the
        // managers return is held in memory across the rebuild.
        List<Car> cars = CarManager.getCars();
        List<Message> messages = MessageManager.getMessages();
        User user = UserManager.getUser();
        //重新创建这三个表
        TableUtils.dropTable(connectionSource, Message.class, true);
        TableUtils.dropTable(connectionSource, Car.class, true);
        TableUtils.dropTable(connectionSource, User.class, true);
        // Recreated empty from the current entity classes before the saved data is written back.
        TableUtils.createTable(connectionSource, Message.class);
        TableUtils.createTable(connectionSource, Car.class);
        TableUtils.createTable(connectionSource, User.class);
        // Set after all three tables exist and before the writes below.
        tableCreate = true;
        //插入数据到重建的数据表中
        MessageManager.addMessages(messages);
        // Each manager writes its own data back; if one throws, onUpgrade only logs it and the
        // later writes are skipped.
        CarManager.resetCars(cars);
        UserManager.saveUser(user);
    }

    public static TalvaLioDatabaseHelper getHelper()
    {
        // Double-checked creation: the class lock is taken only while no instance exists yet.
        if (helper == null)
        {
            synchronized (TalvaLioDatabaseHelper.class)
            {
                if (helper == null)
                {
                    helper = new TalvaLioDatabaseHelper();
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
    public void close() {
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
        // Forces creation of the shared instance so later getHelper calls skip construction.
        getHelper();
    }

    /**
     * 应用结束时释放资源
     *
     * @throws Exception
     */
    public static void releaseHelper() throws Exception
    {
        if (null != helper)
        {
            // Releases through OpenHelperManager first, then closes this instance and clears the
            // field; a later getHelper builds a new helper.
            OpenHelperManager.releaseHelper();
            helper.close();
            helper = null;
        }
    }
}
