/*
 * Sends the trimmed text of the feedback box to the server as one "system.common.feedback.post"
 * API call. Submitting disables the button and shows a loading dialog. The error listener and the
 * non-expired success path dismiss the dialog and re-enable the button. A success result also
 * shows a toast and finishes the screen.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends Activity {
	private EditText feedBackEditText;
	/**
	 * Holds the last trimmed input; feedback() reads it when it builds the request.
	 */
	private String content;
	private TextView submit;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedBackEditText = (EditText) findViewById(R.id.feedbackEditText);
		submit = (TextView) findViewById(R.id.topRightView);
		submit.setBackgroundResource(R.drawable.top_right_selector);
		submit.setText(R.string.submit);
		loading = Constant.createLoadingDialog(this);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.feedback);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = feedBackEditText.getText().toString().trim();
				// Empty or whitespace-only input does nothing: no request, no dialog and no toast.
				if (!TextUtils.isEmpty(content)) {
					// The button stays disabled while a post is in flight, so repeated taps cannot
					// send duplicates.
					submit.setEnabled(false);
					loading.show();
					feedback();
				}
			}
		});
	}

	private void feedback() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.content = content;
		api.params = parameter;
		api.name = "system.common.feedback.post";
		// The single Api is wrapped in an array, so its reply is expected at index 0 of resps.
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[] { api }), successListener, errorListener);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
			submit.setEnabled(true);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// An expired session goes to re-login instead of reading the per-call replies.
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(FeedbackActivity.this);
			} else {
				// Only the first reply is read, matching the one call sent.
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					BradeTiaApp.showToast(R.string.feedback_success);
					finish();
				} else {
					// On failure the server's message is shown and the screen stays open for
					// another try.
					BradeTiaApp.showToast(response.resps.get(0).msg);
				}
				loading.dismiss();
				submit.setEnabled(true);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("feedback");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("feedback");
		MobclickAgent.onPause(this);
	}

}
