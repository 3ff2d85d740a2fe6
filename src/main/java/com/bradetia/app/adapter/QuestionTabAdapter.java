/*
 * Binds question list rows with the title, the first answer's summary with its agree count and
 * comment link, the date and a favorite toggle. A favorite tap disables the button and posts
 * favorite.item.action.post. On success the reply flips the Question's isfavorited and rebinds,
 * and either reply re-enables the button. setLoading must be called before any request can fail,
 * because errorListener dismisses that dialog.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.CommentActivity;
import com.bradetia.app.activity.InformationActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;

public class QuestionTabAdapter extends SimpleBaseAdapter<Question> {

	/**
	 * Dialog that errorListener dismisses; it is set through setLoading.
	 */
	private Dialog loading;

	public QuestionTabAdapter(Context context) {
		super(context);
	}

	public void setLoading(Dialog loading) {
		this.loading = loading;
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
		}
	};

	@Override
	public int getItemResource() {
		return R.layout.question_item;
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewHolder holder) {
		final Question question = getItem(position);
		// Captured at bind time to choose the button's selected state and label. favorite reads
		// the live field instead when it builds the request.
		final int hasFavorite = question.isfavorited;
		final TextView titleTextView = holder.getView(R.id.titleTextView);
		final TextView numTextView = holder.getView(R.id.numTextView);
		final TextView nicknameTextView = holder.getView(R.id.nicknameTextView);
		final TextView contentTextView = holder.getView(R.id.contentTextView);
		final TextView jobTextView = holder.getView(R.id.jobTextView);
		final TextView commentTextView = holder.getView(R.id.commentTextView);
		final TextView timeTextView = holder.getView(R.id.timeTextView);
		final TextView noAnswerTextView = holder
				.getView(R.id.noAnswerTextView);
		final TextView likeTextView = holder.getView(R.id.likeTextView);
		final View answerView = holder.getView(R.id.answer);
		titleTextView.setText(question.title);
		// Only the first entry of questionanswers is shown. An empty list shows the no-answer text
		// and hides the answer block and the comment link.
		if (question.questionanswers.size() > 0) {
			answerView.setVisibility(View.VISIBLE);
			noAnswerTextView.setVisibility(View.GONE);
			commentTextView.setVisibility(View.VISIBLE);
			final Answer answer = question.questionanswers.get(0);
			numTextView.setText(Constant.getCount(answer.upcount)
					+ getContext().getString(R.string.agree));
			nicknameTextView.setText(answer.answerusernick);
			contentTextView.setText(answer.answercontent);
			jobTextView.setText(answer.answeruserjib);
			nicknameTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							InformationActivity.class);
					intent.putExtra("id", answer.answeruserid);
					getContext().startActivity(intent);
				}
			});
			// With zero comments the row shows the add-comment prompt.
			if (answer.commentcount == 0)
				commentTextView.setText(R.string.add_comment);
			else
				commentTextView
						.setText(Constant.getCount(answer.commentcount)
								+ getContext().getString(
										R.string.number_comment));
			// Opens the comments for the first answer with type 1 through startActivity, so no
			// result comes back to the list.
			commentTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							CommentActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", answer.answerid);
					getContext().startActivity(intent);
				}
			});
		} else {
			noAnswerTextView.setVisibility(View.VISIBLE);
			commentTextView.setVisibility(View.GONE);
			answerView.setVisibility(View.GONE);
		}
		// A value of 0 means not favorited, so the button is unselected with the like label. Any
		// other value shows it selected with the cancel label.
		if (hasFavorite == 0) {
			likeTextView.setSelected(false);
			likeTextView.setText(R.string.like_question);
		} else {
			likeTextView.setSelected(true);
			likeTextView.setText(R.string.cancel_like);
		}
		timeTextView.setText(Constant.timeFormat(question.questiondate, 1));
		likeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login((Activity) getContext());
				} else {
					// The button stays disabled until the request answers, so repeated taps cannot
					// send a second toggle from the same state.
					likeTextView.setEnabled(false);
					favorite(question, likeTextView);
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends sourcetype 1 and the question id, with action 1 to favorite when isfavorited is 0 and
	 * action 0 otherwise. Example: with isfavorited 0 it sends action 1, success sets isfavorited
	 * to 1, and the row rebinds as selected with the cancel label.
	 */
	private void favorite(final Question question, final View favorite) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.sourcetype = String.valueOf(1);
		parameter.sourceid = question.questionid;
		if (question.isfavorited == 0)
			parameter.action = String.valueOf(1);
		else
			parameter.action = String.valueOf(0);
		api.params = parameter;
		api.name = "favorite.item.action.post";
		Constant.connect(Request.Method.POST,
				Constant.getRequest(1, api),
				new Response.Listener<com.bradetia.app.entities.Response>() {
					@Override
					public void onResponse(
							com.bradetia.app.entities.Response response) {
						// Only the first ApiResponse is read.
						ApiResponse r = response.resps.get(0);
						favorite.setEnabled(true);
						if (r.result == Constant.SUCCESS) {
							if (question.isfavorited == 0)
								question.isfavorited = 1;
							else
								question.isfavorited = 0;
							notifyDataSetChanged();
						} else {
							BradeTiaApp.showToast(r.msg);
						}
					}
				}, new Response.ErrorListener() {

					// Re-enables the button, then hands off to the shared handler for the toast
					// and the loading dismissal.
					@Override
					public void onErrorResponse(VolleyError error) {
						favorite.setEnabled(true);
						errorListener.onErrorResponse(error);
					}
				});
	}
}
