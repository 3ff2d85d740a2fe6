/*
 * Binds each area name to the single TextView of a row; inflation and view caching come from
 * SimpleBaseAdapter.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;

import java.util.List;

/**
 * Single-line rows of area names (provinces or cities), using the select_item layout.
 */
public class SelectAreaAdapter extends SimpleBaseAdapter<String> {

	// 0 lists provinces, 1 the cities of one province
	private int level;

	public SelectAreaAdapter(Context context, List<String> areas) {
		super(context);
		// Fills the list before any view is attached, so no change notification is needed yet.
		getData().addAll(areas);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getItemResource() {
		return R.layout.select_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		// Looked up once per row and then served from the holder's cache.
		TextView textView = holder.getView(R.id.textView);
		textView.setText(getItem(position));
		return convertView;
	}
}
