/*
 * Fills asked_item rows with a question's title, browse count, formatted question date and answer
 * count.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;

public class AskedAdapter extends SimpleBaseAdapter<Question> {
	
	public AskedAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, SimpleBaseAdapter<Question>.ViewHolder holder) {
		
		Question question = (Question) getItem(position);
		
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView lookTextView = (TextView) holder.getView(R.id.lookTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
		TextView answerTextView = (TextView) holder.getView(R.id.answerTextView);
		
		titleTextView.setText(question.title);
		lookTextView.setText(question.browsecount + getContext().getString(R.string.number_page));
		// The raw questiondate is formatted with Constant.timeFormat in mode 1.
		timeTextView.setText(Constant.timeFormat(question.questiondate, 1));
		// The count is followed by the answer-count label string.
		answerTextView.setText(question.answercount + getContext().getString(R.string.number_answer));
		return convertView;
	}

	@Override
	public int getItemResource() {
		return R.layout.asked_item;
	}
}
