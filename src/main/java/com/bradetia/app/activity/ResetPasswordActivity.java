/*
 * Asks the server to start password retrieval for an email address. The send button validates the
 * address with Constant.checkEmail, then disables itself and shows the loading dialog. Both the
 * success and error listeners re-enable the button and dismiss the dialog, so a second tap can't
 * fire while a request is pending. On a success result, the input and button are hidden and a
 * message naming the address takes their place. The other links either close this screen or switch
 * to RegisterActivity.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ResetPasswordActivity extends Activity {

	/**
	 * Set on each send click and read again in the success listener to build the confirmation
	 * text.
	 */
	private String email;
	private EditText emailEditText;
	private TextView textView;
	private Button sendButton;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initializeView();
	}

	private void initializeView() {
		loading = Constant.createLoadingDialog(this);
		textView = (TextView) findViewById(R.id.textView);
		sendButton = (Button) findViewById(R.id.button_send);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email = emailEditText.getText().toString().trim();
				// An invalid address only shows a toast. No request is sent and the button stays
				// enabled.
				if (Constant.checkEmail(email)) {
					sendButton.setEnabled(false);
					loading.show();
					getPswByEmail(email);
				} else {
					BradeTiaApp.showToast(R.string.email_error);
				}
			}
		});

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(ResetPasswordActivity.this, RegisterActivity.class));
				// Finishing after opening registration replaces this screen instead of stacking on
				// it.
				finish();
			}
		});
	}

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			sendButton.setEnabled(true);
			loading.dismiss();
			ApiResponse r = response.resps.get(0);
			if (r.result == Constant.SUCCESS) {
				// Uses the address captured at click time, so the message names the address
				// actually sent even if the field text changed meanwhile.
				textView.setText(getString(R.string.send_lint) + email);
				textView.setVisibility(View.VISIBLE);
				emailEditText.setVisibility(View.GONE);
				sendButton.setVisibility(View.GONE);
			} else {
				BradeTiaApp.showToast(r.msg);
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
			sendButton.setEnabled(true);
		}
	};

	private void getPswByEmail(String email) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.email = email;
		api.params = parameter;
		api.name = "system.authentication.pwdretrieve.get";
		// The retrieval call goes out as GET, carrying only the email in its parameters.
		Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("reset password");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("reset password");
		MobclickAgent.onPause(this);
	}
}
