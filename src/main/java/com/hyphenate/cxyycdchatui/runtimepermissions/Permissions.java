package com.hyphenate.cxyycdchatui.runtimepermissions;

/**
 * 授权请求结果
 * <ul>
 *     <li>{@link #GRANTED}</li>
 *     <li>{@link #DENIED}</li>
 *     <li>{@link #NOT_FOUND}</li>
 * </ul>
 *
 */

enum Permissions {
    GRANTED ,//授予权限
    DENIED,//拒绝权限
    /**
     * Result that is neither GRANTED nor DENIED.
     */
    NOT_FOUND
}
