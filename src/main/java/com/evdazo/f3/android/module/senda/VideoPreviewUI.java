/*
 * Shows a VideoView as the whole content for the path in the "videofile" extra and starts playback
 * at once.
 */
package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file given as "videofile".
 */
public class VideoPreviewUI extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setVideoPath(getIntent().getStringExtra("videofile"));
		video.start();
	}
}
