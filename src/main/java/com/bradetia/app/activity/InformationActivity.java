/*
 * Shows one user's profile, chosen by the "id" intent extra. A loading dialog covers a single
 * batched GET that fetches the profile info and its add-on counters. A separate POST records a
 * profile action for the same id. The success listener fills the header from the first
 * sub-response and, only if that succeeded, the counters from the second. It keeps the counters
 * object so taps on the learned, answered, asked and agree rows can open the matching list screen
 * with the user id and count. Tapping the avatar opens it full-screen.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.User;
import com.bradetia.app.entities.UserAttachment;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class InformationActivity extends Activity implements View.OnClickListener {

    /**
     * Avatar display options: a placeholder for empty URIs, memory and disk caching, EXIF-aware
     * orientation, and RGB_565 bitmaps, which use 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions options;

    private Dialog loading;
    /**
     * Profile owner's id from the "id" extra; sent with every request and passed on to each list
     * screen.
     */
    private String userId;

    private TextView titleTextView;
    private TextView timeTextView;
    private TextView answerTextView;
    private TextView lookTextView;
    private TextView agreedTextView;
    private TextView nicknameTextView;
    private TextView askTextView;
    private TextView addressTextView;
    private TextView signatureTextView;
    private TextView jobTextView;

    private TextView answeredTextView;
    private TextView askedTextView;
    private TextView learnedTextView;
    private TextView agreeTextView;

    private ImageView avatarImageView;
    /**
     * Reused by onClick for each navigation, so it holds the last intent started.
     */
    private Intent intent;
    /**
     * Counters from the add-on sub-response; null until that call succeeds, which is why onClick
     * checks it before reading a count.
     */
    private UserAttachment userAttachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        initializeView();
    }

    private void initializeView() {
        // Created before any request so both listeners have a dialog to dismiss.
        loading = Constant.createLoadingDialog(this);
        userId = getIntent().getStringExtra("id");

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        nicknameTextView = (TextView) findViewById(R.id.nicknameTextView);
        jobTextView = (TextView) findViewById(R.id.jobTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        lookTextView = (TextView) findViewById(R.id.lookTextView);
        signatureTextView = (TextView) findViewById(R.id.signatureTextView);
        answerTextView = (TextView) findViewById(R.id.answerTextView);
        agreedTextView = (TextView) findViewById(R.id.agreedTextView);
        askTextView = (TextView) findViewById(R.id.askTextView);

        learnedTextView = (TextView) findViewById(R.id.learnedTextView);
        answeredTextView = (TextView) findViewById(R.id.answeredTextView);
        askedTextView = (TextView) findViewById(R.id.askedTextView);
        agreeTextView = (TextView) findViewById(R.id.agreeTextView);

        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);

        findViewById(R.id.topLeftView).setOnClickListener(this);
        findViewById(R.id.learned).setOnClickListener(this);
        findViewById(R.id.answered).setOnClickListener(this);
        findViewById(R.id.asked).setOnClickListener(this);
        findViewById(R.id.agree).setOnClickListener(this);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // One dialog covers both requests: getInfo's success dismisses it, and errorListener
        // dismisses it for a failure of either request. post() has no success listener.
        loading.show();
        getInfo();
        post();
    }

    /**
     * Both calls send actiontype 0 and the same user id in one request built with getRequest(2,
     * ...). The success listener expects resps to hold the info reply at index 0 and the add-on
     * reply at index 1.
     */
    private void getInfo() {
        Api api1 = new Api();
        Parameter parameter1 = new Parameter();
        parameter1.actiontype = String.valueOf(0);
        parameter1.userid = userId;
        api1.params = parameter1;
        api1.name = "user.profile.info.get";

        Api api2 = new Api();
        Parameter parameter2 = new Parameter();
        parameter2.actiontype = String.valueOf(0);
        parameter2.userid = userId;
        api2.params = parameter2;
        api2.name = "user.profile.addon.get";

        Constant.connect(Method.GET, true, Constant.getRequest(2, new Api[]{api1, api2}), successListener, errorListener);
    }

    /**
     * Posts a profile action for this user with actiontype 0; its reply is not read, and only a
     * network failure reaches the user through errorListener.
     */
    private void post() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.actiontype = String.valueOf(0);
        parameter.userid = userId;

        api.params = parameter;
        api.name = "user.profile.action.post";

        Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), null, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(InformationActivity.this);
            } else {
                // Sub-responses are read by position, matching the order of api1 and api2 in
                // getInfo.
                ApiResponse r1 = response.resps.get(0);
                final ApiResponse r2 = response.resps.get(1);
                if (r1.result == Constant.SUCCESS) {
                    Gson gson1 = new Gson();
                    final User user = gson1.fromJson(r1.resp, User.class);
                    // The title is the nickname followed by the localized information suffix.
                    titleTextView.setText(user.nickname + getString(R.string.information));
                    nicknameTextView.setText(user.nickname);
                    jobTextView.setText(user.job);
                    addressTextView.setText(user.address);
                    // An empty synopsis shows the hint text in place of an empty signature.
                    if (TextUtils.isEmpty(user.synopsie)) {
                        signatureTextView.setHint(R.string.signature_hint);
                    } else {
                        signatureTextView.setText(user.synopsie);
                    }
                    // The join time is formatted by Constant.timeFormat with style 2 and followed
                    // by the localized join suffix.
                    timeTextView.setText(Constant.timeFormat(user.createtime, 2) + getString(R.string.join_in));
                    ImageLoader.getInstance().displayImage(user.headimg, avatarImageView, options);
                    // The handler captures this user: a blank headimg makes taps do nothing, and a
                    // non-empty one opens the image viewer with a one-item list starting at index
                    // 0.
                    avatarImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(user.headimg)) {
                                ArrayList<String> images = new ArrayList<String>();
                                images.add(user.headimg);
                                Intent intent = new Intent(InformationActivity.this, ImageViewActivity.class);
                                intent.putStringArrayListExtra("images", images);
                                intent.putExtra("index", 0);
                                startActivity(intent);
                            }
                        }
                    });
                    // Add-on counts are shown only when the info call also succeeded; if the info
                    // call fails, r1's message is shown and both groups stay empty.
                    if (r2.result == Constant.SUCCESS) {
                        Gson gson2 = new Gson();
                        userAttachment = gson2.fromJson(r2.resp, UserAttachment.class);
                        // The answered and asked counts each fill two views, one in the header and
                        // one in the tappable row, from the same value.
                        lookTextView.setText(Constant.getCount(userAttachment.browsecount) + getString(R.string.page_count));
                        answeredTextView.setText(Constant.getCount(userAttachment.answeredquestioncount));
                        answerTextView.setText(Constant.getCount(userAttachment.answeredquestioncount));
                        askTextView.setText(Constant.getCount(userAttachment.questioncount));
                        askedTextView.setText(Constant.getCount(userAttachment.questioncount));
                        agreedTextView.setText(Constant.getCount(userAttachment.wasagreecount));
                        learnedTextView.setText(Constant.getCount(userAttachment.learningcoursecount));
                        agreeTextView.setText(Constant.getCount(userAttachment.agreecount));
                    } else {
                        BradeTiaApp.showToast(r2.msg);
                    }
                } else {
                    BradeTiaApp.showToast(r1.msg);
                }
            }
        }
    };

    /**
     * Shared by both requests, so a failing post also hides the dialog and shows the no-network
     * toast, even when getInfo succeeded.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();
            BradeTiaApp.showToast(R.string.no_network);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topLeftView:
                finish();
                break;
            case R.id.learned:
                intent = new Intent(InformationActivity.this, LearnedActivity.class);
                intent.putExtra("id", userId);
                // Falls back to 0 when a row is tapped before the counters have loaded or after
                // their call failed.
                intent.putExtra("count", userAttachment != null ? userAttachment.learningcoursecount : 0);
                startActivity(intent);
                break;
            case R.id.answered:
                intent = new Intent(InformationActivity.this, AnsweredActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("count", userAttachment != null ? userAttachment.answeredquestioncount : 0);
                startActivity(intent);
                break;
            case R.id.asked:
                intent = new Intent(InformationActivity.this, AskedActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("count", userAttachment != null ? userAttachment.questioncount : 0);
                startActivity(intent);
                break;
            case R.id.agree:
                intent = new Intent(InformationActivity.this, AgreeActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("count", userAttachment != null ? userAttachment.agreecount : 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The "information" page name is started here and ended in onPause, so analytics times
        // only the visible period.
        MobclickAgent.onPageStart("information");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("information");
        MobclickAgent.onPause(this);
    }
}
