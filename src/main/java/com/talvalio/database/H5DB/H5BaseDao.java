/*
 * Generic data access over the H5 database. Every method asks the H5DatabaseHelper singleton for
 * the ORMLite Dao of an entity class and forwards one call to it, so all instances share that
 * helper's connection and its per-class DAO cache. Single-entity methods pick the DAO from the
 * entity's runtime class, while bulk and query methods take the class explicitly. The multi-step
 * methods resetTable, deleteAll and addRecordsIntoTable wrap their steps in excuteInTransaction,
 * so the steps are committed together or rolled back together when one throws.
 */
package com.talvalio.database.H5DB;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class H5BaseDao<T>
{
    protected static final String TAG = BaseDao.class.getSimpleName();

    /**
     * Runs the callable inside one transaction on the helper's connection source and returns its
     * value; if the callable throws, ORMLite rolls the transaction back and rethrows the failure
     * as an SQLException.
     */
    public <ReturnType>ReturnType excuteInTransaction(Callable<ReturnType> callable) throws SQLException {
     return TransactionManager.callInTransaction(H5DatabaseHelper.getHelper().getConnectionSource(),callable);
    }

    /**
     * 插入一条记录
     */
    public int add(T t) throws SQLException
    {
        // The DAO is looked up by t.getClass(), so the table used follows the object's runtime
        // class; a null t fails before any database call.
        return H5DatabaseHelper.getHelper().getDao(t.getClass()).create(t);
    }

    /**
     * 插入一条数据,如果存在则更新,如果不存在则插入
     *
     * @param t
     * @return
     * @throws SQLException
     */
    public Dao.CreateOrUpdateStatus addOrUpdate(T t) throws SQLException
    {
        // ORMLite decides by the id: an existing row is updated, otherwise a new one is created,
        // and the returned status says which happened.
        return H5DatabaseHelper.getHelper().getDao(t.getClass()).createOrUpdate(t);
    }

    /**
     * 插入一条数据,如果存在则不插入.
     */
    public T addIfNotExists(T t) throws SQLException
    {
        // Returns the row already stored under t's id when there is one, otherwise inserts t and
        // returns it.
        return (T) H5DatabaseHelper.getHelper().getDao(t.getClass()).createIfNotExists(t);
    }

    /**
     * 根据实体删除
     *
     * @param t
     * @return
     */
    public int delete(T t) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(t.getClass()).delete(t);
    }

    /**
     * 删除集合中的所有实体
     *
     * @param data
     * @param clazz
     * @return
     * @throws SQLException
     */
    public int delete(Collection<T> data, Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).delete(data);
    }

    /**
     * 根据id删除
     *
     * @param id
     * @param clazz
     * @return
     * @throws SQLException
     */
    public <ID> int deleteById(ID id, Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).deleteById(id);
    }

    /**
     * 根据实体更新
     *
     * @param t
     * @return
     */
    public int update(T t) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(t.getClass()).update(t);
    }


    /**
     * 按照条件查询信息
     */
    public List<T> query(PreparedQuery<T> preparedQuery, Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).query(preparedQuery);
    }

    /**
     * 查询构造器
     *
     * @param clazz
     * @return
     */
    public <ID> QueryBuilder<T, ID> queryBuilder(Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).queryBuilder();
    }

    /**
     * 按照id查询
     *
     * @param id
     * @param clazz
     * @return
     */
    public <ID> T queryById(ID id, Class<T> clazz) throws SQLException
    {
        // Returns null when no row has this id.
        return (T) H5DatabaseHelper.getHelper().getDao(clazz).queryForId(id);
    }

    /**
     * 按照键值对查询集合
     *
     * @param keyFieldValues 字段对值的Map对象Map<字段名, 要查询的值>
     * @param clazz
     * @return
     */
    public List<T> queryByKeyFieldValues(Map<String, Object> keyFieldValues, Class<T> clazz) throws SQLException
    {
        // Only rows that match every entry of the map are returned.
        return H5DatabaseHelper.getHelper().getDao(clazz).queryForFieldValues(keyFieldValues);
    }

    /**
     * 返回表中所有记录
     *
     * @param clazz
     * @return
     */
    public List<T> queryAllRecords(Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).queryForAll();
    }

    /**
     * 删除原有表中的数据，然后把传入的记录插入到数据表中
     *
     */
    public void resetTable(Class<T> clazz, List<T> records) throws SQLException
    {
        // Empties the table by dropping and recreating it, then inserts each record, all in one
        // transaction; with an empty list the table ends up empty.
        excuteInTransaction(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                clearTable(clazz);
                for (T temp : records)
                {
                    add(temp);
                }
                return true;
            }
        });

    }

    public void deleteAll(final Class<T> clazz) throws SQLException
    {
        // Unlike clearTable, this keeps the table and removes rows one at a time: it loads every
        // row, then deletes each by entity, so n rows cost n plus one statements.
        excuteInTransaction(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<T> allList = queryAllRecords(clazz);
                for(T temp: allList)
                {
                    delete(temp);
                }
                return true;
            }
        });
    }

    /**
     * 为了提高新增记录速度，采用数据库事务机制
     *
     * @param records
     * @return
     */
    public int addRecordsIntoTable(List<T> records) throws SQLException
    {
        return excuteInTransaction(new Callable<Integer>()
        {
            @Override
            public Integer call() throws Exception
            {
                // Counts the inserts that report rows.
                int index = -1;
                // A null list returns -1 while an empty list returns 0, so callers can tell the
                // two apart.
                if (records != null)
                {
                    index = 0;
                    for (T temp : records)
                    {
                        // For example, three records where the second insert reports 0 rows leave
                        // index at 2.
                        index = (add(temp) > 0 ? ++index : index);
                    }
                }
                return index;
            }
        });
    }

    /**
     * 清空表中数据
     *
     * @param clazz
     * @return
     */
    public int clearTable(Class clazz) throws SQLException
    {
        // Passing true makes the drop ignore errors, so a missing table still gets created; the
        // result is createTable's return value, not the number of rows removed.
        TableUtils.dropTable(H5DatabaseHelper.getHelper().getConnectionSource(), clazz, true);
        return TableUtils.createTable(H5DatabaseHelper.getHelper().getConnectionSource(), clazz);
    }

    /**
     * 判断某个id的数据是否存在在表中
     *
     * @param id
     * @param clazz
     * @return
     * @throws SQLException
     */
    public <ID> boolean isIdExists(ID id, Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).idExists(id);
    }


    /**
     * 返回表中记录的数目
     *
     * @param clazz
     * @return
     */
    public long countOf(Class<T> clazz) throws SQLException
    {
        return H5DatabaseHelper.getHelper().getDao(clazz).countOf();
    }

}
