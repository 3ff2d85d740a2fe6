/*
 * Shows questions in list rows. A row shows the first answer's details when the question has an
 * answer, and the browse count, date and answer count otherwise. When isFavorite is set, each row
 * shows a delete control; confirming in a dialog shows the loading dialog and posts a favorite
 * action request through Constant.connect. On success the question is removed from the adapter's
 * data and the list redraws. Otherwise a toast appears, and the loading dialog is dismissed in
 * every case. setLoading must be called before any delete is confirmed, since the confirm handler
 * and both callbacks use that dialog.
 */
package com.bradetia.app.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.InformationActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Answer;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;

/**
 * 收藏的问题
 */
public class FavoriteQuestionAdapter extends SimpleBaseAdapter<Question> {

	/**
	 * Set by setLoading; shown on confirm and dismissed by both the success and error callbacks.
	 */
	private Dialog loading;
	/**
	 * False by default, so delete controls stay hidden until setFavorite(true) is called.
	 */
	private boolean isFavorite = false;
	public FavoriteQuestionAdapter(Context context) {
		super(context);
	}

	public void setLoading(Dialog loading) {
		this.loading = loading;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	@Override
	public int getItemResource() {
		return R.layout.favorite_question_item;
	}

	@Override
	public View getItemView(int position, View convertView,
			ViewHolder holder) {
		final Question question = getItem(position);
		TextView titleTextView = holder.getView(R.id.titleTextView);
		TextView numTextView = holder.getView(R.id.numTextView);
		TextView nicknameTextView = holder.getView(R.id.nicknameTextView);
		TextView contentTextView = holder.getView(R.id.contentTextView);
		TextView jobTextView = holder.getView(R.id.jobTextView);
		TextView lookTextView = holder.getView(R.id.lookTextView);
		TextView timeTextView = holder.getView(R.id.timeTextView);
		TextView answerTextView = holder.getView(R.id.answerTextView);
		View noAnswerView = holder.getView(R.id.no_answer);
		View answerView = holder.getView(R.id.answer);
		View delete = holder.getView(R.id.delete);
		// Set on every bind because a recycled row may carry the other visibility.
		if(isFavorite){
			delete.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.GONE);
		}
		
		titleTextView.setText(question.title);

		// Only the first entry of questionanswers is shown.
		if (question.questionanswers.size() > 0) {
			answerView.setVisibility(View.VISIBLE);
			noAnswerView.setVisibility(View.GONE);
			final Answer answer = question.questionanswers.get(0);

			// Formats the upvote count with Constant.getCount and appends the localized label.
			numTextView.setText(Constant.getCount(answer.upcount) + getContext().getString(R.string.agree));
			nicknameTextView.setText(answer.answerusernick);
			contentTextView.setText(answer.answercontent);
			jobTextView.setText(answer.answeruserjib);
			// Opens the answer author's profile, passing the author's user id as the "id" extra.
			nicknameTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(),
							InformationActivity.class);
					intent.putExtra("id", answer.answeruserid);
					getContext().startActivity(intent);
				}
			});

		} else {
			answerView.setVisibility(View.GONE);
			noAnswerView.setVisibility(View.VISIBLE);
			lookTextView.setText(question.browsecount + getContext().getString(R.string.number_page));
			timeTextView.setText(Constant.timeFormat(question.questiondate, 1));
			answerTextView.setText(question.answercount + getContext().getString(R.string.number_answer));
		}
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				new AlertDialog.Builder(getContext())
				.setTitle(R.string.hint)
				.setMessage(R.string.delete_question_hint)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loading.show();
						loading.setCancelable(false);
						favorite(question);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
				
			}
		});
		return convertView;
	}

	/**
	 * Shared by every request this adapter sends: shows a no-network toast and closes the loading
	 * dialog.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
		}

	};
	
	/**
	 * Sends one API call, built by Constant.getRequest and sent as a POST, with source type 1, the
	 * question's id as source and action 0.
	 */
	private void favorite(final Question question){
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.sourcetype = String.valueOf(1);
		parameter.sourceid = question.questionid;
		parameter.action = String.valueOf(0);
		api.params = parameter;
		api.name = "favorite.item.action.post";
		Constant.connect(
				Request.Method.POST,
				Constant.getRequest(1, new Api[] { api }),
				new Response.Listener<com.bradetia.app.entities.Response>() {

					@Override
					public void onResponse(
							com.bradetia.app.entities.Response response) {
						loading.dismiss();
						// Reads only the first response, which matches the single call sent.
						ApiResponse r = response.resps.get(0);
						if (r.result == Constant.SUCCESS) {
						    // Removes the question as an object rather than by position, so the
						    // right row goes even if positions have shifted since the click.
						    getData().remove(question);
						    notifyDataSetChanged();
						} else {
							BradeTiaApp.showToast(r.msg);
						}
					}

				}, errorListener);
	}
}
