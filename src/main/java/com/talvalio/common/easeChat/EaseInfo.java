package com.talvalio.common.easeChat;

import android.app.Activity;

import com.talvalio.model.entity.EaseChatConfig;
import com.talvalio.model.entity.EaseShop;
import com.talvalio.model.entity.EaseUser;
import com.talvalio.model.manager.EaseChatConfigManager;
import com.talvalio.model.manager.EaseuserManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EaseInfo {


    public EaseInfo() {
    }

    public boolean setEaseUser(EaseUser easeUser) {
        return new EaseuserManager().setEaseUser(easeUser);
    }

    public EaseUser getEaseUser(String accountId) {
        EaseuserManager easeuserManager = new EaseuserManager();
        return easeuserManager.getEaseUserByAccountId(accountId);
    }

    public void fetchConnectionShopInfo(String accountId, EaseShop shop, Activity activity, FetchEaseCallback callback) {
        FetchConnectionShopInfo fetchConnectionShopInfo = new FetchConnectionShopInfo(accountId, shop, activity, callback);
        fetchConnectionShopInfo.execute();
    }


    public void fetchConnectionShopInfo(String accountId, EaseShop shop, Activity activity, boolean showLoadingPd, FetchEaseCallback callback) {
        FetchConnectionShopInfo fetchConnectionShopInfo = new FetchConnectionShopInfo(accountId, shop, activity, showLoadingPd, callback);
        fetchConnectionShopInfo.execute();
    }

    public boolean resetEaseChatConfig(List<EaseChatConfig> easeChatConfigs) {
        List<EaseChatConfig> configs = new ArrayList();
        // Caches a copy, so later changes to the caller's list leave the cache as it is; the list
        // passed in is what gets stored.
        configs.addAll(easeChatConfigs);
        mEaseChatConfigsSoftReference = new SoftReference(configs);
        return EaseChatConfigManager.resetEaseChatConfig(easeChatConfigs);
    }

    /**
     * A soft reference, so the system may drop it under memory pressure and the next read reloads
     * from storage.
     */
    static private SoftReference<List<EaseChatConfig>> mEaseChatConfigsSoftReference;
    static private long mLastGetConfigTimes = 0;
    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms between network refreshes.
     */
    static private final long MIN_CHECK_UPDATE_EASE_CONFIG = 8 * 60 * 60 * 1000;    //8个小时

    /**
     * Fills configs and returns true when the caller should fetch from the network.
     */
    public boolean getEaseChatConfigInfo(List<EaseChatConfig> configs) {
        if (mEaseChatConfigsSoftReference == null || mEaseChatConfigsSoftReference.get() == null) {
            boolean isGot = EaseChatConfigManager.getEaseChatConfigs(configs);
            if (!isGot) {
                // A failed load caches an empty list, so the next call takes the cached path with
                // no configs.
                configs.clear();
            }

            List<EaseChatConfig> list = new ArrayList();
            list.addAll(configs);
            mEaseChatConfigsSoftReference = new SoftReference(list);
            // A cold cache always asks for a refresh and leaves the last-check time unchanged.
            return true;
        }

        List<EaseChatConfig> cacheConfigs = mEaseChatConfigsSoftReference.get();
        configs.clear();
        configs.addAll(cacheConfigs);
        long timeStamp = System.currentTimeMillis();
        // abs means a clock set back by less than 8 hours also counts as recent; since the time
        // starts at 0, the first cached read asks for a refresh.
        if (Math.abs(timeStamp - mLastGetConfigTimes) < MIN_CHECK_UPDATE_EASE_CONFIG) {
            return false;
        }

        mLastGetConfigTimes = timeStamp;
        return true;
    }

    /**
     * 获取聊天配置信息
     *
     * @param activity      上下文
     * @param showLoadingPd 是否显示加载框
     * @param callback      回调
     */
    public void FetchChatConfigInfo(final Activity activity, boolean showLoadingPd, FetchEaseCallback callback) {
        FetchChatConfigInfoTask fetchEaseChatConfigsTask = new FetchChatConfigInfoTask(activity, showLoadingPd, callback);
        fetchEaseChatConfigsTask.execute();
    }
}
