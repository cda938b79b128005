/*
 * Builds numeric-string IDs from System.currentTimeMillis plus a process-wide counter. The counter
 * returns 1 up to 99999, then 0, 1 and so on, and is padded to five digits (7 becomes "00007").
 * The synchronized methods keep concurrent callers from receiving the same counter value.
 */
package com.talvalio.util;

/**
 * 按当前时间生成 ID
 */
public class IDGenerator {
    private static int counter = 0;

    private static synchronized int add() {
        if (counter == 99999)
            counter = -1;
        return ++counter;
    }

    private static synchronized String getStrOfAdd() {
        int addNum = add();
        if (addNum < 10) {
            return "0000" + String.valueOf(addNum);
        } else if (addNum < 100) {
            return "000" + String.valueOf(addNum);
        } else if (addNum < 1000) {
            return "00" + String.valueOf(addNum);
        } else if (addNum < 10000) {
            return "0" + String.valueOf(addNum);
        } else {
            return String.valueOf(addNum);
        }
    }

    // 长度超过 13 位时为毫秒时间+递增尾号，否则取毫秒时间的末尾 num 位
    public static String getIDByCurrentTime(int num) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        String strOfAdd = getStrOfAdd();
        // The millisecond string currently has 13 digits. num = 15 appends the last 2 counter
        // digits ("00042" becomes "42"), num = 20 appends two zeros and the full 5-digit counter,
        // and num ≤ 13 returns only the last num digits of the time, so IDs in the same
        // millisecond can repeat while the counter still advances.
        if (num > 13) {
            int subNum = num - 13;
            switch (subNum) {
                case 1:
                    return currentTime + strOfAdd.substring(strOfAdd.length() - 1);
                case 2:
                    return currentTime + strOfAdd.substring(strOfAdd.length() - 2);
                case 3:
                    return currentTime + strOfAdd.substring(strOfAdd.length() - 3);
                case 4:
                    return currentTime + strOfAdd.substring(strOfAdd.length() - 4);
                case 5:
                    return currentTime + strOfAdd;
                default:
                    String zeros = "";
                    for (int i = 0; i < subNum - 5; i++) {
                        zeros += "0";
                    }
                    return currentTime + zeros + strOfAdd;
            }
        } else {
            return currentTime.substring(13 - num);
        }
    }

}
