/*
 * Completes a social-account sign-in by binding it to a new email account. The social type and
 * openId are read from the host CompleteActivity. The form is checked locally first. Then the
 * button is disabled, a loading dialog is shown, and bind() posts the request. Both listeners
 * re-enable the button and dismiss the dialog. On success, the returned user's avatar, uid and
 * session token go into BradeTiaApp, and the nickname, job and email go into SPUtils. Then the
 * host activity is finished.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bradetia.app.R;
import com.bradetia.app.activity.CompleteActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.User;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class CreateFragment extends Fragment {

	private EditText nicknameEditText;
	private EditText emailEditText;
	private EditText passwordEditText;
	private EditText repeatPasswordEditText;
	private String password;
	private String email;
	private String repeatPassword;
	private String nickname;
	private TextView nameTextView;
	private ImageView imageView;
	private DisplayImageOptions options;
	private View complete;
	private Dialog loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create, container, false);
		initialize(view);
		return view;
	}

	private void initialize(View view) {
		loading = Constant.createLoadingDialog(getActivity());
		nicknameEditText = (EditText) view.findViewById(R.id.nicknameEditText);
		emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
		repeatPasswordEditText = (EditText) view.findViewById(R.id.repeatPasswordEditText);
		nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		imageView = (ImageView) view.findViewById(R.id.avatarImageView);
		complete = view.findViewById(R.id.complete);
		
		// Shows a transparent placeholder while loading, caches in memory and on disk, and honours
		// EXIF orientation. RGB_565 stores two bytes per pixel instead of ARGB_8888's four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The nickname from CompleteActivity fills both the label and the editable field. The
		// casts need that activity as the host.
		nameTextView.setText(((CompleteActivity)getActivity()).nickname);
		nicknameEditText.setText(((CompleteActivity)getActivity()).nickname);
		
		ImageLoader.getInstance().displayImage(BradeTiaApp.getIcon(), imageView, options);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed values are kept in fields because bind() reads them from there.
				// Spaces at either end of the password are dropped before it is checked or sent.
				nickname = nicknameEditText.getText().toString().trim();
				email = emailEditText.getText().toString().trim();
				password = passwordEditText.getText().toString().trim();
				repeatPassword = repeatPasswordEditText.getText().toString().trim();
				
				// The checks run in order and only the first failure is shown. With both email and
				// nickname empty, only input_email appears.
				if(TextUtils.isEmpty(email)) {
					BradeTiaApp.showToast(R.string.input_email);
				} else if(TextUtils.isEmpty(nickname)) {
					BradeTiaApp.showToast(R.string.input_nickname);
				} else if(TextUtils.isEmpty(password)) {
					BradeTiaApp.showToast(R.string.input_password);
				} else if(!Constant.checkEmail(email)) {
					BradeTiaApp.showToast(R.string.email_error);
				} else if(password.length() < 6) {
					BradeTiaApp.showToast(R.string.password_length_error);
				} else if(!password.equals(repeatPassword)) {
					BradeTiaApp.showToast(R.string.password_no_same);
				} else {
					// The button stays disabled until one of the listeners re-enables it, so the
					// form cannot be sent twice while a request is pending.
					complete.setEnabled(false);
					loading.show();
					bind();
				}
			}
		});
	}
	
	/**
	 * Posts the binding with the fields checked above. The avatar sent is whatever
	 * BradeTiaApp.getIcon() holds, and gender is always "0".
	 */
	private void bind() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.pwd = password;
		parameter.nickname = nickname;
		parameter.email = email;
		// Both social values come from the host CompleteActivity, so this fragment must still be
		// attached when bind() runs.
		parameter.socialtype = String.valueOf(((CompleteActivity)getActivity()).type);
		parameter.openid = String.valueOf(((CompleteActivity)getActivity()).openId);
		parameter.actiontype = String.valueOf(1);
		parameter.filename = BradeTiaApp.getIcon();
		parameter.gender = "0";
		parameter.imei = BradeTiaApp.getPhoneImei();
		api.params = parameter;
		api.name = "system.socialaccount.binding.post";
		
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			complete.setEnabled(true);
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response t) {
			// Restoring the button and dialog before checking the result leaves the form usable on
			// every reply path, including OVERDUE and server errors.
			complete.setEnabled(true);
			loading.dismiss();
			if(t.result == Constant.OVERDUE) {
				Constant.reLogin(getActivity());
			} else {
				ApiResponse apiResponse = t.resps.get(0);
				if(apiResponse.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					// The first response entry is parsed straight into a User, since only one call
					// was sent.
					User user = gson.fromJson(apiResponse.resp, User.class);
					// These set the global session. For example, CourseQuestionFragment treats a
					// non-empty uid as signed in.
					BradeTiaApp.setIcon(user.headimg);
					BradeTiaApp.setUid(user.userid);
					BradeTiaApp.setToken(user.sessionkey);
					
					// Profile fields are stored under the keys name, job and email for later reads
					// through SPUtils.
					SPUtils.setString(getActivity(), "name", user.nickname);
					SPUtils.setString(getActivity(), "job", user.job);
					SPUtils.setString(getActivity(), "email", user.useremail);
					// Finishing the host activity closes the whole completion screen, not just
					// this fragment.
					getActivity().finish();
				} else {
					BradeTiaApp.showToast(apiResponse.msg);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreateFragment");
	}
	
}
