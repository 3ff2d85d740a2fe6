/*
 * Logs the user in either with email and password or through Sina Weibo or QZone via ShareSDK.
 * Both paths post one call and share successListener and errorListener. The type field tells them
 * apart: -1 for password, 1 for Weibo, 0 for QQ. Platform callbacks are forwarded through
 * UIHandler to handleMessage, which saves the profile and posts the social login. On success the
 * user's data is stored through SPUtils and BradeTiaApp. A failed social login opens
 * CompleteActivity with the openid and nickname.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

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

import java.util.HashMap;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements PlatformActionListener, Handler.Callback {
	private EditText edtUserName;
	private EditText edtPassword;
	private View login;
	private View look;
	private View forgetPassword;
	private View register;
	private Dialog loading;
	/**
	 * -1 for password login, 1 for Weibo, 0 for QQ. It is sent as socialtype and decides what
	 * successListener does on failure.
	 */
	private int type = -1;
	private Platform sinaPlat;
	private Platform qqPlat;
	private String nickname;
	private String url;
	/**
	 * Platform user id, sent to the server as openid.
	 */
	private String key;
	/**
	 * Defaults to 0, which opens HomeActivity after login; any other value just finishes and
	 * returns to the caller.
	 */
	private int startType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		startType = getIntent().getIntExtra("startType", 0);
		initializeView();
	}

	private void initializeView() {
		ShareSDK.initSDK(this);
		loading = Constant.createLoadingDialog(this);
		sinaPlat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		qqPlat = ShareSDK.getPlatform(this, QZone.NAME);
		edtUserName = (EditText) findViewById(R.id.accountEditText);
		edtPassword = (EditText) findViewById(R.id.passwordEditText);
		login = findViewById(R.id.login);
		look = findViewById(R.id.look);
		forgetPassword = findViewById(R.id.forgetPassword);
		register = findViewById(R.id.register);
		login.setOnClickListener(loginOnClickListener);
		forgetPassword.setOnClickListener(forgetPwOnClickListener);
		register.setOnClickListener(regOnClickListener);
		sinaPlat.setPlatformActionListener(this);
		qqPlat.setPlatformActionListener(this);
		// Continues to the home screen without logging in.
		look.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				finish();
			}
		});
		findViewById(R.id.sina).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				sinaPlat.SSOSetting(false);
				// The results arrive in this activity's onComplete, onError or onCancel.
				sinaPlat.showUser(null);
			}
		});
		findViewById(R.id.qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				qqPlat.SSOSetting(false);
				qqPlat.showUser(null);
			}
		});
	}

	private OnClickListener loginOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = edtUserName.getText().toString().trim();
			String password = edtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				BradeTiaApp.showToast(R.string.input_email);
			} else if (TextUtils.isEmpty(password)) {
				BradeTiaApp.showToast(R.string.input_password);
			} else if (!Constant.checkEmail(username)) {
				BradeTiaApp.showToast(R.string.email_error);
			} else if (password.length() < 6) {
				BradeTiaApp.showToast(R.string.password_length_error);
			} else {
				// The button stays disabled until a response or error re-enables it. type is reset
				// to -1 so that a failure after an earlier social attempt shows a toast instead of
				// opening CompleteActivity.
				v.setEnabled(false);
				loading.show();
				type = -1;
				login(username, password);
			}
		}
	};

	private void login(String userName, String password) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.pwd = password;
		parameter.username = userName;
		api.params = parameter;
		api.name = "system.authentication.user.post";
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// Re-enabled and dismissed whatever the result.
			login.setEnabled(true);
			loading.dismiss();
			ApiResponse r = response.resps.get(0);
			if (r.result == Constant.SUCCESS) {
				Gson gson = new Gson();
				User user = gson.fromJson(r.resp, User.class);
				SPUtils.setString(LoginActivity.this, "name", user.nickname);
				SPUtils.setString(LoginActivity.this, "job", user.job);
				SPUtils.setString(LoginActivity.this, "email", user.useremail);
				// Goes through BradeTiaApp so that its in-memory caches change together with the
				// stored values.
				BradeTiaApp.setIcon(user.headimg);
				BradeTiaApp.setUid(user.userid);
				BradeTiaApp.setToken(user.sessionkey);
				// A startType of 0 means no earlier screen waits for the result, so home is opened
				// before finishing.
				if(startType == 0){
					startActivity(new Intent(LoginActivity.this, HomeActivity.class));
				}
				finish();
			} else {
				// For a password login the server message is shown; for a social login the user
				// goes on to CompleteActivity with the platform type, openid and nickname.
				if (type == -1) {
					BradeTiaApp.showToast(r.msg);
				} else {
					Intent intent = new Intent(LoginActivity.this, CompleteActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("openid", key);
					intent.putExtra("nickname", nickname);
					startActivity(intent);
				}
			}
		}
	};

	private OnClickListener forgetPwOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener regOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);

		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			login.setEnabled(true);
			loading.dismiss();
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		// Codes read by handleMessage: arg1 3 means cancel, 1 means complete and 2 means error.
		// arg2 carries the action and obj the platform.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> values) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The platform's stored profile supplies the name, id and icon for a successful
		// authorisation.
		Platform platform = (Platform) msg.obj;
		PlatformDb db = platform.getDb();
		switch (msg.arg1) {
		case 1: {
			// 成功
			nickname = db.getUserName();
			key = db.getUserId();
			SPUtils.setString(this, "name", nickname);
			// Weibo's icon comes from getUserIcon; for any other platform it is read from the db
			// key "iconQQ".
			if (platform.getName().equals(SinaWeibo.NAME)) {
				type = 1;
				url = db.getUserIcon();
			} else {
				type = 0;
				url = db.get("iconQQ");
			}
			// The icon is saved before the server has accepted the social login.
			BradeTiaApp.setIcon(url);
			loading.show();
			thirdLogin();
		}
			break;
		case 2: {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.fail);
		}
			break;
		case 3: {
			loading.dismiss();
			BradeTiaApp.showToast(R.string.cancel);
		}
			break;
		}
		// Returning false reports the message as not consumed.
		return false;
	}

	private void thirdLogin() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		// The type goes as a string, for example "1" for Weibo, and the platform user id goes as
		// openid.
		parameter.socialtype = String.valueOf(type);
		parameter.openid = key;
		api.params = parameter;
		api.name = "system.authentication.social.post";
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("login");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login");
		MobclickAgent.onPause(this);
	}
}
