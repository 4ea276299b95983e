package com.evdazo.f3.android.corea.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evdazo.f3.ec605766.android.R;

import java.util.ArrayList;

/**
 * Base screen: onCreate runs initUIResource() then initUIData(). A subclass sets its layout in
 * initUIResource before calling super, which then finds the title bar's left button.
 */
public abstract class UI extends Activity implements View.OnClickListener {
	public int screenWidth;
	private Button tbButtonLeft;
	private final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		initUIResource();
		initUIData();
	}

	public void initUIResource() {
		tbButtonLeft = findViewById(R.id.tb_btn_left);
	}

	public void initUIData() {
	}

	public Button tbGetButtonLeft() {
		return tbButtonLeft;
	}

	/**
	 * Hands each broadcast matching the filter to the handler, as a message holding the intent,
	 * until the screen is destroyed.
	 */
	public void registerUIReceiver(final Handler handler, IntentFilter filter) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handler.sendMessage(handler.obtainMessage(0, intent));
			}
		};
		registerReceiver(receiver, filter);
		receivers.add(receiver);
	}

	@Override
	protected void onDestroy() {
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
