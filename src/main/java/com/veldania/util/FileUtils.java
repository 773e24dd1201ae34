package com.veldania.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件读取与缓存目录大小
 */
public class FileUtils {

	/**
	 * Reads the whole file as UTF-8. A missing or unreadable file gives "", which the callers'
	 * JSON parsing rejects with a JSONException (or, for the branch lists, treats as no rows).
	 */
	public static String readDataFromFile(File file) {
		try {
			return org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
		} catch (IOException e) {
			LogDebugUtil.e("FILE", "read failed: " + file);
			return "";
		}
	}

	public static long sizeOfDirectory(File directory) {
		return org.apache.commons.io.FileUtils.sizeOfDirectory(directory);
	}

	public static String byteCountToDisplaySize(long size) {
		return org.apache.commons.io.FileUtils.byteCountToDisplaySize(size);
	}
}
