package com.p2p.microtransmit.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class StringUtils {

	/**
	 * @return the items joined by "," with no spaces, for example "a,b,c"
	 */
	public static String arrayToString(List<?> list) {
		return TextUtils.join(",", list);
	}

	/**
	 * @return the numbers joined by "," with no spaces, for example "3,-1,-1"
	 */
	public static String arrayToString(int[] array) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(array[i]);
		}
		return builder.toString();
	}

	/**
	 * @return the suffix of the file name with its dot, for example ".jpg"; "" when there is none
	 */
	public static String getPathSuffix(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot);
	}

	/**
	 * @return the last part of the path, for example "a.mp3" for "/sdcard/music/a.mp3"
	 */
	public static String getPathSubName(String path) {
		if (path == null) {
			return "";
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * @return true for null, "" and the text "null"
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * @return true when the array holds a string equal to str
	 */
	public static boolean contains(String[] array, String str) {
		return Arrays.asList(array).contains(str);
	}
}
