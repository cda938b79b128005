package com.talvalio.eventbus;

/**=======================
 * Eventbus的事件ID标识
 *=======================
 */
public enum EventId {

    // 权限申请
    PERMISSION_FINISH


}
