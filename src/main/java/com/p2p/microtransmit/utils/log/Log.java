package com.p2p.microtransmit.utils.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log output for the app. Every line goes to android.util.Log. Between saveLogToFile and
 * stopSaveLogToFile each line is also appended to log.txt in the app's external files folder
 * (its internal files folder when there is none).
 */
public class Log {

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private static PrintWriter sWriter;

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
		write("D", tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
		write("E", tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
		write("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
		write("W", tag, msg);
	}

	/**
	 * Starts appending the log lines to the log file. A second call while saving does nothing.
	 */
	public static synchronized void saveLogToFile(Context context) {
		if (sWriter != null) {
			return;
		}
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		try {
			sWriter = new PrintWriter(new FileWriter(new File(dir, "log.txt"), true), true);
		} catch (IOException e) {
			android.util.Log.e("Log", "cannot open the log file: " + e.getMessage());
		}
	}

	/**
	 * Stops saving the log lines and closes the log file.
	 */
	public static synchronized void stopSaveLogToFile(Context context) {
		if (sWriter != null) {
			sWriter.close();
			sWriter = null;
		}
	}

	private static synchronized void write(String level, String tag, String msg) {
		if (sWriter != null) {
			sWriter.println(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg);
		}
	}
}
