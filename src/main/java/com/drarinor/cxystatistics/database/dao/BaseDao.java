/*
 * Generic base for the DAO singletons. Each method looks up the helper's cached Dao for the entity
 * class and delegates to ORMLite. The helper is fetched when the class is initialised, so
 * ModuleContext must be ready before any DAO is first used. Most methods are synchronized on the
 * DAO instance, so calls on one subclass singleton run one at a time, while different subclasses
 * lock separately. The batch methods run their per-record calls inside one transaction.
 */
package com.drarinor.cxystatistics.database.dao;

import com.drarinor.cxystatistics.database.CxyStatisticsDatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 操作数据库的工具类
 */
public abstract class BaseDao<T> {
    private static final CxyStatisticsDatabaseHelper helper = CxyStatisticsDatabaseHelper.getHelper();
    protected static final String TAG = "BaseDao";

    /**
     * callInTransaction commits when the callable returns and rolls back when it throws. The
     * exception is passed on as a SQLException.
     */
    public synchronized <ReturnType> ReturnType excuteInTransaction(Callable<ReturnType> callable) throws SQLException {
        ConnectionSource connectionSource = helper.getConnectionSource();
        return TransactionManager.callInTransaction(connectionSource, callable);
    }

    /**
     * 添加一条记录
     */
    public synchronized int add(T el) throws SQLException {
        // The Dao is chosen by the runtime class of el, so a null el throws before any database
        // work. The call returns the number of rows created.
        return helper.getDao(el.getClass()).create(el);
    }


    public synchronized Dao.CreateOrUpdateStatus addOrUpdate(T el) throws SQLException {
        // The returned status reports whether a row was created or updated, and how many lines
        // changed.
        return helper.getDao(el.getClass()).createOrUpdate(el);

    }

    /**
     * 添加记录，可以先判断是否存在
     */
    public synchronized T addIfNotExists(T el) throws SQLException {
        // If a row with the same id exists, that stored row is returned; otherwise el is inserted
        // and returned.
        return (T) helper.getDao(el.getClass()).createIfNotExists(el);
    }

    /**
     * 删除一条记录
     */
    public synchronized int delete(T el) throws SQLException {
        return helper.getDao(el.getClass()).delete(el);
    }

    /**
     * 删除多条记录
     */
    public synchronized int delete(Collection<T> collection, Class<T> clazz) throws SQLException {
        // The Dao comes from clazz rather than from an element, so an empty collection is
        // accepted.
        return helper.getDao(clazz).delete(collection);
    }

    /**
     * 使用ID删除一条记录
     */
    public synchronized <ID> int deleteById(ID id, Class<T> clazz) throws SQLException {
        return helper.getDao(clazz).deleteById(id);
    }

    /**
     * 更新一条记录
     */
    public synchronized int update(T el) throws SQLException {
        return helper.getDao(el.getClass()).update(el);
    }

    /**
     * 用PreparedQuery实现复杂的查询
     */
    public synchronized List<T> query(PreparedQuery<T> preparedQuery, Class<T> clazz) throws SQLException {
        return helper.getDao(clazz).query(preparedQuery);
    }

    /**
     * 用QueryBuilder实现复杂查询所用的查询条件
     *
     * @throws SQLException
     */
    public synchronized <ID> QueryBuilder<T, ID> queryBuilder(Class<T> clazz) throws SQLException {
        return helper.getDao(clazz).queryBuilder();
    }

    /**
     * 用ID来查询一条记录
     */
    public synchronized <ID> T queryById(ID id, Class<T> clazz) throws SQLException {
        return (T) helper.getDao(clazz).queryForId(id);
    }

    /**
     * 根据字段值查询记录
     */
    public synchronized List<T> queryByKeyFieldValues(Map<String, Object> columnValues, Class<T> clazz) throws SQLException {
        return helper.getDao(clazz).queryForFieldValues(columnValues);
    }

    /**
     * 查询表里的所有数据
     */
    public synchronized List<T> queryAllRecords(Class<T> clazz) throws SQLException {
        return helper.getDao(clazz).queryForAll();
    }

    /**
     * 批量操作，删除表中所有数据
     *
     * @throws SQLException
     */
    public void deleteAll(final Class<T> clazz) throws SQLException {

        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                // The inner synchronized calls re-enter the monitor this thread already holds
                // through excuteInTransaction, so they do not block.
                List<T> allRecords = queryAllRecords(clazz);
                for (T item : allRecords) {
                    delete(item);
                }
                return true;
            }
        };
        excuteInTransaction(callable);
    }

    /**
     * 批量操作，清除掉原来的数据，将另外的List全部添加进去
     *
     * @throws SQLException
     */
    public void resetTable(final Class<T> clazz, final List<T> records) throws SQLException {

        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                // Old rows are deleted first, then the new ones are added. If any add throws,
                // including a null records list, the transaction rolls back and the old rows
                // remain.
                List<T> allRecords = queryAllRecords(clazz);

                for (T record : allRecords) {
                    delete(record);
                }

                for (T record : records) {
                    add(record);
                }
                return true;
            }
        };

        excuteInTransaction(callable);

    }

    /**
     * 批量操作，在原来的数据上继续增加Record
     *
     * @throws SQLException
     */
    public void addRecordsIntoTable(final List<T> records) throws SQLException {

        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                // A null list adds nothing, and the empty transaction still commits.
                if (records != null) {
                    for (T record : records) {
                        add(record);
                    }
                }
                return true;
            }
        };

        excuteInTransaction(callable);
    }

    /**
     * 清空某个实体所对应的表
     *
     * @throws SQLException
     */
    public synchronized int clearTable(Class objClazz) throws SQLException {
        // Drops and recreates the table instead of deleting rows, outside any transaction. The
        // return value is the number of statements createTable executed.
        TableUtils.dropTable(helper.getConnectionSource(), objClazz, true);
        return TableUtils.createTable(helper.getConnectionSource(), objClazz);
    }

    /**
     * 查看某个ID是否已经存在
     */
    public synchronized <ID> boolean isIdExists(ID sessionId, Class<T> clazz) throws SQLException {
        // True when a row with this id exists in the table.
        return helper.getDao(clazz).idExists(sessionId);
    }

    public synchronized long countOf(Class<T> clazz) throws SQLException {
        // Counts every row in the entity's table.
        return helper.getDao(clazz).countOf();
    }

}
