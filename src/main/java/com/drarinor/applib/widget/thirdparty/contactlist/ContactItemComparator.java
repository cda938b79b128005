package com.drarinor.applib.widget.thirdparty.contactlist;

import java.util.Comparator;

/**
 * 按索引字符串排序，顺序与 {@link ContactsSectionIndexer} 的分组一致：
 * 收藏（FAVORITE）在最前；然后是以 ASCII 符号开头的置顶分组（如以 "@" 标记的热门）；
 * 然后 A-Z（不区分大小写）；然后其他字符（数字、汉字等）；OTHER 在最后。
 * 同一组内按索引字符串、再按显示文字排序。
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        String l = lhs == null ? null : lhs.getItemForIndex();
        String r = rhs == null ? null : rhs.getItemForIndex();
        int rankDiff = rank(l) - rank(r);
        if (rankDiff != 0) {
            return rankDiff;
        }
        int result = String.CASE_INSENSITIVE_ORDER.compare(l == null ? "" : l, r == null ? "" : r);
        if (result != 0) {
            return result;
        }
        String ld = lhs == null ? null : lhs.getDisplayInfo();
        String rd = rhs == null ? null : rhs.getDisplayInfo();
        return (ld == null ? "" : ld).compareTo(rd == null ? "" : rd);
    }

    private static int rank(String key) {
        if (key == null || key.trim().length() == 0) {
            return 3;
        }
        key = key.trim();
        if (key.startsWith(ContactsSectionIndexer.FAVORITE)) {
            return 0;
        }
        if (key.startsWith(ContactsSectionIndexer.OTHER)) {
            return 4;
        }
        char c = Character.toUpperCase(key.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return 2;
        }
        if (c < 128 && !Character.isLetterOrDigit(c)) {
            return 1;
        }
        return 3;
    }
}
