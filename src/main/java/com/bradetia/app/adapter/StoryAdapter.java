/*
 * Binds story rows that show a title, a view count followed by a suffix string, and a date
 * formatted through Constant.timeFormat with format code 2.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Info;
import com.bradetia.app.utils.Constant;

public class StoryAdapter extends SimpleBaseAdapter<Info> {

	public StoryAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.story_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		Info info = (Info) getItem(position);
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView lookTextView = (TextView) holder.getView(R.id.lookTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);

		titleTextView.setText(info.title);
		// The count is joined directly to the localized suffix, so any spacing has to come from
		// the string resource.
		lookTextView.setText(info.browsercount
				+ getContext().getString(R.string.number_page));
		timeTextView.setText(Constant.timeFormat(info.infodate,
				2));

		return convertView;
	}
}
