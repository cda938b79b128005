package com.talvalio.model.entity;

import java.io.Serializable;

/**
 * 栏目组的实体类型, 只被 BlocksDao 引用; 栏目本身存于 Block 表 (见 BlocksManager).
 */
public class Blocks implements Serializable {

    private static final long serialVersionUID = -3046115207335094874L;
}
