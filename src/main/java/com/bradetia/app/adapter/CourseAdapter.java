/*
 * Shows courses in an Android list with two courses per row, loading each cover through the
 * universal image loader and opening a details screen when a cover is tapped. When the favorite
 * flag is on, each cell shows a delete control. Confirming it shows the loading dialog and posts a
 * favorite request for that course; on success the course leaves the list and the rows are
 * recounted. The loading dialog must be set through setLoading before any delete is confirmed,
 * because the confirm handler, the response listener and the shared error listener all use it.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, but setData keeps the caller's list itself, so later addData and
	 * removals change that list.
	 */
	private List<Course> courses;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Activity context;

	/**
	 * Stays null until setLoading is called; it is shown before a request and dismissed on every
	 * response or error.
	 */
	private Dialog loading;
	/**
	 * Read on every getView call; setFavorite does not call notifyDataSetChanged, so the change
	 * shows only when rows are next drawn.
	 */
	private boolean isFavorite = false;
	/**
	 * Shared by all favorite requests: it closes the loading dialog and shows a no-network toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	public CourseAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		courses = new ArrayList<>();
		this.context = context;
		// The default course drawable appears while an image loads, for an empty URL and on
		// failure; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_course)
		        .showImageForEmptyUri(R.drawable.ic_default_course).showImageOnFail(R.drawable.ic_default_course)
		        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		        .build();
		isFavorite = false;
	}

	public void setLoading(Dialog loading) {
		this.loading = loading;
	}

	public void setData(List<Course> courses) {
		this.courses = courses;
		notifyDataSetChanged();
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void addData(List<Course> courses) {
		this.courses.addAll(courses);
		notifyDataSetChanged();
	}

	// Each row shows two courses side by side
	@Override
	public int getCount() {
		// Rounds up: 4 courses give 2 rows, while 5 give 5/2+1 = 3 rows, the last holding one
		// course.
		return courses.size() % 2 == 0 ? courses.size() / 2 : courses.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are looked up once per inflated row and kept in its tag, so recycled rows
		// skip findViewById.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.course_item, null);

			holder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);

			holder.titleText1 = (TextView) convertView.findViewById(R.id.title1);
			holder.titleText2 = (TextView) convertView.findViewById(R.id.title2);

			holder.studyText1 = (TextView) convertView.findViewById(R.id.study1);
			holder.studyText2 = (TextView) convertView.findViewById(R.id.study2);

			holder.view1 = convertView.findViewById(R.id.view1);
			holder.view2 = convertView.findViewById(R.id.view2);

			holder.delete1 = convertView.findViewById(R.id.delete1);
			holder.delete2 = convertView.findViewById(R.id.delete2);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Visibility is set on every call because a recycled row keeps whatever state its last
		// course left.
		if (isFavorite) {
			holder.delete1.setVisibility(View.VISIBLE);
			holder.delete2.setVisibility(View.VISIBLE);
		} else {
			holder.delete1.setVisibility(View.GONE);
			holder.delete2.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams lp = holder.image1.getLayoutParams();
		// Each cover takes half of the screen width minus 20dp, at a 28:16 ratio; for example
		// 1080px with 20dp = 60px gives (1080-60)/2 = 510 wide and 510*16/28 = 291 high after
		// integer division.
		lp.width = (Constant.getScreenWidth(context) - Constant.dp2px(context, 20)) / 2;
		lp.height = lp.width * 16 / 28;
		holder.image1.setLayoutParams(lp);

		lp = holder.image2.getLayoutParams();
		lp.width = (Constant.getScreenWidth(context) - Constant.dp2px(context, 20)) / 2;
		lp.height = lp.width * 16 / 28;
		holder.image2.setLayoutParams(lp);

		// With an even total every row has two courses, at indexes position*2 and position*2+1.
		if (courses.size() % 2 == 0) {
			final Course course1 = courses.get(position * 2);
			final Course course2 = courses.get(position * 2 + 1);

			holder.titleText1.setText(course1.title);
			holder.titleText2.setText(course2.title);
			holder.studyText1.setText(course1.learningcount + context.getString(R.string.study));
			holder.studyText2.setText(course2.learningcount + context.getString(R.string.study));
			ImageLoader.getInstance().displayImage(course1.img, holder.image1, options);
			ImageLoader.getInstance().displayImage(course2.img, holder.image2, options);
			holder.image1.setOnClickListener(new ImageOnclickListener(course1));
			holder.image2.setOnClickListener(new ImageOnclickListener(course2));
			holder.delete1.setOnClickListener(new DeleteOnclickListener(course1));
			holder.delete2.setOnClickListener(new DeleteOnclickListener(course2));
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
		} else {
			// With an odd total only the last row is half full; for 5 courses row 2 uses index 4
			// alone and hides the right cell, whose old text stays but is not visible.
			if (position == getCount() - 1) {
				final Course course1 = courses.get(position * 2);

				holder.titleText1.setText(course1.title);
				holder.studyText1.setText(course1.learningcount + context.getString(R.string.study));
				ImageLoader.getInstance().displayImage(course1.img, holder.image1, options);
				holder.image1.setOnClickListener(new ImageOnclickListener(course1));
				holder.delete1.setOnClickListener(new DeleteOnclickListener(course1));
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.GONE);
			} else {
				// Rows before the last are full, so the right cell must be made visible again in
				// case this view was recycled from a half-full last row.
				final Course course1 = courses.get(position * 2);
				final Course course2 = courses.get(position * 2 + 1);

				holder.titleText1.setText(course1.title);
				holder.titleText2.setText(course2.title);
				holder.studyText1.setText(course1.learningcount + context.getString(R.string.study));
				holder.studyText2.setText(course2.learningcount + context.getString(R.string.study));
				ImageLoader.getInstance().displayImage(course1.img, holder.image1, options);
				ImageLoader.getInstance().displayImage(course2.img, holder.image2, options);
				holder.image1.setOnClickListener(new ImageOnclickListener(course1));
				holder.image2.setOnClickListener(new ImageOnclickListener(course2));
				holder.delete1.setOnClickListener(new DeleteOnclickListener(course1));
				holder.delete2.setOnClickListener(new DeleteOnclickListener(course2));
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Passes the course id to CourseDetailsActivity under the "id" extra.
	 */
	private class ImageOnclickListener implements View.OnClickListener {

		private Course course;

		public ImageOnclickListener(Course course) {
			this.course = course;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CourseDetailsActivity.class);
			intent.putExtra("id", course.courseid);
			context.startActivity(intent);
		}

	}

	/**
	 * Fields ending in 1 belong to the left cell of a row and those ending in 2 to the right cell.
	 */
	class Holder {

		ImageView image1;
		ImageView image2;
		TextView titleText1;
		TextView titleText2;
		TextView studyText1;
		TextView studyText2;
		View view1;
		View view2;

		View delete1;
		View delete2;
	}

	/**
	 * Asks for confirmation first; the positive button makes the loading dialog non-cancelable so
	 * it cannot be dismissed while the request runs, and the negative button only closes the
	 * dialog.
	 */
	private class DeleteOnclickListener implements View.OnClickListener {

		private Course course;

		public DeleteOnclickListener(Course course) {
			this.course = course;
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context).setTitle(R.string.hint).setMessage(R.string.delete_course_hint)
			        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loading.setCancelable(false);
							loading.show();
							favorite(course);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}

	}

	// Removes the course from the favorites on the server, then from the list
	private void favorite(final Course course) {

		// Sends one call named "favorite.item.action.post" with source type "0", the course id as
		// source id and action "0", wrapped in a one-element array.
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.sourcetype = String.valueOf(0);
		parameter.sourceid = course.courseid;
		parameter.action = String.valueOf(0);
		api.params = parameter;
		api.name = "favorite.item.action.post";

		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}),
		        new Response.Listener<com.bradetia.app.entities.Response>() {

					@Override
					public void onResponse(com.bradetia.app.entities.Response response) {
						// The dialog is closed first so it goes away on each outcome; an OVERDUE
						// result triggers reLogin, otherwise resps.get(0) is the answer to the
						// single call sent.
						loading.dismiss();
						if (response.result == Constant.OVERDUE) {
							Constant.reLogin(context);
						} else {
							ApiResponse r = response.resps.get(0);
							if (r.result == Constant.SUCCESS) {
								// Removes by object, so the matching course leaves the list and
								// getCount is recomputed on the redraw.
								courses.remove(course);
								notifyDataSetChanged();
							} else {
								BradeTiaApp.showToast(r.msg);
							}
						}
					}
				}, errorListener);
	}

}
