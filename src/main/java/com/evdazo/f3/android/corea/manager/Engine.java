package com.evdazo.f3.android.corea.manager;

import android.content.Context;
import android.content.Intent;

/**
 * The application's single entry point to shared services.
 */
public class Engine {
	private static Engine instance;

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public BroadcastSender getBroadcastSender(Context context) {
		return new BroadcastSender(context);
	}

	/** Sends the app's broadcasts, such as the inbox refresh after a draft is saved. */
	public static class BroadcastSender {
		private final Context context;

		BroadcastSender(Context context) {
			this.context = context;
		}

		public void broadcast(String action) {
			context.sendBroadcast(new Intent(action));
		}
	}
}
