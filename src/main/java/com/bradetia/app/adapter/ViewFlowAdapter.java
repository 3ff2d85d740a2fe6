/*
 * Feeds an endlessly scrolling strip of course banners: the reported count is Integer.MAX_VALUE
 * and each position wraps onto the course list by modulo. setData swaps the list and refreshes.
 * getView inflates or reuses a row, sizes the image to the screen, fills in the title, study count
 * and image when courses exist, and opens CourseDetailsActivity on tap. Images load through
 * Universal Image Loader with memory and disk caching and a transparent placeholder.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.entities.Course;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewFlowAdapter extends BaseAdapter {

	private List<Course> courses;
	private LayoutInflater mInflater;
	private Activity context;
	private DisplayImageOptions options;

	public ViewFlowAdapter(Activity context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
		// alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setData(List<Course> courses) {
		this.courses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The huge count lets the strip scroll practically without end; positions are mapped back
		// into range by modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public Course getItem(int position) {
		// Wraps the position, so with three courses position 7 maps to index 1. It needs a
		// non-empty list, because an empty one would mean dividing by zero.
		return courses.get(position % courses.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.viewflow_image_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imgView);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.studyTextView = (TextView) convertView
					.findViewById(R.id.studyTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
		// The image spans the screen width minus 16dp and keeps a 700:394 ratio; if the width
		// comes to 1032px, the height is 1032*394/700 = 580 after integer division.
		lp.width = Constant.getScreenWidth(context)
				- Constant.dp2px(context, 16);
		lp.height = lp.width * 394 / 700;
		holder.imageView.setLayoutParams(lp);

		// A null or empty list leaves the row's text and image as they were inflated or last
		// bound.
		if (courses != null && courses.size() > 0) {
			Course course = courses.get(position % courses.size());
			holder.titleTextView.setText(course.title);
			holder.studyTextView.setText(course.learningcount
					+ context.getString(R.string.study));
			ImageLoader.getInstance().displayImage(course.img,
					holder.imageView, options);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row with no course behind it opens nothing.
				if (courses == null || courses.size() == 0) return;
				Intent intent = new Intent(context, CourseDetailsActivity.class);
				// The course id is passed under the key "id".
				intent.putExtra("id", getItem(position).courseid);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView titleTextView;
		TextView studyTextView;
	}
}
