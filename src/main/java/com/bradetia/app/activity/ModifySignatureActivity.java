/*
 * Lets the user edit a text signature, prefilled from the "signature" intent extra, and save it to
 * the server. Tapping save checks the text, disables the button, shows the loading dialog and
 * calls modify() to post it. One of the two Volley listeners then dismisses the dialog and
 * re-enables the button. On success it opens PersonalActivity with type 1 and finishes; an OVERDUE
 * result sends the user to re-login instead.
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

public class ModifySignatureActivity extends Activity {
    /**
     * Holds the extra at first, then is overwritten with the edit field's text on each save tap,
     * so modify() sends the value that was just validated.
     */
    private String signature;
    private EditText signatureEditText;
    private TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_signature);
        signature = getIntent().getStringExtra("signature");
        submit = (TextView) findViewById(R.id.topRightView);
        loading = Constant.createLoadingDialog(this);
        signatureEditText = (EditText) findViewById(R.id.signatureEditText);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.modify_signature);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setText(R.string.save);
        submit.setBackgroundResource(R.drawable.top_right_selector);
        submit.setVisibility(View.VISIBLE);
        // Prefill only when an extra was passed; a missing or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(signature)) {
            signatureEditText.setText(signature);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signature = signatureEditText.getText().toString();
                if (TextUtils.isEmpty(signature)) {
                    BradeTiaApp.showToast(R.string.input_signature);
                } else if (!CharUtils.hasNoIllegalCharacter(signature)) {
                    BradeTiaApp.showToast(R.string.illegal_character);
                } else {
                    // Disabling save keeps a second tap from sending a duplicate request while one
                    // is in flight; both listeners turn it back on.
                    submit.setEnabled(false);
                    loading.show();
                    modify();
                }
            }
        });
    }

    /**
     * Assigned in onCreate before any request can start, so both listeners can dismiss it without
     * a null check.
     */
    private Dialog loading;

    private void modify() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        // The signature is sent in the synopsie field of a single call named
        // user.profile.detail.post.
        parameter.synopsie = signature;
        api.name = "user.profile.detail.post";
        api.params = parameter;
        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();
            submit.setEnabled(true);
            BradeTiaApp.showToast(R.string.no_network);
        }
    };
    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            submit.setEnabled(true);
            loading.dismiss();
            // The top-level OVERDUE result is checked before resps is read, so an expired session
            // never reaches get(0).
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(ModifySignatureActivity.this);
            } else {
                // Only one Api was sent, so the first per-call response is the one for this
                // update.
                ApiResponse r = response.resps.get(0);
                if (r.result == Constant.SUCCESS) {
                    Intent intent = new Intent(ModifySignatureActivity.this, PersonalActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                } else {
                    // A rejected update shows the server's own message and leaves the edited text
                    // in place so the user can correct it.
                    BradeTiaApp.showToast(r.msg);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; onPause ends the page begun here.
        MobclickAgent.onPageStart("modify signature");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("modify signature");
        MobclickAgent.onPause(this);
    }
}
