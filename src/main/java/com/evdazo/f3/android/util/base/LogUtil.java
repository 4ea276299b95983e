/*
 * Writes debug lines under the tag F3 and error lines under the given class's simple name.
 */
package com.evdazo.f3.android.util.base;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "F3";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(cls.getSimpleName(), msg);
	}
}
