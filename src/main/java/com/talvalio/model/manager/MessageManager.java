package com.talvalio.model.manager;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.EventUtil;
import com.drarinor.applib.utils.LogUtils;
import com.talvalio.common.easeChat.EaseChatUtil;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.database.dao.MessageBulkDao;
import com.talvalio.database.dao.MessageCategoryDao;
import com.talvalio.database.dao.MessageDao;
import com.talvalio.model.entity.Block;
import com.talvalio.model.entity.Message;
import com.talvalio.model.entity.MessageBulk;
import com.talvalio.model.entity.MessageCategory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 消息管理
 */
public class MessageManager {

    private static final int MAX_DISP_MSG_NUMBER = 99;
    private static final String TAG = "MessageManager";

    /**
     * 查询消息类型
     *
     * @return 消息类型列表
     */
    public static List<MessageCategory> getMessageCategory() {
        // This and the other query methods return an empty list, never null, when the query fails
        // or yields null.
        List<MessageCategory> messages = new ArrayList<>();
        // 查询消息类型
        boolean isException = false;
        try {
            messages = MessageCategoryDao.getInstance().queryAllRecords(MessageCategory.class);
        } catch (SQLException e) {
            isException = true;
            LogUtils.e(TAG, "A Exception occur when query message", e);
        }

        if (isException || messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    /**
     * 查询消息
     *
     * @return 消息列表
     */
    public static List<Message> getMessages() {
        List<Message> messages = new ArrayList<>();
        // 查询消息
        boolean isException = false;
        try {
            messages = MessageDao.getInstance().queryAllRecords(Message.class);
        } catch (SQLException e) {
            isException = true;
            LogUtils.e(TAG, "A Exception occur when query message", e);
        }

        if (isException || messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    /**
     * 根据class type 获取消息
     *
     * @param bizType 消息类型
     * @return 消息列表
     */
    public static List<Message> getBizTypeMessages(String bizType) {
        List<Message> messages = new ArrayList<>();
        // 查询消息
        boolean isException = false;
        try {
            Map<String, Object> countMap = new HashMap<>();
            countMap.put("bizType", bizType);
            messages = MessageDao.getInstance().queryByKeyFieldValues(countMap, Message.class);
        } catch (SQLException e) {
            isException = true;
            LogUtils.e(TAG, "A Exception occur when query message", e);
        }

        if (isException || messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    /**
     * 删除消息类别
     */
    public static void deleteMessageCategory() {
        try {
            // Clears the whole category table. An SQLException is only logged, so the caller
            // cannot tell that the clear failed.
            MessageCategoryDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    MessageCategoryDao.getInstance().clearTable(MessageCategory.class);
                    return null;
                }
            });

        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite", e);
            return;
        }
    }

    /**
     * 重置消息类别
     *
     * @return 是否成功
     */
    public static boolean resetMessageCategory(final List<MessageCategory> messageCategory) {
        boolean isSuccess = true;
        try {
            // deleteMessageCategory and addMessageCategory each catch their own SQLException.
            // Their failures therefore do not leave the callable, and the result stays true. False
            // comes only from the outer transaction throwing.
            isSuccess = (Boolean) MessageCategoryDao.getInstance().excuteInTransaction(new Callable<Object>() {
                public Boolean call() throws Exception {
                    deleteMessageCategory();
                    for (MessageCategory op : messageCategory) {
                        addMessageCategory(op);
                    }

                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when resetCars by ormlite", e);
            return false;
        }

        return isSuccess;
    }

    /**
     * 重置消息
     *
     * @return 是否成功
     */
    public static synchronized boolean resetMessages(final List<Message> messages) {
        // Synchronized so two resets cannot interleave their delete and add steps.
        boolean isSuccess = true;
        try {
            isSuccess = (Boolean) MessageDao.getInstance().excuteInTransaction(new Callable<Object>() {
                public Boolean call() throws Exception {

                    // Only the first message's bizType is cleared. Every old message of that type
                    // is deleted, then the whole list is added. Messages of other types are added
                    // without clearing their type. An empty list changes nothing.
                    if (messages.size() > 0) {
                        List<Message> oldMessages = getBizTypeMessages(messages.get(0).getBizType());
                        for (Message message : oldMessages) {
                            deleteMessage(message.getMsgId());
                        }
                        for (Message op : messages) {
                            addMessage(op);
                        }
                    }

                    return true;
                }
            });
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when resetCars by ormlite", e);
            return false;
        }

        return isSuccess;
    }

    /**
     * 根据消息id删除消息
     *
     * @param messageId 消息id
     */
    public static void deleteMessage(final String messageId) {
        try {
            MessageDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String,Object> deleteContion = new HashMap<String,Object>();
                    deleteContion = new HashMap<String,Object>();
                    deleteContion.put("msg_id",messageId);
                    List<Message> itemsTodel = MessageDao.getInstance().queryByKeyFieldValues(deleteContion, Message.class);
                    // Only the first row matching msg_id is deleted, even if several match.
                    if(itemsTodel != null && !itemsTodel.isEmpty()){
                        Message m = itemsTodel.get(0);
                        if(m != null)
                            MessageDao.getInstance().delete(m);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite", e);
            return;
        }
    }

    /**
     * 根据消息类别更新未读消息数
     *
     * @param categoryType 消息类别
     * @param reallyReadSize 真正读了的未读消息数
     */
    public static void updateMessageCategory(final String categoryType, int reallyReadSize) {
        try {
            final int size = reallyReadSize;
            MessageCategoryDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Map<String,Object> deleteContion = new HashMap<String,Object>();
                    deleteContion = new HashMap<String,Object>();
                    deleteContion.put("category_type",categoryType);
                    List<MessageCategory> categorys = MessageCategoryDao.getInstance().queryByKeyFieldValues(deleteContion, MessageCategory.class);
                    if(categorys != null && !categorys.isEmpty()){
                        MessageCategory category = categorys.get(0);
                        // Only the first category of this type is changed. There is no floor here:
                        // 3 unread minus 5 read stores -2.
                        category.setCategoryUnReadNumber(category.getCategoryUnReadNumber() - size);
                        MessageCategoryDao.getInstance().update(category);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when deleteMessage(String messageId) by ormlite", e);
            return;
        }
    }

    /**
     * 添加消息类别
     *
     * @param messageCategory 要添加的消息类别
     * @return 成功或失败
     */
    public static int addMessageCategory(MessageCategory messageCategory) {
        // Returns the count from add, or -1 on SQLException.
        int ret = -1;
        try {
            ret = MessageCategoryDao.getInstance().add(messageCategory);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when addCar by ormlite", e);
        }
        return ret;
    }

    /**
     * 添加消息
     *
     * @param message 要添加的消息
     * @return 成功或失败
     */
    public static int addMessage(Message message) {
        int ret = -1;
        try {
            ret = MessageDao.getInstance().add(message);
        } catch (SQLException e) {
            LogUtils.e(TAG, "A Exception accur when addMessage by ormlite", e);
        }
        return ret;
    }

    /**
     * 添加消息列表
     *
     * @param messages 要添加的消息列表
     * @return 成功或失败
     */
    public static boolean addMessages(List<Message> messages) {
        boolean ret = true;
        // Not in a transaction. The loop stops at the first failing add and returns false.
        // Messages added before it stay stored.
        try {
            for (Message message : messages) {
                MessageDao.getInstance().add(message);
            }
        } catch (SQLException e) {
            ret = false;
            LogUtils.e(TAG, "A Exception accur when addCar by ormlite", e);
        }
        return ret;
    }

    /**
     * 全部删除消息
     */
    public static boolean deleteAllMessage() {
        boolean ret = true;
        try {
            MessageDao.getInstance().excuteInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    MessageDao.getInstance().deleteAll(Message.class);
                    return null;
                }
            });
        } catch (SQLException e) {
            ret = false;
            LogUtils.e(TAG, "A Exception accur when addCar by ormlite", e);
        }
        return ret;
    }

    public static void updateSPAfterReadAMsg(String msgType) {
        // "1" updates the important unread count and "2" the normal one. Any other type changes
        // nothing. Each count is lowered by one but never below 0, so 0 stays 0.
        if ("1".equals(msgType)) {
            int messageImportUnreadNum = SPManager.getMessageImportUnread();
            messageImportUnreadNum = messageImportUnreadNum - 1;
            messageImportUnreadNum = messageImportUnreadNum < 0 ? 0 : messageImportUnreadNum;
            SPManager.storeMessageImportUnread(messageImportUnreadNum);
        }else if("2".equals(msgType)) {
            int messageNormalUnreadNum = SPManager.getMessageNormalUnread();
            messageNormalUnreadNum = messageNormalUnreadNum - 1;
            messageNormalUnreadNum = messageNormalUnreadNum < 0 ? 0 : messageNormalUnreadNum;
            SPManager.storeMessageNormalUnread(messageNormalUnreadNum);
        }
    }

    public static void syncBlocksMsgUnreadCount() {
        int messageImportUnreadNum = 0;
        Block msgBlock = BlocksManager.getMyMsgBlock();
        if (msgBlock != null) {
            String badgeTextLogin = msgBlock.getBadgeTextLogin();
            // A "..." badge counts as 100. Other text goes through CastUtil with 0 as the default.
            // The stored value is replaced, not added to, and is 0 when there is no message block.
            if("...".equals(badgeTextLogin)){
                badgeTextLogin = String.valueOf(100);
            }
            messageImportUnreadNum += CastUtil.cast(badgeTextLogin,0);
        }
        SPManager.storeMessageImportUnread(messageImportUnreadNum);
        //发送 App_MessageChanged 消息，更新消息Tab 角标 或 外部监听
        EventUtil.sendEvent(new MyEvent("App_MessageChanged"), false);
    }

    /**
     * 调IM sdk api获取未读消息数量，然后更新到SP的 message_im_unread
     * @param srcActivity 可为空，token失效时用于跳转登录页
     */
    public static void syncIMMsgUnreadCount(@Nullable final Activity srcActivity) {
        new EaseChatUtil().getUnReadMessageCounts(new EaseChatUtil.GetUnReadMessageCounts() {
            @Override
            public void getSuccess(int unReadMessageCounts) {
                // Stores and broadcasts only when the count changed. Negative counts are ignored.
                if(SPManager.get("message_im_unread",0) != unReadMessageCounts
                        && unReadMessageCounts >= 0){
                    SPManager.set("message_im_unread",unReadMessageCounts);
                    //发送 App_MessageChanged 消息，更新消息Tab 角标 或 外部监听
                    EventUtil.sendEvent(new MyEvent("App_MessageChanged"), false);
                }
            }

            @Override
            public void getFail() {
            }

            @Override
            public void tokenInvalid() {
                // Opens the login page only for an activity that is given and not finishing.
                if(null != srcActivity && !srcActivity.isFinishing()){
                    UserManager.goToLoginActivityByTokenTimeOut(srcActivity);
                }
            }
        });
    }

    /**
     * 要求在子线程中调用
     */
    public static int syncIMMsgUnreadCountInHeavy() {
        // Blocks the caller for up to 10 s while the count is fetched on a new thread. Returns -1
        // on failure, token invalidation, timeout or interrupt.
        long startTime = System.currentTimeMillis();
        // A one-element array so the anonymous callback can hand back the count.
        final int[] unReadCount = {-1};
        final CountDownLatch latch = new CountDownLatch(1);

        new Thread(new Runnable() {
            @Override
            public void run() {
                new EaseChatUtil().getUnReadMessageCounts(new EaseChatUtil.GetUnReadMessageCounts() {
                    @Override
                    public void getSuccess(int unReadMessageCounts) {
                        if (SPManager.get("message_im_unread", 0) != unReadMessageCounts
                                && unReadMessageCounts >= 0) {
                            SPManager.set("message_im_unread", unReadMessageCounts);
                        }
                        // The count is returned here even when it is negative, although only
                        // non-negative counts are stored.
                        unReadCount[0] = unReadMessageCounts;
                        latch.countDown();
                    }

                    @Override
                    public void getFail() {
                        latch.countDown();
                    }

                    @Override
                    public void tokenInvalid() {
                        latch.countDown();
                    }
                });
            }
        }).start();

        try {
            // The await result is not checked. After a timeout the method goes on and returns
            // whatever unReadCount[0] holds.
            latch.await(10 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        LogUtils.d("--->", "syncIMMsgUnreadCountInHeavy cost: " + (System.currentTimeMillis() - startTime));
        return unReadCount[0];
    }

    //保存批量消息，click 为 1 时重置
    public static void saveBulkMsgs(int click,List<MessageBulk> list){
        // A click of 1 replaces every stored bulk message with list. Any other value saves list
        // through save.
        if(click == 1){
            MessageBulkDao.reset(list);
        }else{
            MessageBulkDao.save(list);
        }
    }

    public static List<MessageBulk> getBulkMsgs(){
        return MessageBulkDao.getAll();
    }
}
