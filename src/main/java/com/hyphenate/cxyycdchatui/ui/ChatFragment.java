package com.hyphenate.cxyycdchatui.ui;

import android.os.Bundle;

import com.drarinor.applib.bean.MyEvent;
import com.drarinor.applib.utils.EventUtil;
import com.hyphenate.cxyycdchatui.helper.ChatUtil;
import com.hyphenate.easeui.model.GoodsShortcutViolation;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.util.List;
import java.util.Map;

/**
 * 与商家的单聊页面。在 EaseUI 聊天页的基础上登记为当前聊天页（ChatUtil 向当前聊天发消息时使用），
 * 带上打开聊天时的扩展参数、功能菜单和违章快捷入口；关闭时通知应用刷新未读数。
 */
public class ChatFragment extends EaseChatFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatUtil.setChatFragmentInstance(this);
        Bundle args = getArguments();
        if (mExpInfo == null && args != null) {
            mExpInfo = args.getString(ChatUtil.EXTRA_IM_EXTEND_PARAMS);
        }
    }

    /**
     * 聊天功能菜单（iconUrl、title、type、umengEvent、rspUrl、actionType）
     */
    public List<Map<String, Object>> getChatMenus() {
        return ChatUtil.getChatMenus();
    }

    /**
     * 违章快捷入口，没有待处理违章时为 null
     */
    public GoodsShortcutViolation getGoodsShortcutViolation() {
        return ChatUtil.getGoodsShortcutViolation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 聊天页关闭后消息已读，通知应用同步未读数；会话列表页据 PageFinishEvent 不重复刷新
        EventUtil.sendEvent(new MyEvent(EventUtil.EventTag.EVENT_NOTIFY_MESSAGE_CHANGED_FROM_IM)
                .setData("PageFinishEvent", true), false);
    }
}
