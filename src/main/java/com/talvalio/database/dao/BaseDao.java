/*
 * Wraps the ORMLite DAOs handed out by TalvaLioDatabaseHelper so subclasses and their static
 * helpers share one set of create, read, update and delete calls. Single-row methods pick the DAO
 * from the entity's runtime class, the others from the Class argument. Multi-step operations such
 * as deleteAll, resetTable and addRecordsIntoTable run their steps through excuteInTransaction on
 * the helper's connection source, so they either all take effect or none do.
 */
package com.talvalio.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.talvalio.database.TalvaLioDatabaseHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Thin layer over ORMLite DAOs from TalvaLioDatabaseHelper. Each call looks up the DAO again
 * and lets SQLException reach the caller.
 */
public abstract class BaseDao<T> {

    protected static final String TAG = "BaseDao";

    /**
     * The callable's work commits only if it returns normally; if it throws, ORMLite rolls the
     * transaction back and the error reaches the caller as an SQLException.
     */
    public <ReturnType> ReturnType excuteInTransaction(Callable<ReturnType> callable) throws SQLException {
        return TransactionManager.callInTransaction(TalvaLioDatabaseHelper.getHelper().getConnectionSource(), callable);
    }

    public int add(T o) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(o.getClass()).create(o);
    }

    public Dao.CreateOrUpdateStatus addOrUpdate(T o) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(o.getClass()).createOrUpdate(o);
    }

    public T addIfNotExists(T o) throws SQLException {
        // createIfNotExists hands back the stored row when one with the same id exists, otherwise
        // the newly created one; the cast restores the element type.
        return (T) TalvaLioDatabaseHelper.getHelper().getDao(o.getClass()).createIfNotExists(o);
    }

    public int delete(T o) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(o.getClass()).delete(o);
    }

    public int delete(Collection<T> entities, Class<T> cls) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(cls).delete(entities);
    }

    public <ID> int deleteById(ID id, Class<T> cls) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(cls).deleteById(id);
    }

    public int update(T o) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(o.getClass()).update(o);
    }

    public List<T> query(PreparedQuery<T> preparedQuery, Class<T> cls) throws SQLException {
       return TalvaLioDatabaseHelper.getHelper().getDao(cls).query(preparedQuery);
    }

    public <ID> QueryBuilder<T, ID> queryBuilder(Class<T> cls) throws SQLException {
        return TalvaLioDatabaseHelper.getHelper().getDao(cls).queryBuilder();
    }

    public <ID> T queryById(ID id, Class<T> cls) throws SQLException {
       return (T) TalvaLioDatabaseHelper.getHelper().getDao(cls).queryForId(id);
    }

    public List<T> queryByKeyFieldValues(Map<String, Object> keyFieldValues, Class<T> cls) throws SQLException {
        // Every map entry becomes an equality condition on a column, all joined with AND.
        return TalvaLioDatabaseHelper.getHelper().getDao(cls).queryForFieldValues(keyFieldValues);
    }

    public List<T> queryAllRecords(final Class<T> cls) throws SQLException{
        return TalvaLioDatabaseHelper.getHelper().getDao(cls).queryForAll();
    }

    public void deleteAll(final Class<T> cls) throws SQLException {
        excuteInTransaction(new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                // Rows are loaded and deleted one by one by entity, so the work grows with the
                // table size; the transaction keeps a partial delete from being committed.
                List<T> tListInTable =queryAllRecords(cls);
                for (T t: tListInTable
                     ) {
                    delete(t);
                }
                return true;
            }
        });
    }

    public void resetTable(final Class<T> cls, final List<T> newRecords) throws SQLException {
        excuteInTransaction(new Callable<Object>() {
            @Override
            public Boolean call() throws Exception {
                // The table is dropped and recreated in the same transaction as the inserts, so an
                // exception during any insert also undoes the clearing.
                clearTable(cls);
                for (Object record: newRecords
                ) {
                    add((T)record);
                }
                return true;
            }
        });
    }

    /**
     * 清空表中所有数据
     */
    public int clearTable(Class cls) throws SQLException {
        // Passing true for ignoreErrors lets the drop pass when the table does not exist yet; the
        // table is then recreated empty for cls.
        TableUtils.dropTable(TalvaLioDatabaseHelper.getHelper().getConnectionSource(), cls, true);
        return TableUtils.createTable(TalvaLioDatabaseHelper.getHelper().getConnectionSource(), cls);
    }

    public <ID> boolean isIdExists(ID id, Class<T> cls) throws SQLException {
        Dao<T, ID> dao = TalvaLioDatabaseHelper.getHelper().getDao(cls);
        return dao.idExists(id);
    }

    public int addRecordsIntoTable(final List<T> records) throws SQLException{
        return excuteInTransaction(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Returns -1 for a null list and otherwise the number of records whose create
                // reported more than zero rows; for three records that each insert one row the
                // result is 3.
                int result = -1;
                if (records != null){
                    result = 0;
                    for (T record : records) {
                        if (add(record) > 0 ) result++;
                    }
                }
                return result;
            }
        });
    }

    public long countOf(Class<T> cls) throws SQLException {
        Dao<T, String> dao = TalvaLioDatabaseHelper.getHelper().getDao(cls);
        return dao.countOf();
    }

}
