package com.drarinor.cxystatistics.util.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GZipUtils {
    public static final int BUFFER = 1024;
    public static final String EXT = ".gz";

    /**
     * 数据压缩
     *
     * @param data byte[] 压缩的数据
     * @return byte[] 压缩完成的数据
     * @throws Exception
     */
    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 压缩
        compress(bais, baos);
        // baos is already closed by the gzip stream; ByteArrayOutputStream stays readable after
        // close.
        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();
        bais.close();

        return output;
    }

    /**
     * 文件压缩
     *
     * @param file File 要压缩的文件
     * @throws Exception
     */
    public static void compress(File file) throws Exception {
        // Deletes the source file by default.
        compress(file, true);
    }

    /**
     * 文件压缩
     *
     * @param file        File 要压缩的文件
     * @param delete      是否删除原始文件
     * @throws Exception
     */
    public static void compress(File file, boolean delete) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        // Writes to path + ".gz", replacing any existing file. The original is deleted only after
        // both streams are closed.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getPath() + EXT);

            compress(fis, fos);

            fos.flush();
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }

        if (delete) {
            file.delete();
        }
    }

    /**
     * 数据压缩
     *
     * @param is 要压缩的数据来源
     * @param os 压缩后数据的输出
     * @throws Exception
     */
    public static void compress(InputStream is, OutputStream os)
            throws Exception {

        // Closing gos also closes os, so callers must not write to os afterwards.
        GZIPOutputStream gos = new GZIPOutputStreamFactory(os).produce();

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }

        // finish() writes the gzip trailer. Without it the output cannot be fully decompressed.
        gos.finish();
        gos.flush();
        gos.close();
    }

    /**
     * 文件压缩
     *
     * @param path 要压缩的文件路径
     * @throws Exception
     */
    public static void compress(String path) throws Exception {
        compress(path, true);
    }

    /**
     * 文件压缩
     *
     * @param path        要压缩的文件路径
     * @param delete      是否删除原始文件
     * @throws Exception
     */
    public static void compress(String path, boolean delete) throws Exception {
        File file = new File(path);
        compress(file, delete);
    }

    /**
     * 数据解压缩
     *
     * @param data 要解压的数据
     * @return 解压完成的数据
     * @throws Exception
     */
    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 解压缩
        decompress(bais, data.length, baos);
        data = baos.toByteArray();

        baos.flush();
        baos.close();
        bais.close();

        return data;
    }

    /**
     * 文件解压缩
     *
     * @param file File 要解压的文件
     * @throws Exception
     */
    public static void decompress(File file) throws Exception {
        decompress(file, true);
    }

    /**
     * 文件解压缩
     *
     * @param file             File 要解压的文件
     * @param delete           是否删除原始文件
     * @throws Exception
     */
    public static void decompress(File file, boolean delete) throws Exception {
        // replace strips every ".gz" in the whole path, e.g. "a.gz.d/b.gz" becomes "a.d/b".
        String outPath = file.getPath().replace(EXT, "");
        if (outPath.equals(file.getPath())) {
            throw new IllegalArgumentException("Output path equals input path: " + outPath);
        }
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outPath);

            // The file length is used as the input buffer size. An empty file gives size 0, which
            // makes GZIPInputStream throw IllegalArgumentException.
            decompress(fis, (int) file.length(), fos);

            fos.flush();
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }

        if (delete) {
            file.delete();
        }
    }

    /**
     * 数据解压缩
     *
     * @param is    要解压的数据来源
     * @param count GZIPInputStream 的缓冲区大小
     * @param os    解压后数据的输出
     * @throws Exception
     */
    public static void decompress(InputStream is, int count, OutputStream os)
            throws Exception {

        GZIPInputStream gis = new GZIPInputStream(is, count);

        int data;
        byte[] buf = new byte[BUFFER];
        while ((data = gis.read(buf, 0, BUFFER)) != -1) {
            os.write(buf, 0, data);
        }

        // Closes is as well, but not os. The caller closes os.
        gis.close();
    }

    /**
     * 文件解压缩
     *
     * @param path 要解压的文件路径
     * @throws Exception
     */
    public static void decompress(String path) throws Exception {
        decompress(path, true);
    }

    /**
     * 文件解压缩
     *
     * @param path             要解压的文件路径
     * @param delete         是否删除原始文件
     * @throws Exception
     */
    public static void decompress(String path, boolean delete) throws Exception {
        File file = new File(path);
        decompress(file, delete);
    }
}
