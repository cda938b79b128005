package com.talvalio.database.dao;

import com.talvalio.model.entity.Message;

/**=======================
 * 消息表的管理类
 *=======================
 */
public class MessageDao extends BaseDao<Message> {

    private static volatile MessageDao instance;

    /**
     * Same lazy shared instance as the other DAOs; this class adds no methods of its own.
     */
    public static BaseDao<Message> getInstance() {
        if (instance == null) {
            synchronized (MessageDao.class) {
                if (instance == null) {
                    instance = new MessageDao();
                }
            }
        }
        return instance;
    }
}
