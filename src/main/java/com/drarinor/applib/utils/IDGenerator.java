/*
 * Builds numeric ID strings from the current time in milliseconds plus a synchronized shared
 * counter padded to five digits.
 */
package com.drarinor.applib.utils;

public class IDGenerator {

    /**
     * Starts at 0, so the first ID uses 1; after 99999, add resets the counter to -1 and then
     * increments it, so 0 comes next.
     */
    private static int counter;

    private static synchronized int add() {
        if (counter == 99999) {
            counter = -1;
        }
        counter++;
        return counter;
    }

    private static synchronized String getStrOfAdd() {
        int count = add();
        String str;
        // Left-pads to five digits, e.g. 42 becomes 00042.
        if (count < 10) {
            str = "0000" + String.valueOf(count);
        } else if (count < 100) {
            str = "000" + String.valueOf(count);
        } else if (count < 1000) {
            str = "00" + String.valueOf(count);
        } else if (count < 10000) {
            str = "0" + String.valueOf(count);
        } else {
            str = String.valueOf(count);
        }
        return str;
    }

    /**
     * 以时间为起点，每毫秒最多产生99999个独立ID
     *
     * @param len 要求返回的ID长度
     */
    public static String getIDByCurrentTime(int len) {
        String id;
        String str1 = String.valueOf(System.currentTimeMillis());
        String str2 = getStrOfAdd();
        // Extra length beyond the 13 millisecond digits adds counter digits. An extra 1 to 4 takes
        // that many trailing digits and 5 takes all five; more than 5 inserts zeros first, e.g.
        // len 20 with counter 42 gives the millis, then 00, then 00042.
        if (len > 13) {
            switch (len - 13) {
                case 1:
                    id = str1 + str2.substring(str2.length() - 1);
                    break;
                case 2:
                    id = str1 + str2.substring(str2.length() - 2);
                    break;
                case 3:
                    id = str1 + str2.substring(str2.length() - 3);
                    break;
                case 4:
                    id = str1 + str2.substring(str2.length() - 4);
                    break;
                case 5:
                    id = str1 + str2;
                    break;
                default:
                    String str = "";
                    for (int i = 0; i < (len - 18); i++) {
                        str += "0";
                    }
                    id = str1 + str + str2;
            }
        } else {
            //System.currentTimeMillis()目前是13位
            id = str1.substring(13 - len);
        }
        return id;
    }
}
