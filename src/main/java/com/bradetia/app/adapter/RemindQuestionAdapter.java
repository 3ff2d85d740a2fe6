/*
 * Shows question-related notices with the sender's nickname, the notice text and title, and an
 * optional block that is either an answer preview or a comment, chosen by the notice's fromtype.
 * Each row has a control that cancels the notice through a single-call post and removes it locally
 * on success. Tapping the nickname opens InformationActivity for the sender. In cancel, an OVERDUE
 * result forces a new login, a success removes the row, any other result shows the server message,
 * and a network failure shows a fixed toast.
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
import com.bradetia.app.activity.InformationActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Notice;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;

public class RemindQuestionAdapter extends SimpleBaseAdapter<Notice> {

	public RemindQuestionAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.remind_question_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		TextView nameTextView = (TextView) holder.getView(R.id.nameTextView);
		TextView synopsisTextView = (TextView) holder.getView(R.id.synopsisTextView);
		TextView noRemindTextView = (TextView) holder.getView(R.id.noRemindTextView);

		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView numTextView = (TextView) holder.getView(R.id.numTextView);
		TextView nicknameTextView = (TextView) holder.getView(R.id.nicknameTextView);
		TextView contentTextView = (TextView) holder.getView(R.id.contentTextView);
		TextView jobTextView = (TextView) holder.getView(R.id.jobTextView);
		TextView commentTextView = (TextView) holder.getView(R.id.commentTextView);
		View answer = holder.getView(R.id.answer);

		final Notice notice = (Notice) getItem(position);
		nameTextView.setText(notice.fromusernickname);
		synopsisTextView.setText(notice.text);

		titleTextView.setText(notice.title);
		noRemindTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel(notice);
			}
		});

		// Both optional parts are hidden first because rows are recycled; without this, a row
		// could keep the answer or comment that was shown for an earlier notice.
		answer.setVisibility(View.GONE);
		commentTextView.setVisibility(View.GONE);
		// fromtype 7, or 4 with no reply nickname, shows the answer block with the agree count and
		// the answer text. fromtype 3, or 4 with a reply nickname, shows the comment text instead,
		// and any other case leaves both hidden. For example, fromtype 4 with an empty nickname
		// takes the first branch, and with a nickname it takes the second.
		if (notice.fromtype == 7
				|| (notice.fromtype == 4 && TextUtils
						.isEmpty(notice.commentreplyusernickname))) {
			answer.setVisibility(View.VISIBLE);
			numTextView.setText(Constant.getCount(notice.agreecount)
					+ getContext().getString(R.string.agree));
			contentTextView.setText(notice.answertext);
		} else if ((notice.fromtype == 4 || notice.fromtype == 3)
				&& !TextUtils.isEmpty(notice.commentreplyusernickname)) {
			commentTextView.setVisibility(View.VISIBLE);
			commentTextView.setText(notice.commenttext);
		}

		nameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sender's id is passed under the extra key "id".
				Intent intent = new Intent(getContext(),
						InformationActivity.class);
				intent.putExtra("id",
						notice.fromuserid);
				getContext().startActivity(intent);
			}
		});

		return convertView;
	}
	
	private void cancel(final Notice notice) {
		Api api = new Api();
		// The request carries actiontype "0", the current user id and the notice id, named
		// "notice.item.action.post" with version 2.0.
		Parameter param = new Parameter();
		param.actiontype = String.valueOf(0);
		param.userid = BradeTiaApp.getUid();
		param.noticeid = notice.noticeid;

		api.name = "notice.item.action.post";
		api.version = "2.0";
		api.params = param;

		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}),
				new Response.Listener<com.bradetia.app.entities.Response>() {

					@Override
					public void onResponse(com.bradetia.app.entities.Response response) {
						if (response.result == Constant.OVERDUE) {
							// reLogin receives getContext() cast to Activity, so this adapter must
							// be built with an Activity context.
							Constant.reLogin((Activity) getContext());
						} else {
							// Only the first response is read, since exactly one call was sent.
							ApiResponse apiResponse = response.resps.get(0);
							if (apiResponse.result == Constant.SUCCESS) {
								getData().remove(notice);
								notifyDataSetChanged();
							} else {
								BradeTiaApp.showToast(apiResponse.msg);
							}
						}
					}
				}, errorListener);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
		}
	};
}
