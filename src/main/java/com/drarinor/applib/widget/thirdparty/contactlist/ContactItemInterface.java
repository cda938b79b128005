package com.drarinor.applib.widget.thirdparty.contactlist;

/**
 * 索引列表的一行数据
 */
public interface ContactItemInterface {
    /**
     * 用于排序和分组的字符串（如拼音），按首字符归入分组
     */
    String getItemForIndex();

    /**
     * 列表中显示的文字
     */
    String getDisplayInfo();
}
