/*
 * Replaces the process-wide default uncaught-exception handler with one that writes the
 * throwable's stack trace to a timestamped text file under a crash_log directory. It then hands
 * the throwable to the handler that was the default when the instance was built. start() creates
 * the instance before installing it, so the saved handler is the previous one, not this instance.
 * The log file is written only when external storage is mounted.
 */
package com.drarinor.applib.utils;

import android.os.Environment;

import com.drarinor.applib.global.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// 获取系统默认的UncaughtException处理器
	public CrashHandler()
	{
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	public static void start()
    {
        CrashHandler Crash = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(Crash);
    }
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			File crashFile = createCreashLogFile();
			// The file is null when storage is not mounted; in that case nothing is written, but
			// the throwable is still forwarded below.
			if (crashFile != null && crashFile.exists())
			{
				writeLog(crashFile, ex);
			}
		}
		catch (Exception e)
		{
			// Catching everything here keeps a logging failure from stopping the hand-off to the
			// saved handler.
			LogUtils.e("", e);
		}

		// 交给系统默认的异常处理器处理
		mDefaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * 将Throwable写入log
	 * 
	 * @param crashFile
	 *            日志文件
	 * @param ex
	 *            异常参数
	 */
	private void writeLog(File crashFile, Throwable ex)
	{
		FileOutputStream output = null;
		PrintStream ps = null;
		try
		{
			output = new FileOutputStream(crashFile);
			ps = new PrintStream(output);
			ex.printStackTrace(ps);
		}
		catch (Exception e)
		{
			LogUtils.e("", e);
		} finally {
			// Closing the PrintStream also closes output; closing output separately covers the
			// case where the PrintStream was never created.
			closeQuietly(ps);
			closeQuietly(output);
		}
	}
	
	private void closeQuietly(OutputStream ps) {
		if (ps != null)
		{
			try
			{
				ps.close();
			}
			catch (IOException e)
			{
				LogUtils.e("", e);
			}
		}
	}
	
	/**
	 * 创建创建错误日志文件，以前的日志文件会被覆盖。
	 * @return
	 * @throws IOException
	 */
	public static File createCreashLogFile() throws IOException
	{
		if (!isExternalStorageAvaliable())
		{
			return null;
		}
		String packageName = Config.getContext().getPackageName();
		// This is the last package segment, e.g. "com.drarinor.demo" gives "demo".
		String appName = packageName.substring(packageName.lastIndexOf(".")+1);
		// The app name is used as a folder name under the disk path from FileUtil, for example
		// "demo/crash_log".
		File appFileDir = new File(FileUtil.getDiskFilePath()+File.separator + appName + File.separator + "crash_log");
		if (!appFileDir.exists())
		{
			appFileDir.mkdirs();
		}
		File lockFile = new File(appFileDir,createCrashLogFileName());
		// Names have one-second resolution, so a second crash within the same second deletes and
		// replaces the earlier file.
		if (lockFile.exists())
		{
			lockFile.delete();
		}
		lockFile.createNewFile();
		return lockFile;
	}
	
	/**
	 * 是否已挂载 sdcard。
	 * @return true，代表 sdcard可用。
	 */
	public static boolean isExternalStorageAvaliable()
	{
		boolean avaliable = false;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState()))
		{
			avaliable = true;
		}
		return avaliable;
	}


	/**
	 * 生成错误日志文件的文件名称
	 * @return
	 */
	private static String createCrashLogFileName()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault());
		StringBuffer sb = new StringBuffer();
		sb.append("CrashLog_");
		sb.append(format.format(new Date()));
		sb.append(".txt");
		return sb.toString();
	}
}
