/*
 * One screen edits either the nickname or the job, chosen by the "type" extra. It fills the text
 * box from the "nickname" extra. The save button checks the text and, if it passes, disables
 * itself, shows the loading dialog and calls modify(). modify() puts the text in the nickname or
 * job field of a profile update. Both listeners re-enable the button. Success opens
 * PersonalActivity and finishes, an OVERDUE result starts a re-login, and other failures show a
 * toast.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.CharUtils;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class ModifyNicknameActivity extends Activity {

	// 0 edits the nickname, anything else the job
	private int type;
	/**
	 * Holds the text of either field: the prefill from the intent, then the box's content captured
	 * when save is tapped.
	 */
	private String nickname;
	private Dialog loading;
	private TextView submit;
	private TextView titleTextView;
	private EditText nicknameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		// Used only to prefill the box. A null or empty extra leaves the box as the layout sets
		// it.
		nickname = getIntent().getStringExtra("nickname");
		type = getIntent().getIntExtra("type", 0);
		submit = (TextView) findViewById(R.id.topRightView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		nicknameEditText = (EditText) findViewById(R.id.nicknameEditText);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		loading = Constant.createLoadingDialog(this);
		submit.setBackgroundResource(R.drawable.top_right_selector);
		submit.setText(R.string.save);
		submit.setVisibility(View.VISIBLE);
		if (type == 0) {
			titleTextView.setText(R.string.modify_nickname);
		} else {
			titleTextView.setText(R.string.modify_job);
		}
		if (!TextUtils.isEmpty(nickname)) {
			nicknameEditText.setText(nickname);
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in order and only the first failure is shown: empty, then
				// CharUtils.hasNoIllegalCharacter, then length.
				nickname = nicknameEditText.getText().toString();
				// The length limit differs by mode: a nickname may have up to 6 chars and a job up
				// to 20, counted by String.length(). A 7-char nickname is rejected, while the same
				// text as a job passes.
				if (type == 0) {
					if (TextUtils.isEmpty(nickname)) {
						BradeTiaApp.showToast(R.string.input_nickname);
					} else if (!CharUtils.hasNoIllegalCharacter(nickname)) {
						BradeTiaApp.showToast(R.string.illegal_character);
					} else if (nickname.length() > 6) {
						BradeTiaApp.showToast(R.string.nickname_length_error);
					} else {
						// Disabling save stops a second request while this one is pending. Each
						// listener turns it back on.
						submit.setEnabled(false);
						loading.show();
						modify();
					}
				} else {
					if (TextUtils.isEmpty(nickname)) {
						BradeTiaApp.showToast(R.string.input_job);
					} else if (!CharUtils.hasNoIllegalCharacter(nickname)) {
						BradeTiaApp.showToast(R.string.illegal_character);
					} else if (nickname.length() > 20) {
						BradeTiaApp.showToast(R.string.job_length_error);
					} else {
						submit.setEnabled(false);
						loading.show();
						modify();
					}
				}
			}
		});
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			submit.setEnabled(true);
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener =
			new Response.Listener<com.bradetia.app.entities.Response>() {

				@Override
				public void onResponse(com.bradetia.app.entities.Response response) {
					// Re-enabled before the result is checked, so the user can retry after a
					// server-side rejection.
					submit.setEnabled(true);
					loading.dismiss();
					if (response.result == Constant.OVERDUE) {
						Constant.reLogin(ModifyNicknameActivity.this);
					} else {
						ApiResponse apiResponse = response.resps.get(0);
						if (apiResponse.result == Constant.SUCCESS) {
							Intent intent = new Intent(ModifyNicknameActivity.this, PersonalActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
							finish();
						} else {
							BradeTiaApp.showToast(apiResponse.msg);
						}
					}
				}
			};

	private void modify() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		// The same text goes to whichever field matches the mode, so only one of nickname or job
		// is sent.
		if (type == 0) {
			parameter.nickname = nickname;
		} else {
			parameter.job = nickname;
		}
		api.name = "user.profile.detail.post";
		api.params = parameter;
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[] { api }), successListener,
				errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for analytics.
		MobclickAgent.onPageStart("modify name");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("modify name");
		MobclickAgent.onPause(this);
	}
}
