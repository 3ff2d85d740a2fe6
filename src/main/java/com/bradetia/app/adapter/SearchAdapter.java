/*
 * Renders search results as question rows, each showing its first answer if there is one, a
 * comment link, the creation time and a favorite toggle. getItemView binds the row and wires the
 * taps: the nickname opens the answerer's profile, the comment link opens CommentActivity for that
 * answer, and the favorite control either starts login when no user id is stored or calls
 * favorite. favorite posts the toggle request and, on success, flips the question's
 * currentcurserfavorited flag in place and refreshes, so the next bind shows the new label and
 * selection. The control stays disabled from the tap until either reply listener runs.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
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
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.SearchAnswer;
import com.bradetia.app.entities.SearchQuestion;
import com.bradetia.app.utils.Constant;

public class SearchAdapter extends SimpleBaseAdapter<SearchQuestion> {

	public SearchAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.question_item;
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewHolder holder) {
		final SearchQuestion question = (SearchQuestion) getItem(position);
		int hasFavorite = question.currentcurserfavorited;

		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView numTextView = (TextView) holder.getView(R.id.numTextView);
		TextView nicknameTextView = (TextView) holder.getView(R.id.nicknameTextView);
		TextView contentTextView = (TextView) holder.getView(R.id.contentTextView);
		TextView jobTextView = (TextView) holder.getView(R.id.jobTextView);
		TextView commentTextView = (TextView) holder.getView(R.id.commentTextView);
		TextView timeTextView = (TextView) holder.getView(R.id.timeTextView);
		TextView noAnswerTextView = (TextView) holder.getView(R.id.noAnswerTextView);
		final TextView likeTextView = (TextView) holder.getView(R.id.likeTextView);
		View answerView = holder.getView(R.id.answer);

		titleTextView.setText(question.questiontitle);
		// Only the first answer is shown; a null or empty answers list shows the no-answer text
		// and hides both the answer block and the comment link. Every visibility is set in both
		// branches because row views are reused.
		if (question.answers != null && question.answers.size() > 0) {
			answerView.setVisibility(View.VISIBLE);
			noAnswerTextView.setVisibility(View.GONE);
			commentTextView.setVisibility(View.VISIBLE);

			final SearchAnswer answer = question.answers.get(0);

			numTextView.setText(Constant.getCount(answer.answeragreecount)
					+ getContext().getString(R.string.agree));
			nicknameTextView.setText(answer.answerusernickname);
			contentTextView.setText(answer.answertext);
			jobTextView.setText(answer.answeruserjob);

			nicknameTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(),
							InformationActivity.class);
					intent.putExtra("id",
							answer.answeruserid);
					getContext().startActivity(intent);
				}
			});

			// A zero comment count shows an add-comment prompt; any other count is shown followed
			// by the comment suffix string.
			if (answer.answercommentcount == 0) {
				commentTextView.setText(R.string.add_comment);
			} else {
				commentTextView.setText(Constant
						.getCount(answer.answercommentcount)
						+ getContext().getString(R.string.number_comment));
			}

			commentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							CommentActivity.class);
					// The extras CommentActivity receives are type 1 and the answer id.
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
		// A zero flag means not favorited and any other value means favorited; setSelected mirrors
		// this so a state-based background can reflect it, and the text switches between the like
		// and cancel strings.
		if (hasFavorite == 0) {
			likeTextView.setSelected(false);
			likeTextView.setText(R.string.like_question);
		} else {
			likeTextView.setSelected(true);
			likeTextView.setText(R.string.cancel_like);
		}

		timeTextView.setText(Constant.timeFormat(question.questioncreatetime,
				1));

		likeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login((Activity) getContext());
				} else {
					// The button is disabled to block repeat taps while the request is pending;
					// the reply or the failure enables it again.
					likeTextView.setEnabled(false);
					favorite(position, likeTextView);
				}
			}
		});

		return convertView;
	}

	/**
	 * The action is derived from the current flag: 0 sends action "1" and any other value sends
	 * "0". sourcetype is "1" and sourceid is the question id, and this call sets no version,
	 * unlike the notice cancel posts.
	 */
	private void favorite(final int position, final View favorite) {
		Api api = new Api();
		Parameter param = new Parameter();
		param.sourcetype = String.valueOf(1);
		param.sourceid = ((SearchQuestion) getItem(position)).questionid;
		if (((SearchQuestion) getItem(position)).currentcurserfavorited == 0) {
			param.action = String.valueOf(1);
		} else {
			param.action = String.valueOf(0);
		}
		api.params = param;
		api.name = "favorite.item.action.post";

		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}),
				new Response.Listener<com.bradetia.app.entities.Response>() {

					@Override
					public void onResponse(com.bradetia.app.entities.Response response) {
						// The control is enabled again before the result is checked, so a toggle
						// that failed can be tried again.
						ApiResponse apiResponse = response.resps.get(0);
						favorite.setEnabled(true);
						if (apiResponse.result == Constant.SUCCESS) {
							// The local flag is flipped instead of reloaded, so a flag of 0
							// becomes 1 and the next bind shows the cancel label in the selected
							// state. The item is looked up again by position when the reply
							// arrives, so this relies on the list not having shifted since the
							// tap.
							if (((SearchQuestion) getItem(position)).currentcurserfavorited == 0) {
								((SearchQuestion) getItem(position)).currentcurserfavorited = 1;
							} else {
								((SearchQuestion) getItem(position)).currentcurserfavorited = 0;
							}
							notifyDataSetChanged();
						} else {
							BradeTiaApp.showToast(apiResponse.msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure re-enables the control and then passes the error to the shared
						// listener for the no-network toast.
						favorite.setEnabled(true);
						errorListener.onErrorResponse(error);
					}
				});
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
		}
	};
}
