/*
 * Shows the voice file's name and plays the file at once with a MediaPlayer that is released when
 * the screen is destroyed.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.evdazo.f3.android.util.LogManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the voice file given as "voicefile" until the screen closes.
 */
public class VoicePreviewUI extends Activity {
	/**
	 * Package-visible so tests can check the player's state.
	 */
	final MediaPlayer player = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("voicefile");
		TextView name = new TextView(this);
		name.setText(new File(path).getName());
		setContentView(name);
		try {
			player.setDataSource(path);
			// prepare blocks until the file is ready, so start can follow straight away; an
			// unreadable file is only logged and leaves the name on screen with no sound.
			player.prepare();
			player.start();
		} catch (IOException e) {
			LogManager.logEx(e);
		}
	}

	@Override
	protected void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		super.onDestroy();
	}
}
