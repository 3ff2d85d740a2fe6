/*
 * Shows related courses in the download_item layout: a cover image sized to half the screen width,
 * the title and the learner count, with the delete control hidden.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Course;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RelateAdapter extends SimpleBaseAdapter<Course> {

	public RelateAdapter(Context context) {
		super(context);
	}

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_default_course)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public int getItemResource() {
		return R.layout.download_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		Course course = getItem(position);
		TextView titleTextView = holder.getView(R.id.titleTextView);
		TextView numTextView = holder.getView(R.id.numTextView);
		ImageView imageView = holder.getView(R.id.image);
		// Two-column sizing: width is (screen width − 18dp) / 2 and height keeps a 28:16 ratio.
		// For example, a 1080px screen where 18dp is 54px gives width 513 and height 293 after
		// integer division. This needs an Activity context and a FrameLayout parent.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = (Constant.getScreenWidth((Activity) getContext()) - Constant
				.dip2px(getContext(), 18)) / 2;
		lp.height = lp.width * 16 / 28;
		imageView.setLayoutParams(lp);
		// The layout is shared with downloads, and its delete button has no use here.
		holder.getView(R.id.delete).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(course.img, imageView, options);
		titleTextView.setText(course.title);
		numTextView.setText(course.learningcount
				+ getContext().getString(R.string.study));
		return convertView;
	}
}
