package com.talvalio.util;

import com.drarinor.applib.utils.LogUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class IOUtils {

	private static final String TAG = "IOUtils";
	
	/**
     * Unconditionally close a <code>Closeable</code>.
     * <p/>
     * Equivalent to {@link Closeable#close()}, except an IOException is only logged.
     * This is typically used in finally blocks.
     * <p/>
     * Example code:
     * <pre>
     *   Closeable closeable = null;
     *   try {
     *       closeable = new FileReader("foo.txt");
     *       // process closeable
     *       closeable.close();
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtils.closeQuietly(closeable);
     *   }
     * </pre>
     * 
     * @param closeable  the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        // null is ignored. Only IOException is caught and logged.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

	/**
	 * 读取流的数据转为byte[]
	 * @param stream
	 * @return
	 */
	public static byte[] readInputStream(InputStream stream) {
		// Reads in 1024-byte chunks until end of stream. The stream is always closed, even on
		// success. Any exception returns null, not partial data.
		int length = -1;
		try {
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			byte[] buff = new byte[1024];
			while ((length = stream.read(buff)) != -1) {
				buffer.append(buff, 0, length);
			}
			if (length > 0) {
				buffer.append(buff, 0, length);
			}
			return buffer.toByteArray();
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return null;
	}
}
