/*
 * Fills answered_item rows with a question's title and, when the question has answers, the first
 * answer's agree count, author and content. The answer block is hidden when the list is empty.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;

public class AnsweredAdapter extends SimpleBaseAdapter<Question> {

	public AnsweredAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.answered_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter<Question>.ViewHolder holder) {
		
		Question question = (Question) getItem(position);
		
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView numTextView = (TextView) holder.getView(R.id.numTextView);
		TextView nicknameTextView = (TextView) holder.getView(R.id.nicknameTextView);
		TextView contentTextView = (TextView) holder.getView(R.id.contentTextView);
		View answerView = holder.getView(R.id.answer);
		
		titleTextView.setText(question.title);
		
		// questionanswers must not be null. Visibility is set both ways because row views are
		// reused across positions.
		if (question.questionanswers.size() > 0) {
			answerView.setVisibility(View.VISIBLE);
			Answer answer = question.questionanswers.get(0);
			// The count is formatted by Constant.getCount and then given the agree label, as in
			// AgreeAdapter.
			numTextView.setText(Constant.getCount(answer.upcount) + getContext().getString(R.string.agree));
			// The author line is the nickname and answeruserjib separated by a space.
			nicknameTextView.setText(answer.answerusernick + " " + answer.answeruserjib);
			contentTextView.setText(answer.answercontent);
		} else {
			answerView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
