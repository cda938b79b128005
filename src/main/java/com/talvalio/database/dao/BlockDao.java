/*
 * Stores Block rows grouped by their position column: a lazily created singleton gives the BaseDao
 * helpers, reset replaces the whole table, set replaces only one position's blocks in a
 * transaction, and get reads one position's blocks, returning an empty list rather than null.
 */
package com.talvalio.database.dao;

import android.support.annotation.NonNull;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.Block;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class BlockDao extends BaseDao<Block> {

    private static volatile BlockDao instance;

    public static BaseDao<Block> getInstance() {
        if (instance == null) {
            synchronized (BlockDao.class){
                if (instance == null){
                    instance = new BlockDao();
                }
            }
        }
        return instance;
    }

    public static boolean reset(List<Block> values) {
        // A null or empty list returns false before touching the table, so calling it with nothing
        // leaves the stored blocks as they are.
        if (values == null || values.size() == 0){
            return false;
        }
        boolean result = false;
        try {
            getInstance().resetTable(Block.class, values);
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return result;
    }

    public static boolean set(String position, final List<Block> blocks) {
        // The old rows are read before the transaction starts; they are then deleted by entity and
        // the new list added, so a failure rolls back to the old blocks and yields false.
        final List<Block> oldBlocks = get(position);
        boolean result = false;
        try {
            result = getInstance().excuteInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    getInstance().delete(oldBlocks, Block.class);
                    // A null or empty list just removes the position's blocks and still counts as
                    // success.
                    if (blocks != null && blocks.size() > 0) {
                        for (Block block : blocks) {
                            getInstance().add(block);
                        }
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

    @NonNull
    public static List<Block> get(String position) {
        List<Block> result = null;
        HashMap<String, Object> keyValues = new HashMap<>();
        keyValues.put("position", position);
        try {
           result = getInstance().queryByKeyFieldValues(keyValues, Block.class);
        } catch (SQLException e) {
            LogUtils.e(TAG, e);
        }
        return result == null ? new ArrayList<Block>() : result;
    }
}
