/*
 * Runs a two-step recording screen with one button. The first click opens a new .amr file on
 * external storage and starts recording AMR narrowband audio into it; the second stops, closes the
 * file and returns its path and size. Any IOException releases the recorder and ends the screen
 * without a result, so the caller sees a cancel.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.evdazo.f3.android.util.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records from the microphone into a new file on external storage. The button starts the
 * recording, then stops it and returns "voicepath" and "fileSize".
 */
public class VoiceUI extends Activity implements View.OnClickListener {
	private Button button;
	/**
	 * Null while not recording; onClick uses this to tell a start click from a stop click.
	 */
	private MediaRecorder recorder;
	private FileOutputStream out;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		button = new Button(this);
		button.setText("开始录音");
		button.setOnClickListener(this);
		setContentView(button);
	}

	@Override
	public void onClick(View v) {
		try {
			if (recorder == null) {
				file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".amr");
				out = new FileOutputStream(file);
				recorder = new MediaRecorder();
				// MediaRecorder needs source, format, encoder and output set in this order before
				// prepare and start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(out.getFD());
				recorder.prepare();
				recorder.start();
				button.setText("停止录音");
			} else {
				recorder.stop();
				// Stop and release come before file.length(), so the size covers what the recorder
				// wrote.
				release();
				Intent result = new Intent();
				result.putExtra("voicepath", file.getPath());
				result.putExtra("fileSize", FileListAdapter.formatSize(file.length()));
				setResult(RESULT_OK, result);
				finish();
			}
		} catch (IOException e) {
			LogManager.logEx(e);
			release();
			finish();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			LogManager.logEx(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the recorder and the file if the screen closes mid-recording.
		release();
		super.onDestroy();
	}
}
