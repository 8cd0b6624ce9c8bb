/*
 * Writes to the Android log under one tag, skipping messages below a static level that every
 * caller shares.
 */
package com.valvobex.utils;

import android.util.Log;

/**
 * The SDK's log. Only messages at the set level or above are written.
 */
public class ValvobexLogger {

	public static enum ValvobexLogLevel {
		DEBUG, INFO, WARNING, ERROR, NONE;
	}

	private static final String TAG = "Valvobex";
	private static ValvobexLogLevel logLevel = ValvobexLogLevel.DEBUG;

	public static void setLogLevel(ValvobexLogLevel aLogLevel) {
		logLevel = aLogLevel;
	}

	public static void d(String message) {
		// Levels compare by declaration order: at WARNING, d tests WARNING <= DEBUG and writes
		// nothing, while e tests WARNING <= ERROR and writes; NONE comes last, so it silences
		// both.
		if (logLevel.compareTo(ValvobexLogLevel.DEBUG) <= 0)
			Log.d(TAG, message);
	}

	public static void e(String message) {
		if (logLevel.compareTo(ValvobexLogLevel.ERROR) <= 0)
			Log.e(TAG, message);
	}

	public static void e(String message, Throwable throwable) {
		if (logLevel.compareTo(ValvobexLogLevel.ERROR) <= 0)
			Log.e(TAG, message, throwable);
	}
}
