package com.evdazo.f3.android.module.senda;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a picture through the system camera into a new file on external storage, and returns its
 * path as "picpath" and its size as "fileSize". Cancelled when nothing was taken.
 */
public class CameraUI extends Activity {
	String action = MediaStore.ACTION_IMAGE_CAPTURE;
	String fileEnding = ".jpg";
	String pathKey = "picpath";
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + fileEnding);
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && file.exists()) {
			Intent result = new Intent();
			result.putExtra(pathKey, file.getPath());
			result.putExtra("fileSize", FileListAdapter.formatSize(file.length()));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
