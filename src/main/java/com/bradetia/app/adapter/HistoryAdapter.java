/*
 * Shows a learning history as a two-column grid: each list row holds two courses, so row n binds
 * courses 2n and 2n+1. setData and addData feed the course list, and getCount and getView map rows
 * onto it. When the total is odd, the last row shows only the left cell. Each cell shows a cover
 * image, a title, the latest updated section and the progress in the last played section, and has
 * two click targets that open CourseDetailsActivity with the section to play.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.entities.Course;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 学习历史适配器
 *
 */
public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Course> courses;
	private Activity activity;
	private DisplayImageOptions options;

	/**
	 * Empty covers fall back to the default course drawable; RGB_565 halves bitmap memory compared
	 * with ARGB_8888, and images are cached in memory and on disk.
	 */
	public HistoryAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		courses = new ArrayList<Course>();
		activity = context;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_default_course)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Replaces the list reference rather than copying it, so a later addData appends into the
	 * caller's list.
	 */
	public void setData(List<Course> courses) {
		this.courses = courses;
		notifyDataSetChanged();
	}

	public void addData(List<Course> courses) {
		this.courses.addAll(courses);
		notifyDataSetChanged();
	}

	/**
	 * Rounds up, because each row holds two courses: 4 courses give 2 rows and 5 give 3.
	 */
	@Override
	public int getCount() {
		return courses.size() % 2 == 0 ? courses.size() / 2
				: courses.size() / 2 + 1;
	}

	/**
	 * A row stands for two courses, so no single item or id is exposed.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views are found once per inflated row and kept in a Holder tag. Every field is reset on each
	 * bind because recycled rows still hold the previous row's text, listeners and visibility.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NumberFormat nf = NumberFormat.getPercentInstance();
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.history_item, null);
			holder.image1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.titleText1 = (TextView) convertView.findViewById(R.id.title1);
			holder.titleText2 = (TextView) convertView.findViewById(R.id.title2);
			holder.studyTextView1 = (TextView) convertView
					.findViewById(R.id.studyTextView1);
			holder.studyTextView2 = (TextView) convertView
					.findViewById(R.id.studyTextView2);
			holder.updateTextView1 = (TextView) convertView
					.findViewById(R.id.updateTextView1);
			holder.updateTextView2 = (TextView) convertView
					.findViewById(R.id.updateTextView2);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.view2 = convertView.findViewById(R.id.view2);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.next1 = convertView.findViewById(R.id.next1);
			holder.next2 = convertView.findViewById(R.id.next2);
			holder.rl1 = convertView.findViewById(R.id.rl1);
			holder.rl2 = convertView.findViewById(R.id.rl2);
			holder.continue1 = (TextView) convertView.findViewById(R.id.continue1);
			holder.continue2 = (TextView) convertView.findViewById(R.id.continue2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Cell size is set on each bind: half of the screen width minus 24dp, with height in a
		// 500:696 ratio. For a 1080px screen where 24dp is 72px, width is (1080-72)/2 = 504 and
		// height is 504*500/696 = 362 after integer division.
		ViewGroup.LayoutParams lp1 = holder.rl1.getLayoutParams();
		lp1.width = (Constant.getScreenWidth(activity) - Constant
				.dp2px(activity, 24)) / 2;
		lp1.height = lp1.width * 500 / 696;
		holder.rl1.setLayoutParams(lp1);
		ViewGroup.LayoutParams lp2 = holder.rl2.getLayoutParams();
		lp2.width = lp1.width;
		lp2.height = lp2.width * 500 / 696;
		holder.rl2.setLayoutParams(lp2);
		// With an even count, every row is full. With an odd count, only the last row (position
		// getCount()-1) has a single course, for example row 2 of 5 courses holds only index 4.
		if (courses.size() % 2 == 0) {
			Course course1 = courses.get(position * 2);
			Course course2 = courses.get(position * 2 + 1);
			refresh(course1, holder.line1, holder.next1, holder.continue1);
			refresh(course2, holder.line2, holder.next2, holder.continue2);
			holder.titleText1.setText(course1.title);
			holder.titleText2.setText(course2.title);
			holder.updateTextView1.setText(activity.getString(R.string.update)
					+ course1.lastestupdatesectiontitle);
			holder.updateTextView2.setText(activity.getString(R.string.update)
					+ course2.lastestupdatesectiontitle);
			String percent1 = null;
			// A zero total length is formatted as 0 directly to avoid dividing by zero. Otherwise
			// the percent formatter multiplies the ratio by 100, so a ratio of 0.5 shows as 50%.
			if (course1.lastestsectiontotallength == 0) {
				percent1 = nf.format(0);
			} else {
				percent1 = nf.format(course1.lastestplayedsectionposition
						/ course1.lastestsectiontotallength);
			}
			String percent2 = null;
			if (course2.lastestsectiontotallength == 0) {
				percent2 = nf.format(0);
			} else {
				percent2 = nf.format(course2.lastestplayedsectionposition
						/ course2.lastestsectiontotallength);
			}
			holder.studyTextView1.setText(activity.getString(R.string.looked)
					+ course1.lastestplayedsectiontitle + " " + percent1);
			holder.studyTextView2.setText(activity.getString(R.string.looked)
					+ course2.lastestplayedsectiontitle + " " + percent2);
			ImageLoader.getInstance()
					.displayImage(course1.img, holder.image1, options);
			ImageLoader.getInstance()
					.displayImage(course2.img, holder.image2, options);
			// Type 2 opens the next section and type 1 resumes the last played one; see
			// ImageOnclickListener.
			holder.next1.setOnClickListener(new ImageOnclickListener(course1,
					2));
			holder.continue1.setOnClickListener(new ImageOnclickListener(
					course1, 1));
			holder.next2.setOnClickListener(new ImageOnclickListener(course2, 2));
			holder.continue2.setOnClickListener(new ImageOnclickListener(
					course2, 1));
			// Both cells are made visible again because a recycled row may have been the
			// half-empty last row.
			holder.view1.setVisibility(View.VISIBLE);
			holder.view2.setVisibility(View.VISIBLE);
		} else {
			if (position == getCount() - 1) {
				Course course1 = courses.get(position * 2);
				refresh(course1, holder.line1, holder.next1, holder.continue1);
				holder.titleText1.setText(course1.title);
				holder.updateTextView1.setText(activity
						.getString(R.string.update)
						+ course1.lastestupdatesectiontitle);
				String percent1 = null;
				if (course1.lastestsectiontotallength == 0) {
					percent1 = nf.format(0);
				} else {
					percent1 = nf.format(course1.lastestplayedsectionposition
							/ course1.lastestsectiontotallength);
				}
				holder.studyTextView1.setText(activity
						.getString(R.string.looked)
						+ course1.lastestplayedsectiontitle + " " + percent1);
				ImageLoader.getInstance().displayImage(course1.img,
						holder.image1, options);
				holder.next1.setOnClickListener(new ImageOnclickListener(
						course1, 2));
				holder.continue1.setOnClickListener(new ImageOnclickListener(
						course1, 1));
				holder.view1.setVisibility(View.VISIBLE);
				// GONE rather than INVISIBLE, so the missing right cell takes no space.
				holder.view2.setVisibility(View.GONE);
			} else {
				Course course1 = courses.get(position * 2);
				Course course2 = courses.get(position * 2 + 1);
				refresh(course1, holder.line1, holder.next1, holder.continue1);
				refresh(course2, holder.line2, holder.next2, holder.continue2);
				holder.titleText1.setText(course1.title);
				holder.titleText2.setText(course2.title);
				holder.updateTextView1.setText(activity
						.getString(R.string.update)
						+ course1.lastestupdatesectiontitle);
				holder.updateTextView2.setText(activity
						.getString(R.string.update)
						+ course2.lastestupdatesectiontitle);
				String percent1 = null;
				if (course1.lastestsectiontotallength == 0) {
					percent1 = nf.format(0);
				} else {
					percent1 = nf.format(course1.lastestplayedsectionposition
							/ course1.lastestsectiontotallength);
				}
				String percent2 = null;
				if (course2.lastestsectiontotallength == 0) {
					percent2 = nf.format(0);
				} else {
					percent2 = nf.format(course2.lastestplayedsectionposition
							/ course2.lastestsectiontotallength);
				}
				holder.studyTextView1.setText(activity
						.getString(R.string.looked)
						+ course1.lastestplayedsectiontitle + " " + percent1);
				holder.studyTextView2.setText(activity
						.getString(R.string.looked)
						+ course2.lastestplayedsectiontitle + " " + percent2);
				ImageLoader.getInstance().displayImage(course1.img,
						holder.image1, options);
				ImageLoader.getInstance().displayImage(course2.img,
						holder.image2, options);
				holder.next1.setOnClickListener(new ImageOnclickListener(
						course1, 2));
				holder.continue1.setOnClickListener(new ImageOnclickListener(
						course1, 1));
				holder.next2.setOnClickListener(new ImageOnclickListener(
						course2, 2));
				holder.continue2.setOnClickListener(new ImageOnclickListener(
						course2, 1));
				holder.view1.setVisibility(View.VISIBLE);
				holder.view2.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * With no next section id, the next button and its divider line are hidden. In both cases the
	 * label reads "repeat" when less than 1 unit is left between the played position and the
	 * section length, and "continue" otherwise.
	 */
	private void refresh(Course course, View line, View next, TextView continueTextView) {
		if (TextUtils.isEmpty(course.nextplayedsectionid)) {
			next.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			if(course.lastestsectiontotallength - course.lastestplayedsectionposition < 1){
				continueTextView.setText(R.string.repeat);
			}else{
				continueTextView.setText(R.string.continue_look);
			}
		} else {
			next.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			if(course.lastestsectiontotallength - course.lastestplayedsectionposition < 1){
				continueTextView.setText(R.string.repeat);
			}else{
				continueTextView.setText(R.string.continue_look);
			}
		}
	}

	/**
	 * Carries the course and the action type of one click target. A new instance is created on
	 * each bind, so it always refers to the course that the row currently shows.
	 */
	private class ImageOnclickListener implements View.OnClickListener {
		private Course course;
		private int type;

		public ImageOnclickListener(Course course, int type) {
			this.course = course;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// The course id is always sent; the chapter, section, clip and start position depend
			// on the type. Any type other than 1 or 2 sends only the id.
			Intent intent = new Intent(activity, CourseDetailsActivity.class);
			intent.putExtra("id", course.courseid);
			if (type == 1) {
				// A finished section (less than 1 unit remaining) restarts its clip from 0, and an
				// unfinished one resumes at the saved clip position.
				if(course.lastestsectiontotallength - course.lastestplayedsectionposition < 1){
					intent.putExtra("chapterID", course.lastestplayedchapterid);
					intent.putExtra("sectionId", course.lastestplayedsectionid);
					intent.putExtra("clipId", course.lastestplayedclipid);
					intent.putExtra("position", 0);
				}else{
					intent.putExtra("chapterID", course.lastestplayedchapterid);
					intent.putExtra("sectionId", course.lastestplayedsectionid);
					intent.putExtra("clipId", course.lastestplayedclipid);
					intent.putExtra("position",
							course.lastestplayedclipposition);
				}
			} else if (type == 2) {
				// The next section always starts at position 0.
				intent.putExtra("chapterID", course.nextplayedchapterid);
				intent.putExtra("sectionId", course.nextplayedsectionid);
				intent.putExtra("clipId", course.nextplayedclipid);
				intent.putExtra("position", 0);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * Suffix 1 marks the left cell's views and suffix 2 the right cell's. view1 and view2 are the
	 * cell containers that are shown or hidden, and rl1 and rl2 are the areas that are resized.
	 */
	class Holder {
		ImageView image1, image2;
		TextView titleText1, titleText2, studyTextView1, studyTextView2,
				updateTextView1, updateTextView2, continue1, continue2;
		View line1, line2, next1, next2, view1, view2, rl1, rl2;
	}
}
