package com.veldania.util;

import android.util.Log;

import com.veldania.caomengrong.BuildConfig;

/**
 * Writes to android.util.Log only while BuildConfig.DEBUG is set; release builds log nothing.
 */
public class LogDebugUtil {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
