package com.evdazo.f3.android.module.senda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The compose screen's attachment list: a row per attachment with its name and size.
 */
public class FileListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<NewEditUI.ListFileInfo> items;

	public FileListAdapter(Context context, ArrayList<NewEditUI.ListFileInfo> items, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * The size as the compose screen shows it: one decimal, cut not rounded, in M above 1024 KiB
	 * and in K below, for example "2.5M" or "1.5K".
	 */
	public static String formatSize(long size) {
		String fileSize;
		if (size / 1024 > 1024) {
			fileSize = String.valueOf(size / 1024 / 1024.0);
			return fileSize.substring(0, fileSize.indexOf(".") + 2) + "M";
		}
		fileSize = String.valueOf(size / 1024.0);
		return fileSize.substring(0, fileSize.indexOf(".") + 2) + "K";
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		NewEditUI.ListFileInfo info = items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(info.getFileName());
		((TextView) row.findViewById(android.R.id.text2)).setText(info.getFileSize());
		return row;
	}
}
