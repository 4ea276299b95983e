package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, all in one preferences file.
 */
public class PreferencesManager {
	public static final String FILE = "f3_settings";
	public static final String KEY_SEND_REPORT = "send_report";
	/** Base address of the message server; by default the stand-in on this machine. */
	public static final String KEY_SERVER_URL = "server_url";
	private static final String DEFAULT_SERVER_URL = "http://localhost:8088";

	private final SharedPreferences prefs;

	public PreferencesManager(Context context) {
		prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/** Whether sent messages ask for a read report; off until set. */
	public boolean getSendReportStatus() {
		return prefs.getBoolean(KEY_SEND_REPORT, false);
	}

	public String getServerUrl() {
		return prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
	}
}
