/*
 * Sends messages to Android's Log only when Config.isDebugMode() is true, using a default tag and
 * splitting long text into 3072-character chunks. It also appends entries to a per-day text file
 * in a folder on external storage, and measures elapsed time between named START, STEP and END
 * calls on each thread. The folder path is fixed when the class loads, from FirstFolder or from
 * the last segment of the package name, so Config's context must be ready at that point. Every
 * public log method funnels into logInner, which picks the Log level from the type constant.
 */
package com.drarinor.applib.utils;

import android.text.TextUtils;
import android.util.Log;

import com.drarinor.applib.global.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LogUtils {
    /**
     * Each thread has its own map from tag to start time in milliseconds, so timeCost calls pair
     * up only within one thread.
     */
    private static ThreadLocal<HashMap<String, Long>> timeCostInfo = new ThreadLocal<HashMap<String, Long>>();

    /************
     * log等级----对应的int值
     * 0----全部
     * 1----DEBUG
     * 2----INFO
     * 3----WARN
     * 4----ERR
     ***************/
    private static final String TAG_CXY = "CXY_APP";
    /**
     * These are the level codes passed to logInner; the switch there maps each one to the matching
     * Log method.
     */
    private static final int TYPE_V = 0;
    private static final int TYPE_D = 1;
    private static final int TYPE_I = 2;
    private static final int TYPE_W = 3;
    private static final int TYPE_E = 4;

    /**
     * These are read only while the class initialises: ALBUM_PATH and Second_PATH are computed
     * once from them, so changing them later does not move the log folder. Declaration order
     * matters, because both must be set before ALBUM_PATH is built.
     */
    public static String FirstFolder = "";//一级文件夹名字可由外面修改
    public static String SecondFolder = "log";//二级文件夹名字可由外面修改
    /**
     * 一级文件夹路径
     */
    private static final String ALBUM_PATH = FileUtil.getDiskFilePath()
            + File.separator + getFirstFolderName() + File.separator;

    //log路径
    private static final String Second_PATH = ALBUM_PATH + SecondFolder;

    /**
     * Empty or null text is logged as the word "null", and the tag is always TAG_CXY.
     */
    public static void v(String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_V, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * 简写，参数：String，TYPE_D，TAG_CXY
     *
     * @param msg
     */
    public static void d(String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_D, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * 简写，参数：String，TYPE_I，TAG_CXY
     *
     * @param msg
     */
    public static void i(String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_I, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * 简写，参数：String，TYPE_W，TAG_CXY
     *
     * @param msg
     */
    public static void w(String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_W, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * Passes the throwable on, so Log.w prints its stack trace after the text.
     */
    public static void w(String msg, Throwable e) {
        if (Config.isDebugMode()) {
            logInner(TYPE_W, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, e);
        }
    }


    /**
     * 简写，参数：String，TYPE_E，TAG_CXY
     *
     * @param msg
     */
    public static void e(String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_E, TAG_CXY, TextUtils.isEmpty(msg) ? "null" : msg, null);
        }
    }

    /**
     * Writes to the daily log file instead of Log, joining the two strings with a separator, and
     * does so only in debug mode.
     */
    public static void dump(String msg, String data) {
        if (Config.isDebugMode()) {
            writeLogToSDCard(msg + "========" + data);
        }
    }

    /**
     * TAG_CXY，TYPE_E，Throwable
     *
     * @param throwable
     */
    public static void e(String tag, Throwable throwable) {
        // An empty tag falls back to TAG_CXY. The logged text is the throwable's message, which
        // logInner turns into "null" if that message is null.
        if (Config.isDebugMode()) {
            if (TextUtils.isEmpty(tag)) {
                tag = TAG_CXY;
            }
            if (throwable != null) {
                logInner(TYPE_E, tag, throwable.getMessage(), throwable);
            } else {
                logInner(TYPE_E, tag, "Throwable is null", null);
            }
        }
    }

    /**
     * TAG_CXY，TYPE_E，Throwable
     *
     * @param throwable
     */
    public static void e(String tag, String msg, Throwable throwable) {
        if (Config.isDebugMode()) {
            logInner(TYPE_E, TextUtils.isEmpty(tag) ? TAG_CXY : tag, msg, throwable);
        }
    }

    /**
     * Logs an empty message with the throwable at error level, so the output is essentially the
     * stack trace.
     */
    public static void printStackTrace(Throwable throwable, String tag) {
        if (Config.isDebugMode()) {
            logInner(TYPE_E, TextUtils.isEmpty(tag) ? TAG_CXY : tag, "", throwable);
        }
    }

    public static void v(final String tag, final String msg) {
        if (Config.isDebugMode()) {
            logInner(TYPE_V, TextUtils.isEmpty(tag) ? TAG_CXY : tag, msg, null);
        }
    }

    /**
     * @param tag   TAG标记
     * @param value TYPE_D简写类型
     */
    public static void d(final String tag, final String value) {
        if (Config.isDebugMode()) {
            logInner(TYPE_D, TextUtils.isEmpty(tag) ? TAG_CXY : tag, value, null);
        }
    }

    /**
     * @param tag   TAG 标记
     * @param value TYPE_I 简写类型
     */
    public static void i(final String tag, final String value) {
        if (Config.isDebugMode()) {
            logInner(TYPE_I, TextUtils.isEmpty(tag) ? TAG_CXY : tag, value, null);
        }
    }

    /**
     * @param tag   Tag 标记
     * @param value TYPE_W 类型
     */
    public static void w(final String tag, final String value) {
        if (Config.isDebugMode()) {
            logInner(TYPE_W, TextUtils.isEmpty(tag) ? TAG_CXY : tag, value, null);
        }
    }

    /**
     * @param tag   Tag 标记
     * @param value TYPE_W 类型
     */
    public static void w(final String tag, final Throwable tr, final String value) {
        if (Config.isDebugMode()) {
            logInner(TYPE_W, TextUtils.isEmpty(tag) ? TAG_CXY : tag, value, tr);
        }
    }

    /**
     * e
     *
     * @param tag   TAG 标记
     * @param value String value 值
     */
    public static void e(final String tag, final String value) {
        // Only a null tag is replaced by TAG_CXY here; an empty tag is passed to Log unchanged,
        // unlike in the other overloads.
        if (Config.isDebugMode()) {
            if (tag == null) {
                logInner(TYPE_E, TAG_CXY, value, null);
            } else {
                logInner(TYPE_E, tag, value, null);
            }
        }
    }

    private static void logInner(int type, String tag, String value,
                                 Throwable throwable) {
        // Long values are split into 3072-character pieces, each logged by a recursive call. For
        // example, 7000 characters become 3072, 3072 and 856. For TYPE_W and TYPE_E the throwable
        // goes with every piece.
        boolean isLong = false;
        // A null value is logged as "null", and because TextUtils.isEmpty is true for null, no
        // split is attempted.
        String part = value == null ? "null" : value;
        // 过长的内容分段输出
        if (!TextUtils.isEmpty(value) && value.length() > 3072) {
            part = value.substring(0, 3072);
            isLong = true;
        }
        // Only TYPE_W and TYPE_E hand the throwable to Log; the other levels log the text alone.
        switch (type) {
            case TYPE_V:
                Log.v(tag, part);
                break;
            case TYPE_D:
                Log.d(tag, part);
                break;
            case TYPE_I:
                Log.i(tag, part);
                break;
            case TYPE_W:
                if (throwable != null) {
                    Log.w(tag, part, throwable);
                } else {
                    Log.w(tag, part);
                }
                break;
            case TYPE_E:
                if (throwable != null) {
                    Log.e(tag, part, throwable);
                } else {
                    Log.e(tag, part);
                }

                break;
        }

        if (isLong) {
            try {
                logInner(type, tag, value.substring(3072), throwable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在内存卡中创建路径文件夹
     */
    public static void createFile() {
        // mkdir creates only the last path segment, so the storage directory from FileUtil must
        // already exist, and the first folder must be made before the log folder inside it.
        // Failures are ignored.
        File file = new File(ALBUM_PATH);
        if (!file.exists()) {
            file.mkdir();
        }

        File secondFile = new File(Second_PATH);
        if (!secondFile.exists()) {
            secondFile.mkdir();
        }
    }

    /**
     * 获取内存卡中存放log的路径文件夹
     *
     * @return
     */
    public static String getPath() {
        // Makes sure both folders exist before returning the log folder path, so callers can write
        // into it directly.
        createFile();

        return Second_PATH;
    }

    /**
     * Runs during class initialisation. If no FirstFolder is set, it takes the text after the last
     * dot of the package name, e.g. "com.example.demo" gives "demo", and stores that in
     * FirstFolder.
     */
    private static String getFirstFolderName() {
        if (TextUtils.isEmpty(FirstFolder)) {
            String packageName = Config.getContext().getPackageName();
            int lastIndex = packageName.lastIndexOf(".");
            String folderName = packageName.substring(lastIndex + 1);
            FirstFolder = folderName;
        }
        return FirstFolder;
    }

    /**
     * Appends one framed entry, headed by the current time, to a file named by today's date in
     * yyyy_MM_dd.txt form, so each day gets one file. This method is not gated by debug mode, and
     * any I/O error is only logged, and only in debug mode.
     */
    public static void writeLogToSDCard(String s) {
        createFile();
        String date = DateUtil.format(new Date(), "yyyy_MM_dd");
        date += ".txt";
        String createtime = DateUtil.format(new Date(),
                "yyyy-MM-dd_HH:mm:ss");
        File f = new File(getPath(), date);
        try {
            if (!f.exists()) {
                f.createNewFile();
            }

            // close runs in finally, so the file handle is released even if the write fails.
            FileWriter file = new FileWriter(f, true);// true表示追加模式，不覆盖之前保存的内容
            StringBuilder sb = new StringBuilder();
            sb.append("\n\r");
            sb.append("----------" + createtime + "-----------\n");
            sb.append(s + "\n");
            sb.append("------------------------------------");
            try {
                file.write(new String(sb));
            } finally {
                file.close();
            }
        } catch (Exception e) {
            e("", e);
        }
    }

    /**
     * 耗时log输出
     *
     * @param tag    Log标志
     * @param status log状态，具体参考{@link CostStatus}
     */
    public static void timeCost(String tag, CostStatus status) {
        timeCost(tag, status, null);
    }

    /**
     * 耗时log输出
     *
     * @param status  log状态，具体参考{@link CostStatus}
     * @param msgInfo 打印信息，可不填
     * @param tag     Log标志
     */
    public static void timeCost(String tag, CostStatus status, String msgInfo) {
        // START records the current time under the tag; STEP logs the time since that start and
        // keeps it; END logs it and then removes it. For example, START followed 1500 ms later by
        // END logs about "1.500 s (1500 ms)". STEP or END without an earlier START on the same
        // thread logs nothing.
        if (!Config.isDebugMode()) {
            return;
        }

        HashMap<String, Long> costInfo = timeCostInfo.get();
        if (costInfo == null) {
            costInfo = new HashMap<String, Long>();
        }

        if (status == CostStatus.START) {
            costInfo.put(tag, System.currentTimeMillis());
            // The map must be stored here because a fresh map is created on a thread's first call.
            timeCostInfo.set(costInfo);
        } else {
            if (!costInfo.containsKey(tag)) {
                return;
            }

            Long startTime = costInfo.get(tag);
            // A zero start time is treated the same as having no start.
            if (startTime == null || startTime == 0) {
                return;
            }

            long time = System.currentTimeMillis() - startTime;
            LogUtils.i("TimeCost", String.format(Locale.getDefault(), "key \"%1$s\" time cost %2$.3f s (%3$d ms), msg: %4$s",
                    tag, time / 1000f, time, msgInfo));
            if (status == CostStatus.END) {
                costInfo.remove(tag);
            }

            timeCostInfo.set(costInfo);
        }
    }

    public enum CostStatus {
        START, STEP, END
    }
}
