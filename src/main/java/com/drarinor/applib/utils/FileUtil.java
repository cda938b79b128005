/*
 * Resolves the app's storage folders and reads, writes, copies, sizes and deletes files in them,
 * catching I/O failures and logging them. Every path starts from the context held by Config.
 * App-folder paths join the external or internal files directory with a folder named after the
 * last segment of the package name. The txt, html and image caches sit under the external cache
 * directory. The get...Dir methods create their folder when it is absent, and writers such as
 * writeTxt2Cache go through them; readers such as readTxtFromCache only build a path. Failed reads
 * give an empty string or null, and the boolean writers return false.
 */
package com.drarinor.applib.utils;

import android.graphics.Typeface;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drarinor.applib.global.Config;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {


    /**
     * Cached app folder name, where empty means not yet resolved, so getAppDirName fills it on
     * first use; a non-empty value assigned beforehand is used as the folder name instead.
     */
    public static String ROOT_FOLDER = "";
    public static final String SUB_HTML_FOLDER = "htmlCache";
    public static final String SUB_IMAGE_FOLDER = "image";
    public static final String SUB_IMAGE_CACHE_FOLDER = "imageCache";
    public static final String SUB_CRASH_LOG_FOLDER = "crashLog";
    public static final String SUB_TXT_FOLDER = "txtCache";

    private static String getAppDirName() {
        if (TextUtils.isEmpty(ROOT_FOLDER)) {
            ROOT_FOLDER = Config.getContext().getPackageName();
            // Keeps only the text after the last dot, e.g. package a.b.reader gives reader; a name
            // without a dot stays whole because lastIndexOf returns -1 and substring then starts
            // at 0.
            ROOT_FOLDER = ROOT_FOLDER.substring(ROOT_FOLDER.lastIndexOf(".") + 1);
        }
        return ROOT_FOLDER;
    }

    private static String getSdPath() {
        // The trailing separator lets getAppDirPath append the folder name directly.
        return getDiskFilePath() + File.separator;
    }

    public static File getDiskFile(String dir) {
        return new File(getDiskFilePath() + File.separator +dir);
    }

    /**
     * Uses the app-specific external files directory when external storage is mounted or is not
     * removable, and the internal files directory otherwise; the returned path has no trailing
     * separator.
     */
    public static String getDiskFilePath() {
       final String cacheDir ;
        //外部存储可用
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cacheDir = Config.getContext().getExternalFilesDir("").getAbsolutePath();
        } else {
            cacheDir =  Config.getContext().getFilesDir().getAbsolutePath();
        }
        return cacheDir ;
    }

    /**
     * mkdir creates only the last level, so this relies on the disk files directory already
     * existing.
     */
    public static File getAppDir() {
        File appDir = new File(getAppDirPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        return appDir;
    }

    public static String getAppDirPath() {
        return getSdPath() + getAppDirName() + File.separator;
    }

    /**
     * Unlike getAppDirPath, this roots the folder at the shared external storage directory instead
     * of the app-specific files directory; getImageDir builds on it.
     */
    public static String getAppDirPathFromSD() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getAppDirName() + File.separator;
    }


    /**
     * The File from getExternalCacheDir is concatenated through its toString, which is its path;
     * the trailing separator lets a file name be appended directly, as readTxtFromCache does.
     */
    public static String getImageCachePath() {
        return Config.getContext().getExternalCacheDir() + File.separator  + SUB_IMAGE_CACHE_FOLDER + File.separator;
    }
    public static String getTxtCachePath(){
        return Config.getContext().getExternalCacheDir() + File.separator + SUB_TXT_FOLDER + File.separator ;
    }
    public static String getHtmlCachePath(){
        return Config.getContext().getExternalCacheDir() + File.separator + SUB_HTML_FOLDER + File.separator ;
    }

    /**
     * mkdirs also creates any missing parents, so the first call works even when the cache
     * directory itself has not been made yet.
     */
    public static File getTxtCacheDir(){
        File txtCacheDir = new File(getTxtCachePath());
        if (!txtCacheDir.exists()) {
            txtCacheDir.mkdirs();
        }
        return txtCacheDir ;
    }
    public static File getHtmlCacheDir(){
        File htmlCacheDir = new File(getHtmlCachePath());
        if (!htmlCacheDir.exists()) {
            htmlCacheDir.mkdirs();
        }
        return htmlCacheDir ;
    }
    public static File getImageCacheDir(){
        File imageCacheDir = new File(getImageCachePath());
        if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
        }
        return imageCacheDir ;
    }

    public static File getImageDir() {
        File imageDir = new File(getAppDirPathFromSD() + SUB_IMAGE_FOLDER);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        return imageDir;
    }

    public static File getCrashLogDir() {
        File logDir = new File(getAppDirPath() + SUB_CRASH_LOG_FOLDER);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * An empty or null name returns the app folder itself; otherwise the name is resolved inside
     * it and created with parents, so a/b makes two nested folders.
     */
    public static File getDir(String dirName) {
        if (TextUtils.isEmpty(dirName)) {
            return getAppDir();
        }
        File dir = new File(getAppDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readFromAssets(String fileName) {
        // A null charset makes the overload decode with the platform default.
        return readFromAssets(fileName, null);
    }

    /**
     * The whole asset is gathered in 1 KB chunks before decoding, so a multibyte character split
     * across two chunks still decodes correctly. An unknown charset name throws
     * UnsupportedEncodingException, a subclass of IOException, and so also ends in the
     * empty-string return.
     */
    public static String readFromAssets(String fileName, String charset) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = Config.getContext().getAssets().open(fileName);
            outputStream = new ByteArrayOutputStream();
            int len;
            byte[] buff = new byte[1024];
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            byte[] data = outputStream.toByteArray();
            if (charset == null || charset.length() == 0) {
                return new String(data);
            } else {
                return new String(data, charset);
            }
        } catch (IOException e) {
            LogUtils.e("", "在Assets文件下，不能打开文件名为[" + fileName + "]的文件", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
        }
        // Reached only after a caught failure, so callers see a missing asset and an empty one
        // alike.
        return "";
    }

    private static final String TAG = "FileUtil";

    /**
     * Returns null for an empty path, or when createFromAsset throws, e.g. for a font asset that
     * cannot be found.
     */
    public static Typeface readAssetsFont(String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        Typeface faceFont = null;
        try {
            faceFont = Typeface.createFromAsset(Config.getContext().getAssets(), fontPath);
        } catch (Exception ex) {
            LogUtils.e(TAG, ex);
        }
        return faceFont;
    }

    public static String readTxtFile(String fileName, String charset) {
        File file = new File(fileName);
        // A path that does not exist returns an empty string before any stream is opened;
        // otherwise reading and decoding follow the same chunked rules as readFromAssets.
        if (!file.exists()) {
            return "";
        }
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            int len;
            byte[] buff = new byte[1024];
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            byte[] data = outputStream.toByteArray();
            if (charset == null || charset.length() == 0) {
                return new String(data);
            } else {
                return new String(data, charset);
            }
        } catch (IOException e) {
            LogUtils.e("", "读取文件" + fileName + "失败", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("", e);
                }
            }
        }
        return "";
    }
    public static String readTxtFromCache(String file){
        // An empty name returns an empty string; otherwise the name is taken relative to the txt
        // cache folder and decoded as UTF-8.
        if(TextUtils.isEmpty(file)){
            return "";
        }
        return readTxtFile(getTxtCachePath()+file,"UTF-8");
    }

    public static boolean writeTxt2Cache(String fileName, String content) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean succ = false;
        File file = new File(getTxtCacheDir(), fileName);
        // Any existing file is replaced. When the old file cannot be deleted the method stops with
        // false; otherwise a fresh file is created and the whole content is written.
        if (file.exists() && !file.delete()) {
            LogUtils.e(TAG, "无法删除旧文件");
        } else {
            try {
                // If createNewFile returns false, nothing is written and succ stays false.
                if (file.createNewFile()) {
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                    // The inner finally closes the writer even when write throws; that exception
                    // then reaches the outer catch, so the result stays false.
                    try {
                        bufferedWriter.write(content);
                        bufferedWriter.flush();
                    } finally {
                        bufferedWriter.close();
                    }
                    succ = true;
                }
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
        return succ;
    }

    /**
     * Deletes depth first, children recursively and the directory last, since File.delete removes
     * only empty directories. A missing path counts as success. The first child that fails stops
     * the walk and returns false, leaving the remaining entries in place. A path that exists but
     * is neither a file nor a directory gives false.
     */
    public static boolean delFiles(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return true;
        }
        try {
            if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File fileArr[] = fileOrDirectory.listFiles();
                // listFiles returns null when the directory cannot be listed; in that case the
                // result of deleting the directory itself decides the outcome.
                if (fileArr == null || fileArr.length == 0) {
                    return fileOrDirectory.delete();
                }
                for (File file : fileArr) {
                    if (delFiles(file)) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return fileOrDirectory.delete();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return false;
    }
    public static boolean delTxtFiles(String txt){
        // The name may be a single file or a subfolder of the txt cache, and either is removed
        // through delFiles.
        return  delFiles(new File(getTxtCachePath(),txt));
    }
    /**
     * <p></>计算文件大小，并且返回字节数大小</>
     *
     * @param file 指定文件
     * @return 字节数
     */
    public static long calFileSize(File file) {
        try {
            // Sums sizes recursively, e.g. a folder holding a 100-byte file and a subfolder with a
            // 50-byte file gives 150. Null, missing or unlistable paths add 0, and an exception
            // inside one recursive call turns only that call's share into 0.
            long ret = 0;
            if (file == null || !file.exists()) {
                return ret;
            } else if (file.isFile()) {
                ret = file.length();
            } else if (file.isDirectory()) {
                File[] fileArr = file.listFiles();
                if (fileArr == null || fileArr.length == 0) {
                    return ret;
                }
                for (File childFile : fileArr) {
                    ret += calFileSize(childFile);
                }
            }
            return ret;
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return 0;
        }
    }

    /**
     * <p>
     * file convert to byte[]
     * </p>
     */
    @Nullable
    public byte[] file2Byte(String filePath) {
        // Returns null when the file does not exist or reading fails. The input stream is closed
        // in finally even if a read throws, and closing a ByteArrayOutputStream has no effect, so
        // toByteArray still works after it.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                try {
                    while ((n = fis.read(b)) != -1) {
                        bos.write(b, 0, n);
                    }
                } finally {
                    fis.close();
                }
                bos.close();
                buffer = bos.toByteArray();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return buffer;
    }

    /**
     * <p>
     * write byte[] to file
     * </p>
     */
    public File byte2File(byte[] buf, String fileDirPath, String fileName) {
        // Creates the target folder with its parents, then writes buf whole, replacing any
        // existing file. The returned File is assigned before the stream opens, so it is non-null
        // even when the write then fails.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File fileDir = new File(fileDirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(fileDirPath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                }
            }
        }
        return file;
    }

    /**
     * 复制文件
     *
     * @param sourcePath 被复制的文件
     * @param targetPath 复制后的目标文件地址
     * @param isOverWrite 是否复盖原文件
     * @return true if 复制成功
     */
    public static boolean copyFile(String sourcePath, String targetPath, boolean isOverWrite) {
        File sourceFile = new File(sourcePath);
        // Returns false when the source is missing or is not a regular file, or when the target
        // exists and isOverWrite is false.
        if (!sourceFile.exists()) {
            LogUtils.e(TAG, "源文件：" + sourcePath + "不存在！");
            return false;
        }
        if (!sourceFile.isFile()) {
            LogUtils.e(TAG, "复制文件失败，源文件：" + sourcePath + "不是一个文件！");
            return false;
        }

        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            if (isOverWrite) {
                // The old target is deleted first; if it survived, the FileOutputStream below
                // would truncate it anyway.
                new File(targetPath).delete();
            } else {
                return false;
            }
        } else {
            // For a new target, missing parent folders are created, and the copy gives up with
            // false if that fails.
            if (!targetFile.getParentFile().exists()) {
                if (!targetFile.getParentFile().mkdirs()) {
                    return false;
                }
            }
        }

        boolean result = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
            // Set only after every chunk has been written; a failed close afterwards is logged but
            // leaves result unchanged.
            result = true;
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

}
