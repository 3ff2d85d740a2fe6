/*
 * Registers a new account by email: the OK button reads and trims the form fields, checks them in
 * a fixed order, and only when every check passes does registerByEmail send one register call
 * through Constant.connect. The entered values are kept in fields, so the request is built from
 * whatever the last click read. On a success result, the reply's user record is parsed; its image,
 * id and session key go to BradeTiaApp, and its name, job and email are saved with SPUtils.
 * HomeActivity then opens and this screen closes. Any other result shows the server's message, and
 * a network failure shows the no-network toast.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.User;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends Activity {

	/**
	 * Filled by the OK click handler before registerByEmail runs, because registerByEmail reads
	 * these fields rather than taking parameters.
	 */
	private String email, password, repeatPassword;
	private String nickname;
	private EditText emailEditText, passwordEditText, repeatPasswordEditText;
	private EditText nicknameEditText;

	private Button btnOK = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initializeView();
	}

	private void initializeView() {

		nicknameEditText = (EditText) findViewById(R.id.nicknameEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		repeatPasswordEditText = (EditText) findViewById(R.id.repeatPasswordEditText);

		btnOK = (Button) findViewById(R.id.button_ok);
		btnOK.setOnClickListener(onClickListener);

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Checks run in order and only the first failure is shown. For example, "abcdefg" as the
	 * nickname (7 characters) fails the length check even if the email is also malformed, because
	 * the email format is checked later. A 5-character password such as "abc12" fails the minimum
	 * of 6, and the repeat must match exactly after trimming.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			nickname = nicknameEditText.getText().toString().trim();
			email = emailEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			repeatPassword = repeatPasswordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				BradeTiaApp.showToast(R.string.input_email);
			} else if (TextUtils.isEmpty(nickname)) {
				BradeTiaApp.showToast(R.string.input_nickname);
			} else if (nickname.length() > 6) {
				BradeTiaApp.showToast(R.string.nickname_length_error);
			} else if (TextUtils.isEmpty(password)) {
				BradeTiaApp.showToast(R.string.input_password);
			} else if (!Constant.checkEmail(email)) {
				BradeTiaApp.showToast(R.string.email_error);
			} else if (password.length() < 6) {
				BradeTiaApp.showToast(R.string.password_length_error);
			} else if (!password.equals(repeatPassword)) {
				BradeTiaApp.showToast(R.string.password_no_same);
			} else {
				registerByEmail();
			}
		}
	};

	/**
	 * Every Volley error gets the same no-network toast, and nothing is disabled before the
	 * request, so there is no state to restore.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// The request carries a single Api (count 1), so only the first entry of resps is
			// read.
			ApiResponse r = response.resps.get(0);
			if (r.result == Constant.SUCCESS) {
				Gson gson = new Gson();
				// The resp payload is mapped straight onto User. Its session key becomes the token
				// that later calls use.
				User user = gson.fromJson(r.resp, User.class);
				BradeTiaApp.setIcon(user.headimg);
				BradeTiaApp.setUid(user.userid);
				BradeTiaApp.setToken(user.sessionkey);
				SPUtils.setString(RegisterActivity.this, "name", user.nickname);
				SPUtils.setString(RegisterActivity.this, "job", user.job);
				SPUtils.setString(RegisterActivity.this, "email", user.useremail);
				startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
				// Closing after opening Home keeps the back button from returning to the
				// registration form.
				finish();
			} else {
				BradeTiaApp.showToast(r.msg);
			}
		}
	};

	private void registerByEmail() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.pwd = password;
		parameter.nickname = nickname;
		parameter.email = email;
		// Gender is always sent as "0". The device's IMEI from BradeTiaApp goes with the request.
		parameter.gender = "0";
		parameter.imei = BradeTiaApp.getPhoneImei();
		api.params = parameter;
		api.name = "system.authentication.register.post";
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause, under the same "register"
		// name, so the analytics agent can time the visit.
		MobclickAgent.onPageStart("register");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("register");
		MobclickAgent.onPause(this);
	}
}
