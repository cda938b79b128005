/*
 * Fetches the blocks for one page position, caches them and updates stored counters. getBlocks
 * sends the position with its last update time and throws NormalException on a non-OK code. When
 * the server flags new data, it stores the total and unread-message counts, flattens the nested
 * block groups through parseBlockMap and saves the list with BlocksManager.
 */
package com.talvalio.http.network;

import android.support.annotation.NonNull;

import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.CastUtil;
import com.drarinor.applib.utils.StringUtil;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.entity.Block;
import com.talvalio.model.manager.BlocksManager;
import com.talvalio.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.talvalio.util.protocol.ProtocolUtil;

/**
 * Description: 获取模块信息
 */
public class BlocksNetManager extends BaseNetManager {
    public static final String POSITIONS = "positions";

    /**
     * These use the same key strings as the inherited UPDATE_FLAG and UPDATE_TIME, which they
     * hide.
     */
    public static final String UPDATE_FLAG = "updateFlag";

    public static final String UPDATE_TIME = "updateTime";

    public static final String TOTAL_COUNT = "totalCount";
    public static final String BLOCKS = "blocks";


    public static List<Block> getBlocks(String position) throws NormalException {
        Map<String, Object> params = new HashMap<>();
        params.put(UPDATE_TIME, BlocksManager.getUpdateTime(position));
        params.put(POSITIONS, position);
        BaseResponse baseResponse = post(params, "appgw.service.appService.new.getBlocks");

        List<Block> blockList = new ArrayList<>();

        // Failure codes are thrown rather than returned, so an empty list reaches the caller only
        // for a successful reply.
        if (!ProtocolUtil.HTTP_OK.equals(baseResponse.getCode())) {
            throw new NormalException(baseResponse.getMsg(), baseResponse.getCode());
        }
        // 获得返回的数据信息
        Map<String, Object> dataMap = baseResponse.getData();
        if (dataMap != null && dataMap.size() > 0) {
            // Only updateFlag "1" means new data. Otherwise the counts and the stored blocks are not
            // touched and the list stays empty.
            if (UPDATE_FLAG_HAD_DATA.equals(dataMap.get(UPDATE_FLAG))) {
                // 更新时间
                String updateTime = StringUtil.nullToEmpty(dataMap.get(UPDATE_TIME));

                // The total is stored as a string, empty when the reply has none; the reply's
                // update time read above is stamped on every block parsed below.
                SPManager.set("mine_total_count", StringUtil.nullToEmpty(dataMap.get(TOTAL_COUNT)));
                // 更新用户消息总数
                if (UserManager.isLogined()) {
                    // messageCount is converted to an int with 0 as the default passed to
                    // CastUtil; a logged-out user always gets 0.
                    SPManager.set("msg_total_unread_count", CastUtil.cast(StringUtil.nullToEmpty(dataMap.get("messageCount")), 0));
                } else {
                    SPManager.set("msg_total_unread_count", 0);
                }

                if (dataMap.containsKey(BLOCKS)) {
                    // blocks maps each position to a list of groups, and each group is a list of
                    // block maps. A value of another shape throws ClassCastException where it is
                    // cast.
                    Map<String, Object> blocksMap = (Map<String, Object>) dataMap.get(BLOCKS);
                    // 解析出模块信息
                    if (blocksMap.containsKey(position)) {
                        List blocksList = (List) blocksMap.get(position);
                        if (blocksList != null && blocksList.size() > 0) {
                            Iterator iter = blocksList.iterator();
                            while (iter.hasNext()) {
                                // 判断是否集合
                                List tmpList = (List) iter.next();
                                // Null or empty groups are skipped. Groups are flattened in order,
                                // so [[a, b], [], [c]] gives [a, b, c].
                                if (tmpList == null || tmpList.size() <= 0) {
                                    continue;
                                }
                                // 遍历集合，解析block
                                Iterator tmpIter = tmpList.iterator();
                                while (tmpIter.hasNext()) {
                                    Map tmpMap = (Map) tmpIter.next();
                                    Block block = parseBlockMap(position, updateTime, tmpMap);
                                    blockList.add(block);
                                }
                            }
                        }
                    }
                }
                // Stored only with new data: without it the blocks kept so far stay.
                BlocksManager.setBlocks(position, blockList);
            }
        }

        return blockList;
    }

    /**
     * Maps server keys onto a Block, with missing strings set to empty. Only type me_myOrder gets
     * a type name and info text. hideInLogout is true only when logoutHindFlag is 1, and showBadge
     * is true only for the exact string true.
     */
    public static Block parseBlockMap(@NonNull String position, @NonNull String updateTime, @NonNull Map<String, String> blockMap) {
        Block block = new Block();
        block.setName(StringUtil.nullToEmpty(blockMap.get("leftTitle")));
        block.setPosition(position);
        block.setEventId(StringUtil.nullToEmpty(blockMap.get("umentEventId")));
        String type = StringUtil.nullToEmpty(blockMap.get("type"));
        block.setType(type);
        String typeName = "";
        String typeInfo = "";
        if ("me_myOrder".equals(type)) {
            typeName = MainApplication.getStringById(R.string.my_order);
            typeInfo = "查看更多";
        }
        block.setTypeName(typeName);
        block.setTypeInfo(typeInfo);
        block.setValueLogin(StringUtil.nullToEmpty(blockMap.get("rightTipLogin")));
        block.setValueLogout(StringUtil.nullToEmpty(blockMap.get("rightTipLogout")));
        block.setBadgeTextLogin(StringUtil.nullToEmpty(blockMap.get("badgeTextLogin")));
        block.setBadgeTextLogout(StringUtil.nullToEmpty(blockMap.get("badgeTextLogout")));
        block.setIconUrl(StringUtil.nullToEmpty(blockMap.get("iconUrl")));
        block.setTargetUrl(StringUtil.nullToEmpty(blockMap.get("targetUrl")));
        block.setHideInLogout("1".equals(StringUtil.nullToEmpty(blockMap.get("logoutHindFlag"))));
        block.setShowBadge("true".equals(StringUtil.nullToEmpty(blockMap.get("showBadge"))));
        block.setUpdateTime(updateTime);
        return block;
    }
}
