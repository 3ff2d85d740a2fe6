/*
 * Lets the user compose a question, with a title, content, tags and images, across two paged
 * fragments, and then posts it. The send handler checks the input first. It then uploads any local
 * images and merges the file records the server returns. Next it posts the question through send,
 * and on success posts the tags against the new question id before finishing with RESULT_OK. The
 * fields content, questionTitle, tags and attachments carry the input from the click handler into
 * the asynchronous listeners. The send button stays disabled, with the loading dialog shown, until
 * a listener ends the attempt.
 */
package com.bradetia.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.PagerAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Attachment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.fragment.AskFragment;
import com.bradetia.app.fragment.InsertImageFragment;
import com.bradetia.app.net.UploadImage;
import com.bradetia.app.utils.CharUtils;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AskActivity extends FragmentActivity {
	private View back;
	private View answer;
	private View insertImage;
	private ViewPager viewPager;
	private PagerAdapter adapter;
	private Button sendButton;

	private List<Fragment> fragments;
	/**
	 * Replaced by a fresh copy on each send tap; after an upload it holds the already-uploaded
	 * entries followed by the server's records, and that merged list is what gets posted.
	 */
	public List<Attachment> attachments;
	/**
	 * Read from the "question" extra; when it is null, send posts an empty question id.
	 */
	public Question question;

	/**
	 * Filled by the send handler and read later by send and successListener, so they keep the
	 * values from the latest tap.
	 */
	private String courseTitle, courseId, content, questionTitle, questionId;
	private int type;
	private String[] tags;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		loading = Constant.createLoadingDialog(this);
		courseTitle = getIntent().getStringExtra("courseTitle");
		courseId = getIntent().getStringExtra("courseId");
		// Defaults to 0 when the extra is absent, and is posted as questiontype.
		type = getIntent().getIntExtra("type", 0);
		question = (Question) getIntent().getSerializableExtra("question");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		answer = findViewById(R.id.answer);
		insertImage = findViewById(R.id.insertImage);
		sendButton = (Button) findViewById(R.id.sendButton);

		back = findViewById(R.id.topLeftView);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.ask_question);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		attachments = new ArrayList<Attachment>();
		fragments = new ArrayList<Fragment>();
		// Index 0 must stay the ask form and index 1 the image picker, because the send handler
		// casts by these positions.
		AskFragment askFragment = new AskFragment();
		InsertImageFragment insertImageFragment = new InsertImageFragment();
		fragments.add(askFragment);
		fragments.add(insertImageFragment);
		// A recreated screen pages the fragments the manager restored, so send reads those.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragments.set(fragment instanceof AskFragment ? 0 : 1, fragment);
		}
		adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		// Highlights the first tab for the starting page, since onPageSelected fires only when the
		// page changes.
		setTab(0);

		answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(0);
				viewPager.setCurrentItem(0, false);
			}
		});
		insertImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the keyboard before switching to the image page, which has no text input
				// of its own.
				BradeTiaApp.hideSoftInput(answer);
				setTab(1);
				viewPager.setCurrentItem(1, false);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot start a second request; every early return
				// below enables it again.
				sendButton.setEnabled(false);
				content = ((AskFragment) fragments.get(0)).getContent();
				questionTitle = ((AskFragment) fragments.get(0)).getTitle();
				// Splits on the ASCII or the full-width comma. For example, "a，b,c" gives three
				// tags, an empty label gives [""], and "a,,b" gives an empty middle tag; the last
				// two are rejected by the loop below rather than by the length check.
				tags = ((AskFragment) fragments.get(0)).getLabel().split("，|,");
				// A copy of the fragment's list, so the removals below leave the user's images there
				// for a retry after a failed upload or send.
				attachments = new ArrayList<Attachment>(((InsertImageFragment) fragments.get(1)).attachments);
				if (TextUtils.isEmpty(questionTitle)) {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.input_ask_title);
					return;
				} else if (!CharUtils.hasNoIllegalCharacter(questionTitle)) {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.illegal_character);
					return;
				} else if (TextUtils.isEmpty(content)) {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.input_ask_content);
					return;
				} else if (!CharUtils.hasNoIllegalCharacter(content)) {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.illegal_character);
					return;
				} else if (tags == null || tags.length <= 0) {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.input_ask_tag);
					return;
				} else if (tags.length <= 5) {
					for (String s : tags) {
						if (TextUtils.isEmpty(s)) {
							sendButton.setEnabled(true);
							BradeTiaApp.showToast(R.string.input_ask_tag);
							return;
						}
						if (!CharUtils.hasNoIllegalCharacter(s)) {
							sendButton.setEnabled(true);
							BradeTiaApp.showToast(R.string.illegal_character);
							return;
						}
						if (s.length() > 10) {
							sendButton.setEnabled(true);
							BradeTiaApp.showToast(R.string.input_label);
							return;
						}
					}
				} else {
					sendButton.setEnabled(true);
					BradeTiaApp.showToast(R.string.input_label);
					return;
				}
				// Attachments without an original file name are local images that still have to be uploaded
				List<String> imagePaths = new ArrayList<String>();
				if (attachments != null && attachments.size() > 0) {
					// The i-- after each removal keeps the element that shifted into index i from
					// being skipped. With [local, local, uploaded], both locals move to imagePaths
					// and attachments ends as [uploaded].
					for (int i = 0; i < attachments.size(); i++) {
						attachments.get(i).type = "img";
						if (attachments.get(i).orgfilename == null) {
							imagePaths.add(attachments.get(i).url);
							attachments.remove(i);
							i--;
						}
					}
				}
				if (imagePaths != null && imagePaths.size() > 0) {
					sendButton.setEnabled(false);
					loading.show();
					// Passes one to three paths to a single UploadImage call, whose result arrives
					// in uploadFileListener.
					switch (imagePaths.size()) {
						case 1:
							new UploadImage(uploadFileListener, "question", "", imagePaths.get(0));
							break;
						case 2:
							new UploadImage(uploadFileListener, "question", "", imagePaths.get(0), imagePaths.get(1));
							break;
						case 3:
							new UploadImage(uploadFileListener, "question", "", imagePaths.get(0), imagePaths.get(1), imagePaths.get(2));
							break;

						default:
							break;
					}

				} else {
					sendButton.setEnabled(false);
					loading.show();
					// With nothing to upload, posts directly with the already-uploaded
					// attachments, which may be an empty list.
					send(attachments);
				}
			}
		});
	}

	/**
	 * Only toggles the selected state of the two tab views; any other position leaves them as they
	 * are.
	 */
	private void setTab(int position) {
		switch (position) {
			case 0:
				answer.setSelected(true);
				insertImage.setSelected(false);
				break;
			case 1:
				answer.setSelected(false);
				insertImage.setSelected(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Shared by the question post and the tag post; it enables send again so the user can retry.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			sendButton.setEnabled(true);
			loading.dismiss();
		}
	};

	private UploadImage.UploadFileListener uploadFileListener = new UploadImage.UploadFileListener() {

		@Override
		public void UploadFile(String result) {
			// Once the activity is finishing, the callback is dropped without touching the views
			// or the dialog.
			if (isFinishing()) {
				return;
			}
			// An empty upload result counts as a failed send.
			if (TextUtils.isEmpty(result)) {
				loading.dismiss();
				sendButton.setEnabled(true);
				BradeTiaApp.showToast(R.string.send_failed);
			} else {
				Gson gson = new Gson();
				com.bradetia.app.entities.Response response = gson.fromJson(result, com.bradetia.app.entities.Response.class);
				if (response.result == Constant.OVERDUE) {
					Constant.reLogin(AskActivity.this);
				} else {
					// Only the first entry of resps is read, matching the single Api each request
					// carries.
					ApiResponse apiResponse = response.resps.get(0);
					if (apiResponse.result == Constant.SUCCESS) {
						// Turns the server's "files" array into attachments. Copying name into
						// orgfilename gives them the same mark the pre-upload loop uses to tell
						// uploaded images from local ones.
						List<Attachment> list = gson.fromJson(((JsonObject) apiResponse.resp).getAsJsonArray("files"), new TypeToken<List<Attachment>>() {
						}.getType());
						for (Attachment a : list) {
							a.type = "img";
							a.orgfilename = a.name;
						}
						for (Attachment a : attachments) {
							a.type = "img";
						}
						// Keeps previously uploaded attachments first, then the newly uploaded
						// ones.
						attachments.addAll(list);
						send(attachments);
					} else {
						loading.dismiss();
						sendButton.setEnabled(true);
						BradeTiaApp.showToast(apiResponse.msg);
					}
				}
			}
		}
	};

	/**
	 * Handles the tag post. The question has already been saved by then, so success finishes with
	 * RESULT_OK, and failure only shows the server message.
	 */
	private Response.Listener<com.bradetia.app.entities.Response> labelListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			if (isFinishing()) {
				return;
			}
			sendButton.setEnabled(true);
			loading.dismiss();
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(AskActivity.this);
			} else {
				ApiResponse apiResponse = response.resps.get(0);
				if (apiResponse.result == Constant.SUCCESS) {
					setResult(RESULT_OK);
					finish();
				} else {
					BradeTiaApp.showToast(apiResponse.msg);
				}
			}
		}
	};

	/**
	 * Handles the question post; on success it either finishes or chains the tag post.
	 */
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			if (isFinishing()) {
				return;
			}
			sendButton.setEnabled(true);
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(AskActivity.this);
				loading.dismiss();
			} else {
				ApiResponse apiResponse = response.resps.get(0);
				if (apiResponse.result == Constant.SUCCESS) {
					// With no tags, finishes straight away; otherwise the loading dialog stays up
					// through the tag request.
					if (tags == null || tags.length <= 0) {
						loading.dismiss();
						setResult(RESULT_OK);
						finish();
					} else {
						Api api = new Api();
						Parameter parameter = new Parameter();
						JsonObject jsonObject = (JsonObject) apiResponse.resp;
						// The new question's id from "questionid" becomes the tag post's sourceid,
						// with type 1.
						questionId = jsonObject.get("questionid").getAsString();
						parameter.type = String.valueOf(1);
						parameter.sourceid = questionId;
						parameter.tags = tags;
						api.name = "tag.info.action.post";
						api.params = parameter;
						Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), labelListener, errorListener);
					}
				} else {
					loading.dismiss();
					BradeTiaApp.showToast(apiResponse.msg);
				}
			}

		}
	};

	/**
	 * Builds one qa.question.item.post call from the fields set by the send handler. The parameter
	 * shadows the attachments field, and questioncategoryid is always 0.
	 */
	private void send(List<Attachment> attachments) {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.questionid = question == null ? "" : question.questionid;
		parameter.questiontype = String.valueOf(type);
		parameter.questioncategoryid = String.valueOf(0);
		parameter.courseid = courseId;
		parameter.coursetitle = courseTitle;
		parameter.questiontitle = questionTitle;
		parameter.content = content;
		// Nickname and email come from SPUtils under the keys "name" and "email".
		parameter.nickname = SPUtils.getString(this, "name");
		parameter.email = SPUtils.getString(this, "email");
		// A null list leaves parameter.attachments at whatever Parameter holds by default.
		if (attachments != null) {
			parameter.attachments = attachments;
		}
		api.params = parameter;
		api.name = "qa.question.item.post";
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent sees each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
