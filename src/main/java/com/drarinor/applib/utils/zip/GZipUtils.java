/*
 * Gzips and gunzips data between files, streams and byte arrays, copying through a 1024-byte
 * buffer. The file and byte-array overloads open the streams and pass them to the two stream
 * methods, which do the work. A file is written beside its source with ".gz" added or removed, and
 * the source is deleted unless delete is false.
 */
package com.drarinor.applib.utils.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * @类描述 GZIP工具类
 * =========================================================*/
public class GZipUtils {

    public static final int BUFFER = 1024;
    public static final String EXT = ".gz";


    public static void compress(String file) throws Exception {
        compress(file, true);
    }

    public static void compress(String file, boolean delete) throws Exception {
        compress(new File(file), delete);
    }

    public static void compress(File file) throws Exception {
        compress(file, true);
    }

    /**
     * Writes "<path>.gz" next to the source, so "/d/log.txt" gives "/d/log.txt.gz". A file already
     * at that name is overwritten.
     */
    public static void compress(File file, boolean delete) throws Exception {
        FileInputStream fis = new FileInputStream(file);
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
        // Deletion runs only after both streams have closed without error, because an exception
        // skips it. The boolean result of delete() is ignored.
        if (delete) {
            file.delete();
        }
    }


    /**
     * Closing the gzip stream also closes os, so callers get finished and closed output. The input
     * stream is left open.
     */
    public static void compress(InputStream is, OutputStream os)
            throws Exception {
        GZIPOutputStream gos = new GZIPOutputStreamFactory(os).produce();
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }
        // finish() writes the gzip trailer (CRC and length). Without it the output cannot be
        // decompressed.
        gos.finish();
        gos.flush();
        gos.close();
    }


    public static void decompress(String file) throws Exception {
        decompress(file, true);
    }

    public static void decompress(String file, boolean delete) throws Exception {
        decompress(new File(file), delete);
    }


    public static void decompress(File file) throws Exception {
        decompress(file, true);
    }


    public static void decompress(File file, boolean delete) throws Exception {
        // Every ".gz" in the path is removed, not only the ending, so "/d/log.txt.gz" gives
        // "/d/log.txt". A path with no ".gz" maps to itself, so it is rejected before the source
        // could be opened for output.
        String outPath = file.getPath().replace(EXT, "");
        if (outPath.equals(file.getPath())) {
            throw new IllegalArgumentException("Output path equals input path: " + outPath);
        }
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outPath);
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
     * inputSize only sets the GZIPInputStream buffer size and must be above zero, so an empty file
     * or array fails with IllegalArgumentException. Closing gis also closes is, while os stays
     * open for the caller.
     */
    public static void decompress(InputStream is, int inputSize,
                                  OutputStream os) throws Exception {
        GZIPInputStream gis = new GZIPInputStream(is, inputSize);

        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }
        gis.close();
    }


    public static byte[] compress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        compress(bais, baos);
        // This is read after compress has closed baos. That is allowed because a closed
        // ByteArrayOutputStream keeps its contents.
        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }


    public static byte[] decompress(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        decompress(bais, data.length, baos);

        byte[] output = baos.toByteArray();

        baos.flush();
        baos.close();

        bais.close();

        return output;
    }
}
