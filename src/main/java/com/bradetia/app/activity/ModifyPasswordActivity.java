/*
 * Changes the account password from three inputs: the old password, the new one and a repeat of
 * the new one. On save it checks that all three are filled and that the two new entries match,
 * then disables the button, shows the loading dialog and calls modify(). modify() posts the old
 * and new passwords with the user id. Success just closes the screen, an OVERDUE result starts a
 * re-login, and other failures show the server message or a no-network toast.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.bradetia.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class ModifyPasswordActivity extends Activity {

	/**
	 * These three fields are read from the inputs on each save tap, and modify() sends two of
	 * them.
	 */
	private String oldPassword;
	private String newPassword;
	private String repeatNewPassword;
	private Dialog loading;
	private TextView submit;
	private TextView titleTextView;
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText repeatNewPasswordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		submit = (TextView) findViewById(R.id.topRightView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
		newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
		repeatNewPasswordEditText = (EditText) findViewById(R.id.repeatNewPasswordEditText);
		titleTextView.setText(R.string.modify_password);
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
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				oldPassword = oldPasswordEditText.getText().toString();
				newPassword = newPasswordEditText.getText().toString();
				repeatNewPassword = repeatNewPasswordEditText.getText().toString();
				// Checks run in field order and only the first problem is shown. For example, with
				// the old password empty, the new-password checks are not reached.
				if (TextUtils.isEmpty(oldPassword)) {
					BradeTiaApp.showToast(R.string.old_password);
				} else if (TextUtils.isEmpty(newPassword)) {
					BradeTiaApp.showToast(R.string.new_password);
				} else if (TextUtils.isEmpty(repeatNewPassword)) {
					BradeTiaApp.showToast(R.string.repeat_new_password);
				} else if (!newPassword.equals(repeatNewPassword)) {
					BradeTiaApp.showToast(R.string.new_password_no_same);
				} else {
					// Disabled so that a second tap cannot send another request while one is
					// pending; both listeners turn it back on.
					submit.setEnabled(false);
					loading.show();
					modify();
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
					// Re-enabled first, so after a rejected change the user can edit the fields
					// and try again.
					submit.setEnabled(true);
					loading.dismiss();
					if (response.result == Constant.OVERDUE) {
						Constant.reLogin(ModifyPasswordActivity.this);
					} else {
						ApiResponse apiResponse = response.resps.get(0);
						if (apiResponse.result == Constant.SUCCESS) {
							// Unlike the other profile screens, success only closes this screen
							// and returns to whatever started it.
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
		parameter.usersourcetype = String.valueOf(0);
		// The account is identified by the uid held in BradeTiaApp at the time of sending.
		parameter.usersource = BradeTiaApp.getUid();
		parameter.oldpwd = oldPassword;
		parameter.newpwd = newPassword;
		api.name = "user.profile.changepwd.post";
		api.params = parameter;
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[] { api }), successListener,
				errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name for analytics.
		MobclickAgent.onPageStart("modify password");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("modify password");
		MobclickAgent.onPause(this);
	}
}
