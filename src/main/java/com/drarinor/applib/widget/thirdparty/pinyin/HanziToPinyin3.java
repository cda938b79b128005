package com.drarinor.applib.widget.thirdparty.pinyin;

import com.hyphenate.util.HanziToPinyin;

/**
 * 汉字转拼音：即环信SDK的HanziToPinyin（getInstance()、get(String)及其Token）
 */
public class HanziToPinyin3 extends HanziToPinyin {

    protected HanziToPinyin3(boolean hasChinaCollator) {
        super(hasChinaCollator);
    }
}
