package com.p2p.microtransmit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataTimeUtil {

	/**
	 * @param seconds seconds since 1970, as MediaStore's DATE_ADDED
	 * @return the day, "yyyy-MM-dd"
	 */
	public static String parseSecondsToDate(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
	}

	/**
	 * @param millis milliseconds since 1970
	 * @return "yyyy-MM-dd HH:mm"
	 */
	public static String getStandardDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}
}
