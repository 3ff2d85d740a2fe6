/*
 * Shows one row per question with its title, answer count, date and view count, where the counts
 * are followed by suffixes taken from string resources.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Question;

import java.util.List;

public class CourseQuestionAdapter extends BaseAdapter {

	/**
	 * Null until setData is called; getCount then reports 0, but addData needs setData first
	 * because it appends to this list.
	 */
	private List<Question> questions;
	private LayoutInflater inflater;
	private Context context;

	public CourseQuestionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<Question> questions) {
		this.questions = questions;
		notifyDataSetChanged();
	}

	public void addData(List<Question> questions) {
		this.questions.addAll(questions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Question getItem(int position) {
		// Returns the question itself, while getItemId always returns 0.
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled through the holder in the view tag; all four texts are overwritten on
		// each call, so no text from the previous question remains.
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_question_item, null);
			holder = new Holder();
			holder.answerTextView = (TextView) convertView.findViewById(R.id.answerTextView);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.lookTextView = (TextView) convertView.findViewById(R.id.lookTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.titleTextView.setText(questions.get(position).title);
		holder.answerTextView.setText(questions.get(position).answercount
		        + context.getString(R.string.number_answer));
		holder.timeTextView.setText(questions.get(position).questiondate);
		holder.lookTextView.setText(questions.get(position).browsecount
		        + context.getString(R.string.number_page));

		return convertView;
	}

	class Holder {
		TextView answerTextView;
		TextView titleTextView;
		TextView timeTextView;
		TextView lookTextView;
	}
}
