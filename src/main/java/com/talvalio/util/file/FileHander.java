package com.talvalio.util.file;

import android.text.TextUtils;

import com.drarinor.applib.utils.FileUtil;

import java.io.File;

/**
 * 离线 H5 资源 (htmlCache 目录) 的文件操作.
 */
public class FileHander {

    /**
     * htmlCache 目录下的文件的 file:// 地址, 文件不存在时为空串
     *
     * @param fileName 相对 htmlCache 目录的路径, 如 "abc.zip" 或 "abc/index.html"
     */
    public static String getFileLocalHtmlUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        File file = new File(FileUtil.getHtmlCacheDir(), fileName);
        return file.exists() ? "file://" + file.getAbsolutePath() : "";
    }

    /**
     * htmlCache 目录下是否有该文件
     */
    public static boolean isHtmlFileExist(String fileName) {
        return !TextUtils.isEmpty(fileName) && new File(FileUtil.getHtmlCacheDir(), fileName).exists();
    }

    /**
     * 删除解压目录 (绝对路径) 及其内容, 只删除 htmlCache 目录下的路径
     */
    public static boolean deleteHtmlFileSubDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        String root = FileUtil.getHtmlCacheDir().getAbsolutePath();
        if (!dir.exists() || !dir.getAbsolutePath().startsWith(root) || dir.getAbsolutePath().equals(root)) {
            return false;
        }
        return FileUtil.delFiles(dir);
    }
}
