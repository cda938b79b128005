/*
 * Sends leveled messages to Logcat and, through dump, appends framed text to a daily file in the
 * app's storage; these logging and dump entry points act only when ModuleContext reports debug
 * mode. Each public logging method resolves the tag and message and then hands off to logInner.
 * logInner picks the Log method by level and splits long messages into 3072-character chunks. The
 * log directory path is fixed once at class load from the storage root, the first folder name and
 * the log folder. writeLogToSDCard creates those folders on every call before it appends.
 */
package com.drarinor.cxystatistics.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drarinor.cxystatistics.base.ModuleContext;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    /**
     * Default tag, used whenever a caller gives a null or empty tag.
     */
    private static final String TAG_CXY = "CxyStatistics";

    /**
     * This field starts empty and is filled by getFirstFolderName while ALBUM_PATH is built, so
     * assigning it after class load does not move the directory.
     */
    public static String FirstFolder = "";
    public static String SecondFolder = "log";
    /**
     * This value is computed on the first touch of the class, even by a call that logs nothing.
     * ModuleContext must already be able to supply the application context at that point.
     */
    private static final String ALBUM_PATH = getDiskFilePath() + File.separator + getFirstFolderName() + File.separator;
    private static final String Second_PATH = ALBUM_PATH + SecondFolder;

    /**
     * These level codes select the Log method inside logInner.
     */
    private static final int TYPE_V = 0;
    private static final int TYPE_D = 1;
    private static final int TYPE_I = 2;
    private static final int TYPE_W = 3;
    private static final int TYPE_E = 4;

    /**
     * The single-argument overloads replace a null or empty message with "null" and always use
     * TAG_CXY.
     */
    public static void v(String msg) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_V, TAG_CXY, ((TextUtils.isEmpty(msg)) ? "null" : msg), null);
        }
    }

    public static void d(String msg) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_D, TAG_CXY, ((TextUtils.isEmpty(msg)) ? "null" : msg), null);
        }
    }

    public static void i(String msg) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_I, TAG_CXY, ((TextUtils.isEmpty(msg)) ? "null" : msg), null);
        }
    }

    public static void w(String msg) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_W, TAG_CXY, ((TextUtils.isEmpty(msg)) ? "null" : msg), null);
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_W, TAG_CXY, (TextUtils.isEmpty(msg)) ? "null" : msg, throwable);
        }
    }

    public static void e(String msg) {
        if (ModuleContext.isDebug()) {
            LogUtils.logInner(TYPE_E, TAG_CXY, (TextUtils.isEmpty(msg)) ? "null" : msg, null);
        }
    }

    public static void dump(String title, String message) {
        if (ModuleContext.isDebug()) {
            LogUtils.writeLogToSDCard(title + "========" + message);
        }
    }

    /**
     * When the throwable has no message, getMessage returns null and logInner prints "null" in its
     * place.
     */
    public static void e(String tag, Throwable throwable) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            if (throwable != null) {
                LogUtils.logInner(TYPE_E, t, throwable.getMessage(), throwable);
            } else {
                LogUtils.logInner(TYPE_E, t, "Throwable is null", null);
            }

        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_E, t, msg, throwable);
        }
    }

    /**
     * The message is empty, so only the stack trace carries information.
     */
    public static void printStackTrace(Throwable throwable, String tag) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_E, t, "", throwable);
        }
    }

    /**
     * The tag-taking overloads fall back to TAG_CXY for a null or empty tag and pass the message
     * through as given.
     */
    public static void v(String tag, String msg) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_V, t, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_D, t, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_I, t, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_W, t, msg, null);
        }
    }


    public static void w(String tag, Throwable throwable, String msg) {
        if (ModuleContext.isDebug()) {
            String t = TextUtils.isEmpty(tag) ? TAG_CXY : tag;
            LogUtils.logInner(TYPE_W, t, msg, throwable);
        }
    }

    /**
     * Only a null tag falls back to TAG_CXY here, and an empty tag is handed to Log unchanged.
     */
    public static void e(String tag, String msg) {
        if (ModuleContext.isDebug()) {
            if (tag == null) {
                LogUtils.logInner(TYPE_E, TAG_CXY, msg, null);
            } else {
                LogUtils.logInner(TYPE_E, tag, msg, null);
            }
        }
    }

    /**
     * Prints up to 3072 characters and then calls itself on the rest with the same level, tag and
     * throwable. For example, a 7000-character message prints as 3072 + 3072 + 856, and at E or W
     * the trace is repeated with each chunk.
     */
    private static void logInner(int type, String tag, String msg, Throwable tr) {
        boolean isContinue = false;
        String printMsg = msg == null ? "null" : msg;
        // Null and empty messages are never split.
        if (!TextUtils.isEmpty(msg) && msg.length() > 3072) {
            printMsg = msg.substring(0, 3072);
            isContinue = true;
        }
        // Only TYPE_E and TYPE_W print tr. The other levels print the message alone.
        switch (type) {
            case TYPE_D:
                Log.d(tag, printMsg);
                break;

            case TYPE_E:
                if (tr != null) {
                    Log.e(tag, printMsg, tr);
                } else {
                    Log.e(tag, printMsg);
                }
                break;

            case TYPE_I:
                Log.i(tag, printMsg);
                break;

            case TYPE_V:
                Log.v(tag, printMsg);
                break;

            case TYPE_W:
                if (tr != null) {
                    Log.w(tag, printMsg, tr);
                } else {
                    Log.w(tag, printMsg);
                }
                break;
        }

        if (isContinue) {
            // Log truncates long strings, so print the rest in further chunks
            String sub = msg.substring(3072);
            // Recursion depth grows by one for every further 3072 characters of the message.
            logInner(type, tag, sub, tr);
        }
    }

    /**
     * 获得日志的存储目录
     *
     * @return sdcard可用时返回外部存储路径，否则返回内部存储路径
     */
    public static String getDiskFilePath() {
        String fileDirPath;
        // External app storage is used when it is mounted or not removable; otherwise the internal
        // files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            fileDirPath = ModuleContext.getExternalApplicationContext().getExternalFilesDir("").getAbsolutePath();
        } else {
            fileDirPath = ModuleContext.getExternalApplicationContext().getFilesDir().getAbsolutePath();
        }
        return fileDirPath;

    }

    /**
     * 创建文件夹
     */
    public static void createFile() {
        // mkdir makes a single level, so the first folder has to exist before the log folder
        // inside it can be created.
        File mFile = new File(ALBUM_PATH);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        mFile = new File(Second_PATH);
        if (!mFile.exists()) {
            mFile.mkdir();
        }
    }

    /**
     * 返回log文件的路径
     *
     * @return 文件夹路径
     */
    public static String getPath() {
        createFile();
        return Second_PATH;
    }

    private static String getFirstFolderName() {
        if (TextUtils.isEmpty(FirstFolder)) {
            String packageName = ModuleContext.getExternalApplicationContext().getPackageName();
            // Keeps the text after the last dot, so "a.b.demo" gives "demo"; a name with no dot
            // gives lastIndexOf -1 and is kept whole.
            FirstFolder = packageName.substring(packageName.lastIndexOf(".") + 1);
        }
        return FirstFolder;
    }

    /**
     * 打印log写在SD卡中
     *
     * @param text 要写的内容
     */
    public static void writeLogToSDCard(String text) {
        createFile();
        // One file per calendar day, so every entry from the same day goes into the same file.
        String fileName = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(new Date()) + ".txt";
        String addTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(new Date());
        File file = new File(getPath(), fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode adds to the day's file instead of overwriting it.
            FileWriter fileWriter = new FileWriter(file, true);
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // Each entry is framed by a leading "\n\r", a dashed header holding the timestamp,
                // the text, and a dashed closing line.
                text = stringBuilder.append("\n\r").append("----------" + addTime + "-----------\n").append(text + "\n").append("------------------------------------").toString();
                fileWriter.write(new String(text));
            } finally {
                fileWriter.close();
            }
        } catch (Exception e) {
            // The empty tag falls back to TAG_CXY, and the error reaches Logcat only in debug
            // mode.
            LogUtils.e("", e);
        }
    }
}
