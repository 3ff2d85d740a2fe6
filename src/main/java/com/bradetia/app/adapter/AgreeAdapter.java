/*
 * Fills agree_item rows from a Question: title, browse count, question date and answer count. When
 * answers exist, it also shows the first answer's agree count, author and content, and hides that
 * block otherwise.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;

public class AgreeAdapter extends SimpleBaseAdapter<Question> {

	public AgreeAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.agree_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<Question>.ViewHolder holder) {
		
		Question question = (Question) getItem(position);
		
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView answerTextView = (TextView) holder.getView(R.id.answerTextView);
		TextView lookTextView = (TextView) holder.getView(R.id.lookTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
		TextView numTextView = (TextView) holder.getView(R.id.numTextView);
		TextView nicknameTextView = (TextView) holder.getView(R.id.nicknameTextView);
		TextView contentTextView = (TextView) holder.getView(R.id.contentTextView);
		View answerView = holder.getView(R.id.answer);
		
		titleTextView.setText(question.title);
		lookTextView.setText(question.browsecount + getContext().getString(R.string.number_page));
		// The date is shown as stored, unlike AskedAdapter, which formats it with
		// Constant.timeFormat.
		timeTextView.setText(question.questiondate);
		answerTextView.setText(question.answercount + getContext().getString(R.string.number_answer));
		
		// questionanswers must not be null. Visibility is set in both branches because recycled
		// rows may carry the state of another question.
		if (question.questionanswers.size() > 0) {
			answerView.setVisibility(View.VISIBLE);
			Answer answer = question.questionanswers.get(0);
			// The first answer's upcount goes through Constant.getCount and is followed by the
			// agree label.
			numTextView.setText(Constant.getCount(answer.upcount) + getContext().getString(R.string.agree));
			// The nickname and answeruserjib are joined by a single space.
			nicknameTextView.setText(answer.answerusernick + " " + answer.answeruserjib);
			contentTextView.setText(answer.answercontent);
		} else {
			answerView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
