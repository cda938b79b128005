package com.drarinor.applib.widget.thirdparty.contactlist;

import java.util.Arrays;
import java.util.List;

/**
 * 分组索引
 * <p>
 * 默认分组为：FAVORITE、A-Z、OTHER。条目按索引字符串的首字符归组，不在分组中的归入 OTHER。
 * 子类可以用 {@link #setSections(String[])} 换分组、重写 {@link #getSectionIndex(String)} 改归组规则，
 * 换完后调用 {@link #initPositions(List)} 重新计算位置。
 */
public class ContactsSectionIndexer {

    /** 收藏/置顶分组，索引字符串等于它的条目排在最前 */
    public static final String FAVORITE = "★";
    public static final int FAVORITE_INDEX = 0;
    /** 其他分组 */
    public static final String OTHER = "#";

    protected String[] mSections = new String[]{FAVORITE, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", OTHER};

    /** 每个分组第一条的位置，没有条目为 -1 */
    private int[] mPositions = new int[0];
    /** 每个位置所属的分组 */
    private int[] mSectionOfPosition = new int[0];

    public ContactsSectionIndexer(List<ContactItemInterface> items) {
        initPositions(items);
    }

    public void setSections(String[] sections) {
        if (sections != null) {
            this.mSections = sections;
        }
    }

    public String[] getSections() {
        return mSections;
    }

    /**
     * 按列表当前顺序计算每个分组的起始位置
     */
    public void initPositions(List<ContactItemInterface> items) {
        int sectionCount = mSections.length;
        int[] positions = new int[sectionCount];
        Arrays.fill(positions, -1);
        int size = items == null ? 0 : items.size();
        int[] sectionOfPosition = new int[size];
        for (int i = 0; i < size; i++) {
            ContactItemInterface item = items.get(i);
            int section = getSectionIndex(item == null ? null : item.getItemForIndex());
            if (section < 0 || section >= sectionCount) {
                section = getOtherIndex();
            }
            sectionOfPosition[i] = section;
            if (positions[section] == -1) {
                positions[section] = i;
            }
        }
        this.mPositions = positions;
        this.mSectionOfPosition = sectionOfPosition;
    }

    /**
     * 索引字符串所属的分组序号
     */
    public int getSectionIndex(String indexKey) {
        if (indexKey == null) {
            return getOtherIndex();
        }
        indexKey = indexKey.trim();
        if (indexKey.length() == 0) {
            return getOtherIndex();
        }
        if (indexKey.startsWith(FAVORITE)) {
            return FAVORITE_INDEX;
        }
        String first = String.valueOf(indexKey.charAt(0)).toUpperCase();
        for (int i = 0; i < mSections.length; i++) {
            if (mSections[i].equals(first)) {
                return i;
            }
        }
        return getOtherIndex();
    }

    /**
     * 索引字符串所属分组的标题
     */
    public String getSectionTitle(String indexKey) {
        return mSections[getSectionIndex(indexKey)];
    }

    private int getOtherIndex() {
        for (int i = mSections.length - 1; i >= 0; i--) {
            if (OTHER.equals(mSections[i])) {
                return i;
            }
        }
        return mSections.length - 1;
    }

    /**
     * 分组第一条的位置；分组为空时取后面第一个非空分组，都为空时取前面最近的非空分组，列表为空返回 -1
     */
    public int getPositionForSection(int section) {
        if (mPositions.length == 0) {
            return -1;
        }
        if (section < 0) {
            section = 0;
        }
        if (section >= mPositions.length) {
            section = mPositions.length - 1;
        }
        for (int i = section; i < mPositions.length; i++) {
            if (mPositions[i] >= 0) {
                return mPositions[i];
            }
        }
        for (int i = section - 1; i >= 0; i--) {
            if (mPositions[i] >= 0) {
                return mPositions[i];
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mSectionOfPosition.length) {
            return -1;
        }
        return mSectionOfPosition[position];
    }

    /**
     * 该位置是否为分组的第一条（与上一条不在同一分组）
     */
    public boolean isFirstItemInSection(int position) {
        if (position < 0 || position >= mSectionOfPosition.length) {
            return false;
        }
        return position == 0 || mSectionOfPosition[position - 1] != mSectionOfPosition[position];
    }
}
