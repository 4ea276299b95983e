package com.evdazo.f3.android.util;

import android.util.Log;

/** Writes caught exceptions to the log with their stack trace. */
public class LogManager {
	private static final String TAG = "F3";

	public static void logEx(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
