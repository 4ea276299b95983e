/*
 * Lists the entries of a folder on external storage, starting at its root, and lets the user walk
 * down into folders until a file is picked. show() fills the files array and the list from the
 * same sorted listing, so a clicked position indexes straight into files. A picked file ends the
 * screen with its path and formatted size as the result.
 */
package com.evdazo.f3.android.module.senda;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage: a folder's folders (ending in "/") and files are listed, a folder
 * opens, and a file is returned as "file_path" and "file_size".
 */
public class FileManagerActivity extends ListActivity {
	/**
	 * The listing now on screen, in the same order as the rows.
	 */
	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		files = folder.listFiles();
		// listFiles gives null when the folder can't be read, which then shows as an empty list.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		setTitle(folder.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files[position];
		if (file.isDirectory()) {
			show(file);
			return;
		}
		Intent result = new Intent();
		result.putExtra("file_path", file.getPath());
		result.putExtra("file_size", FileListAdapter.formatSize(file.length()));
		setResult(RESULT_OK, result);
		finish();
	}
}
