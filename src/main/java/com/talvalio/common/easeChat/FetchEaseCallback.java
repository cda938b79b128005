package com.talvalio.common.easeChat;

import com.talvalio.model.entity.Conversation;

import java.util.List;

/**
 * 易聊数据获取回调。一个请求只回调其中一个结果方法：
 * 商家连接信息走 FetchSuccess(Object...)（[0] 为 EaseUser，[1] 为 EaseShop），
 * 会话列表和聊天配置走 FetchSuccess(List)，失败走 FetchFalse，token 失效走 tokenInvalid。
 */
public interface FetchEaseCallback {

    void FetchSuccess(Object... objs);

    void FetchSuccess(List<Conversation> objs);

    void FetchFalse(String error);

    void tokenInvalid();
}
