/*
 * Collects an email and password, checks them locally, then sends two POST requests in a fixed
 * order. The first is a login call, and its success response is parsed into a User. The second
 * links the social account held by the hosting CompleteActivity (its type and openId) to that
 * user's id. The user and the entered email stay in fields between the two calls, so bind() runs
 * only after loginSuccess has set user. A successful bind stores the user's details and finishes
 * the activity; both requests share one error listener that re-enables the button.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.umeng.analytics.MobclickAgent;

public class BindFragment extends Fragment {

    private EditText emailEditText;
    private EditText passwordEditText;
    private View complete;
    private Dialog loading;
    /**
     * Set by loginSuccess from the login response and read by bind() and bindSuccess; it stays
     * null until a login succeeds.
     */
    private User user;
    /**
     * Trimmed field values captured on each click; bind() reuses email after the login step.
     */
    private String email, password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        // Created once per view, shown on a valid click and dismissed by whichever listener ends
        // the request chain.
        loading = Constant.createLoadingDialog(getActivity());
        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        complete = view.findViewById(R.id.complete);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    BradeTiaApp.showToast(R.string.input_email);
                } else if (TextUtils.isEmpty(password)) {
                    BradeTiaApp.showToast(R.string.input_password);
                } else if (!Constant.checkEmail(email)) {
                    BradeTiaApp.showToast(R.string.email_error);
                } else if (password.length() < 6) {
                    BradeTiaApp.showToast(R.string.password_length_error);
                } else {
                    // Disabling the button keeps another tap from starting a second login while
                    // this one is in flight.
                    complete.setEnabled(false);
                    loading.show();
                    login();
                }
            }
        });
    }

    private void bind() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.email = email;
        // Both casts require the fragment to be hosted by CompleteActivity; actiontype is always
        // sent as "1".
        parameter.socialtype = String.valueOf(((CompleteActivity) getActivity()).type);
        parameter.openid = String.valueOf(((CompleteActivity) getActivity()).openId);
        parameter.actiontype = String.valueOf(1);
        parameter.userid = user.userid;
        api.params = parameter;
        api.name = "system.socialaccount.binding.post";
        // A single-entry API batch, which is why bindSuccess reads only index 0 of resps.
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), bindSuccess, errorListener);
    }

    private void login() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.pwd = password;
        parameter.username = email;
        api.params = parameter;
        api.name = "system.authentication.user.post";
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), loginSuccess, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> loginSuccess = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            complete.setEnabled(true);
            // OVERDUE on the outer response rejects the whole request, so the dialog is closed
            // before the user is sent to log in again.
            if (response.result == Constant.OVERDUE) {
                loading.dismiss();
                Constant.reLogin(getActivity());
            } else {
                ApiResponse r = response.resps.get(0);
                if (r.result == Constant.SUCCESS) {
                    Gson gson = new Gson();
                    // The parsed user's userid is what bind() sends next.
                    user = gson.fromJson(r.resp, User.class);
                    // Disabled again because it was enabled at the top of this listener while the
                    // bind request is still pending.
                    complete.setEnabled(false);
                    bind();
                } else {
                    loading.dismiss();
                    BradeTiaApp.showToast(r.msg);
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by login and bind, so a network failure in either step returns the form to an
            // editable state.
            complete.setEnabled(true);
            loading.dismiss();
            BradeTiaApp.showToast(R.string.no_network);
        }
    };

    private Response.Listener<com.bradetia.app.entities.Response> bindSuccess = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            complete.setEnabled(true);
            loading.dismiss();
            // Only the first sub-response is checked, matching the one API sent.
            if (response.resps.get(0).result == Constant.SUCCESS) {
                BradeTiaApp.setIcon(user.headimg);
                BradeTiaApp.setUid(user.userid);
                BradeTiaApp.setToken(user.sessionkey);
                SPUtils.setString(getActivity(), "name", user.nickname);
                SPUtils.setString(getActivity(), "job", user.job);
                SPUtils.setString(getActivity(), "email", user.useremail);
                // Finishing the host activity ends the flow; on failure the form stays open with
                // the server's message for another try.
                getActivity().finish();
            } else {
                BradeTiaApp.showToast(response.resps.get(0).msg);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BindFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindFragment");
    }
}
