/*
 * Shows a two-option gender picker, marks the value passed in as "gender", and saves a new choice
 * as soon as one is tapped. Each tap updates the two marks, stores 1 or 2 in the gender field,
 * shows the loading dialog and calls modify(). modify() posts that field as a profile update. On
 * success the listener opens PersonalActivity and finishes; on an expired session it starts a
 * re-login, and on a network error it shows a toast.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class ModifyGenderActivity extends Activity {

	/**
	 * Gender code as sent to the server: 1 for male, 2 for female, 0 when the intent gives none.
	 */
	private int gender;
	private Dialog loading;
	private TextView maleTextView;
	private TextView femaleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_gender);
		loading = Constant.createLoadingDialog(this);
		maleTextView = (TextView) findViewById(R.id.maleTextView);
		femaleTextView = (TextView) findViewById(R.id.femaleTextView);
		// A missing extra gives 0, which leaves both marks hidden further down.
		gender = getIntent().getIntExtra("gender", 0);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.gender);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.male).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				maleTextView.setVisibility(View.VISIBLE);
				femaleTextView.setVisibility(View.GONE);
				// Set before modify() because modify() reads this field to build the request.
				gender = 1;
				loading.show();
				modify();
			}
		});
		findViewById(R.id.female).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				maleTextView.setVisibility(View.GONE);
				femaleTextView.setVisibility(View.VISIBLE);
				gender = 2;
				loading.show();
				modify();
			}
		});
		// Marks the current choice. A value outside 0, 1 and 2 changes neither mark, so both keep
		// their layout visibility.
		if (gender == 1) {
			maleTextView.setVisibility(View.VISIBLE);
			femaleTextView.setVisibility(View.GONE);
		} else if (gender == 2) {
			maleTextView.setVisibility(View.GONE);
			femaleTextView.setVisibility(View.VISIBLE);
		} else if (gender == 0) {
			maleTextView.setVisibility(View.GONE);
			femaleTextView.setVisibility(View.GONE);
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener =
			new Response.Listener<com.bradetia.app.entities.Response>() {

				@Override
				public void onResponse(com.bradetia.app.entities.Response response) {
					loading.dismiss();
					if (response.result == Constant.OVERDUE) {
						Constant.reLogin(ModifyGenderActivity.this);
					} else {
						// Each request carries one Api, so the first entry holds its result.
						ApiResponse apiResponse = response.resps.get(0);
						if (apiResponse.result == Constant.SUCCESS) {
							Intent intent = new Intent(ModifyGenderActivity.this, PersonalActivity.class);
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
		// The code is sent as text, for example 2 becomes "2".
		parameter.gender = String.valueOf(gender);
		api.name = "user.profile.detail.post";
		api.params = parameter;
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[] { api }), successListener,
				errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for analytics.
		MobclickAgent.onPageStart("modify gender");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("modify gender");
		MobclickAgent.onPause(this);
	}
}
