package com.talvalio.model.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talvalio.database.dao.BlockDao;
import com.talvalio.model.entity.Block;

import java.util.ArrayList;
import java.util.List;

/**
 * "我的"页面栏目的本地缓存 (Block 表, 按位置 position 存取, 如 "mine").
 * 头部栏目(资产/优惠券/积分)与消息栏目单独显示, 其余按组显示.
 */
public class BlocksManager {

    public static final String POSITION_MINE = "mine";
    /** 消息栏目 */
    public static final String EVENT_ID_MY_MESSAGE = "cxyapp_e_my_message";
    /** 头部栏目, 依此顺序显示 */
    private static final String[] HEAD_EVENT_IDS = {"cxyapp_e_my_asset", "cxyapp_e_my_coupon", "cxyapp_e_my_integral"};

    /**
     * 该位置栏目的服务器更新时间, 作为下次请求的 updateTime; 没有缓存时为空串
     */
    @NonNull
    public static String getUpdateTime(String position) {
        for (Block block : getBlocks(position)) {
            if (!TextUtils.isEmpty(block.getUpdateTime())) {
                return block.getUpdateTime();
            }
        }
        return "";
    }

    public static boolean setBlocks(String position, List<Block> blocks) {
        return BlockDao.set(position, blocks);
    }

    @NonNull
    public static List<Block> getBlocks(String position) {
        return BlockDao.get(position);
    }

    /**
     * "我的"页面的消息栏目, 没有时为 null
     */
    @Nullable
    public static Block getMyMsgBlock() {
        for (Block block : getBlocks(POSITION_MINE)) {
            if (EVENT_ID_MY_MESSAGE.equals(block.getEventId())) {
                return block;
            }
        }
        return null;
    }

    /**
     * 头部栏目(资产/优惠券/积分), 未登录时不含登出后隐藏的栏目
     */
    @NonNull
    public static List<Block> findHeadBlocks(List<Block> blocks) {
        List<Block> result = new ArrayList<>();
        if (blocks == null) {
            return result;
        }
        for (String eventId : HEAD_EVENT_IDS) {
            for (Block block : blocks) {
                if (eventId.equals(block.getEventId()) && isVisible(block)) {
                    result.add(block);
                }
            }
        }
        return result;
    }

    /**
     * 按 type 把连续的栏目分组, 去掉头部栏目和未登录时隐藏的栏目; 不返回空组
     */
    @NonNull
    public static List<List<Block>> groupBlocks(List<Block> blocks) {
        List<List<Block>> groups = new ArrayList<>();
        if (blocks == null) {
            return groups;
        }
        List<Block> group = null;
        String groupType = null;
        for (Block block : blocks) {
            if (block == null || isHeadBlock(block) || !isVisible(block)) {
                continue;
            }
            if (group == null || !TextUtils.equals(groupType, block.getType())) {
                group = new ArrayList<>();
                groups.add(group);
                groupType = block.getType();
            }
            group.add(block);
        }
        return groups;
    }

    /**
     * 两组栏目的内容是否完全相同
     */
    public static boolean isEquals(List<List<Block>> groups1, List<List<Block>> groups2) {
        if (groups1 == null || groups2 == null) {
            return groups1 == groups2;
        }
        if (groups1.size() != groups2.size()) {
            return false;
        }
        for (int i = 0; i < groups1.size(); i++) {
            List<Block> g1 = groups1.get(i);
            List<Block> g2 = groups2.get(i);
            if (g1 == null ? g2 != null : !g1.equals(g2)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHeadBlock(Block block) {
        for (String eventId : HEAD_EVENT_IDS) {
            if (eventId.equals(block.getEventId())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVisible(Block block) {
        return UserManager.isLogined() || !block.isHideInLogout();
    }
}
