/*
 * Binds Info records to job_item rows showing the title, a view count followed by a localized
 * suffix, and the date; getItemResource names the layout and getItemView fills the holder's views.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Info;

/**
 * 就业信息适配器
 *
 */
public class JobAdapter extends SimpleBaseAdapter<Info> {

	public JobAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.job_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			 com.bradetia.app.adapter.SimpleBaseAdapter<Info>.ViewHolder holder) {
		// Cast from Object because getItem returns an untyped item.
		Info info = (Info) getItem(position);
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView lookTextView = (TextView) holder.getView(R.id.lookTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
		titleTextView.setText(info.title);
		// Concatenation turns the count into text, so setText receives a String rather than being
		// read as a resource id.
		lookTextView.setText(info.browsercount+getContext().getString(R.string.number_page));
		timeTextView.setText(info.infodate);
		return convertView;
	}

}
