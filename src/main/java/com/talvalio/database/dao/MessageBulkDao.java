/*
 * Stores MessageBulk rows: getAll reads them all or an empty list on error, reset replaces the
 * table, and save inserts or updates a batch in one transaction without removing rows left out of
 * it.
 */
package com.talvalio.database.dao;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.model.entity.MessageBulk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageBulkDao extends BaseDao<MessageBulk> {

    private static volatile MessageBulkDao instance;

    public static BaseDao<MessageBulk> getInstance() {
        if (instance == null) {
            synchronized (MessageBulkDao.class){
                if (instance == null){
                    instance = new MessageBulkDao();
                }
            }
        }
        return instance;
    }

    public static List<MessageBulk> getAll() {
        List<MessageBulk> result = null;
        try {
            result = getInstance().queryAllRecords(MessageBulk.class);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result == null ? new ArrayList<MessageBulk>() : result;
    }

    public static boolean reset(List<MessageBulk> messageBulks) {
        boolean result = false;
        try {
            // Unlike save, this drops every stored row first, so bulks missing from the list are
            // gone afterwards.
            getInstance().resetTable(MessageBulk.class, messageBulks);
            result = true;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }

    public static boolean save(final List<MessageBulk> messageBulks){
        if (messageBulks == null || messageBulks.size() == 0){
            // Nothing to write counts as success, and no transaction is opened.
            return true;
        }
        boolean result = false;
        try {
            result =  getInstance().excuteInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (MessageBulk newbulk : messageBulks) {
                        // createOrUpdate decides by id, so a bulk already stored is overwritten
                        // and a new one inserted; any failure rolls the batch back and save
                        // returns false.
                        getInstance().addOrUpdate(newbulk);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return result;
    }
}
