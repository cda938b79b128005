package com.talvalio.util.file;

import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtil;

import java.io.File;

/**
 * 本地 H5 资源（下载的 zip 包及解压出的页面）所在的 html 缓存目录的文件操作。
 * 相对路径都以 FileUtil.getHtmlCacheDir() 为根。
 */
public class FileHander {

    public static final String FILE_SCHEME = "file://";

    /**
     * 缓存目录中文件的本地地址（file:// 开头，可直接给 WebView 加载）；文件不存在时返回 ""。
     *
     * @param fileName 相对 html 缓存目录的文件名，如 "abc.zip"、"abc/index.html"
     */
    public static String getFileLocalHtmlUrl(String fileName) {
        File file = getHtmlFile(fileName);
        if (file == null || !file.exists()) {
            return "";
        }
        return FILE_SCHEME + file.getAbsolutePath();
    }

    /**
     * 缓存目录中是否存在该文件。
     */
    public static boolean isHtmlFileExist(String fileName) {
        File file = getHtmlFile(fileName);
        return file != null && file.exists() && file.isFile();
    }

    /**
     * 删除一个解压目录（绝对路径，或相对 html 缓存目录的路径），用于解压新版本前清掉旧文件。
     * 不会删除 html 缓存目录本身。
     */
    public static boolean deleteHtmlFileSubDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = dirPath.startsWith(File.separator) ? new File(dirPath) : getHtmlFile(dirPath);
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.getAbsolutePath().equals(FileUtil.getHtmlCacheDir().getAbsolutePath())) {
            return false;
        }
        return FileUtil.delFiles(dir);
    }

    private static File getHtmlFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String name = fileName.startsWith(FILE_SCHEME) ? fileName.substring(FILE_SCHEME.length()) : fileName;
        if (name.startsWith(File.separator)) {
            return new File(name);
        }
        return new File(FileUtil.getHtmlCacheDir(), name);
    }
}
