/*
 * Lists notices as rows of title and text, each with a control that asks the server to stop the
 * notice and, on success, drops it from the list. getItemView binds a row and hooks the control to
 * cancel, which posts one call through Constant.connect. The reply either triggers a new login,
 * removes the notice and refreshes the list, or shows the server's message; a network failure
 * shows a fixed toast.
 */
package com.bradetia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Notice;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;

public class RemindCourseAdapter extends SimpleBaseAdapter<Notice> {

	public RemindCourseAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource() {
		return R.layout.remind_course_item;
	}

	@Override
	public View getItemView(int position, View convertView, ViewHolder holder) {
		final Notice notice = (Notice) getItem(position);
		TextView titleTextView = (TextView) holder.getView(R.id.titleTextView);
		TextView synopsisTextView = (TextView) holder.getView(R.id.synopsisTextView);
		TextView noRemindTextView = (TextView) holder.getView(R.id.noRemindTextView);

		titleTextView.setText(notice.title);
		synopsisTextView.setText(notice.text);

		noRemindTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel(notice);
			}
		});
		return convertView;
	}

	/**
	 * Builds a single "notice.item.action.post" call, version 2.0, carrying actiontype "0", the
	 * current user id and the notice id, and wraps it with Constant.getRequest using a count of 1.
	 */
	private void cancel(final Notice notice) {
		Api api = new Api();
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
						// An OVERDUE result hands control to reLogin, which casts the adapter's
						// context to Activity, so the adapter must be created with an Activity.
						if (response.result == Constant.OVERDUE) {
							Constant.reLogin((Activity) getContext());
						} else {
							// Only the first entry of resps is read, which matches the single call
							// that was sent.
							ApiResponse apiResponse = response.resps.get(0);
							if (apiResponse.result == Constant.SUCCESS) {
								// Removing the notice from the backing list and then calling
								// notifyDataSetChanged is what makes the row disappear; removal
								// alone would leave the list view stale.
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
