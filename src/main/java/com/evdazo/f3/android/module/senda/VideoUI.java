package com.evdazo.f3.android.module.senda;

import android.provider.MediaStore;

/**
 * Records a video through the system camcorder, returned as "videopath" and "fileSize".
 */
public class VideoUI extends CameraUI {
	public VideoUI() {
		action = MediaStore.ACTION_VIDEO_CAPTURE;
		fileEnding = ".mp4";
		pathKey = "videopath";
	}
}
