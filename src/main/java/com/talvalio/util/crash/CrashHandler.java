/*
 * Writes the stack trace of any uncaught exception to a new timestamped text file on external
 * storage, then hands the exception on to the handler that was the default when this object was
 * constructed, so normal crash handling still runs. Failures while creating or writing the file
 * are only logged, and no file is written when external storage is not mounted.
 */
package com.talvalio.util.crash;

import android.os.Environment;

import com.drarinor.applib.utils.FileUtil;
import com.drarinor.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler() {
		// Captures whatever handler is default at construction, so the object must be built before
		// it is installed; built afterwards it would delegate to itself.
		this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File file = createCreashLogFile();
			if (file != null && file.exists()) {
				this.writeLog(file, ex);
			}
		} catch (Exception e) {
			LogUtils.e("", e);
		}

		// Runs after logging and outside the try, so the previous handler still receives the
		// exception even if writing the log failed.
		this.mDefaultHandler.uncaughtException(thread, ex);
	}

	private void writeLog(File file, Throwable ex) {
		FileOutputStream output = null;
		PrintStream printStream = null;
		try {
			// FileOutputStream truncates the freshly created file, so it holds only this trace.
			output = new FileOutputStream(file);
			printStream = new PrintStream(output);
			ex.printStackTrace(printStream);
		} catch (Exception e) {
			LogUtils.e("", e);
		} finally {
			// The PrintStream is closed before the stream it wraps; closing the FileOutputStream
			// again afterwards does no harm.
			this.closeQuietly(printStream);
			this.closeQuietly(output);
		}

	}

	private void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				LogUtils.e("", e);
			}
		}
	}

	public static File createCreashLogFile() throws IOException {
		File file = null;
		// Returns null when external storage is not mounted, which the caller treats as no log.
		if (isExternalStorageAvaliable()) {
			File dir = FileUtil.getCrashLogDir();
			file = new File(dir, createCrashLogFileName());
			// Names have one-second resolution, so a second crash within the same second replaces
			// the earlier file.
			if (file.exists()) {
				file.delete();
			}

			// Throws IOException if the file cannot be created, which uncaughtException catches
			// and logs.
			file.createNewFile();
		}

		return file;
	}

	public static boolean isExternalStorageAvaliable() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	private static String createCrashLogFileName() {
		// Gives names of the form CrashLog_ plus eight date digits, an underscore, six time digits
		// and .txt, in local time.
		return "CrashLog_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".txt";
	}
}
