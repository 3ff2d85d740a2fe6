/*
 * Shows a paged list of comments for the item named by the "type" and "id" intent extras, and
 * posts new comments or replies to one comment. get() asks for page `page` of Constant.COUNT
 * items. successListener replaces the adapter contents when that page is 0 and appends otherwise,
 * and it turns pull-up on only after a full page arrives. The adapter's Reply callback stores the
 * comment being answered in currentComment, and send() reads it when posting. After a successful
 * post, sendListener resets to page 0 and reloads. From a submit tap until a response or error
 * arrives, the loading dialog shows and the submit button is disabled.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.CommentAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Comment;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.inter.Reply;
import com.bradetia.app.utils.CharUtils;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CommentActivity extends Activity {

	private CommentAdapter adapter;
	private PullToRefreshListView listView;
	private Dialog loading;
	/**
	 * Zero-based page index, sent as pagenum. Pull-down sets it to 0, pull-up increments it before
	 * the request, and the error wrapper in get() steps it back.
	 */
	private int page;
	private int type;
	private String id;
	private TextView replyNameTextView;
	private EditText editText;
	private View submit;
	private View back;
	/**
	 * The comment being replied to, or null for a top-level comment. The adapter's Reply callback
	 * sets it, a tap on replyNameTextView clears it, and send() reads it.
	 */
	private Comment currentComment;
	/**
	 * Trimmed text captured at submit time. send() posts this value rather than reading the field
	 * again.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getStringExtra("id");
		loading = Constant.createLoadingDialog(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		back = findViewById(R.id.topLeftView);
		back.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.titleTextView)).setText("评论");
		submit = findViewById(R.id.submitButton);
		replyNameTextView = (TextView) findViewById(R.id.replyNameTextView);
		editText = (EditText) findViewById(R.id.editText);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new CommentAdapter(this);
		adapter.setReply(new Reply() {

			@Override
			public void click(Comment comment) {
				currentComment = comment;
				// The label reads as cancel + reply + nickname because tapping it clears the reply
				// target; the handler set below does that.
				replyNameTextView.setText(getString(R.string.cancel) + getString(R.string.reply) + comment.nickname);
				replyNameTextView.setVisibility(View.VISIBLE);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				get();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				get();
			}
		});

		replyNameTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentComment = null;
				replyNameTextView.setText("");
				replyNameTextView.setVisibility(View.GONE);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting needs a logged-in uid. Without one the login flow starts and nothing is
				// sent.
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login(CommentActivity.this);
					return;
				}

				content = editText.getText().toString().trim();
				// Text with an illegal character is rejected here, before
				// the emptiness check.
				if (!CharUtils.hasNoIllegalCharacter(content)) {
					BradeTiaApp.showToast(R.string.illegal_character);
					return;
				}
				if (TextUtils.isEmpty(content)) {
					BradeTiaApp.showToast(R.string.input_comment_content);
					return;
				}
				// sendListener and errorListener both dismiss the dialog and enable the button
				// again, so only one post can be in flight at a time.
				loading.show();
				submit.setEnabled(false);
				send();
			}
		});
		// The first load uses page 0, the int field's default value.
		loading.show();
		get();
	}

	/**
	 * Sends one "qa.comment.list.get" call for the current page, with ordertype fixed at 0.
	 * Results go to successListener. Failures pass through a wrapper that rolls back the page
	 * number and then calls the shared errorListener.
	 */
	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.qatype = String.valueOf(type);
		parameter.qaid = id;
		parameter.ordertype = String.valueOf(0);
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		api.params = parameter;
		api.name = "qa.comment.list.get";
		Constant.connect(Request.Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed later page is asked for again by the next pull-up.
				if (page > 0) page--;
				errorListener.onErrorResponse(error);
			}
		});
	}

	/**
	 * Shared by list loading and posting, so it resets every busy indicator: the dialog, the
	 * submit button and the pull-to-refresh spinner.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
			submit.setEnabled(true);
			listView.onRefreshComplete();
		}
	};
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			listView.onRefreshComplete();
			// An expired session leads to re-login, and the list is left as it was.
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(CommentActivity.this);
			} else {
				// The request carried a single Api, so only the first entry of resps is read.
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					List<Comment> comments = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("comments"), new TypeToken<List<Comment>>() {
					}.getType());
					// Page 0 comes from a pull-down, the first load or a reload after posting, and
					// it replaces the list. Later pages are appended.
					if (page == 0) {
						adapter.replaceAll(comments);
					} else {
						adapter.addAll(comments);
					}
					// A short page marks the end. For example, with COUNT 10 and 7 items returned,
					// only pull-down remains. With exactly 10 items, pull-up stays available even
					// if the next page turns out empty.
					if (comments.size() < Constant.COUNT) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	/**
	 * Posts a "qa.comment.item.post" call with the nickname saved under "name". The reply user id
	 * and nickname are added only while currentComment is set.
	 */
	private void send() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.qatype = String.valueOf(type);
		parameter.qaid = id;
		parameter.nickname = SPUtils.getString(this, "name");
		if (currentComment != null) {
			parameter.replyuserid = currentComment.userid;
			parameter.replyusernickname = currentComment.nickname;
		}
		parameter.comment = content;
		api.params = parameter;
		api.name = "qa.comment.item.post";
		Constant.connect(Request.Method.POST, Constant.getRequest(1, new Api[]{api}), sendListener, errorListener);
	}

	/**
	 * Handles the post result. Unlike successListener, it also enables submit again, because the
	 * submit tap disabled it.
	 */
	private Response.Listener<com.bradetia.app.entities.Response> sendListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			listView.onRefreshComplete();
			submit.setEnabled(true);
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(CommentActivity.this);
			} else {
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					editText.setText("");
					// Reloads from the first page so the new comment shows up. RESULT_OK tells the
					// calling screen that a comment was added.
					page = 0;
					get();
					setResult(RESULT_OK);
					BradeTiaApp.showToast(R.string.comment_success);
				} else {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen to analytics as "comment", and onPause below ends the page with the
		// same name.
		MobclickAgent.onPageStart("comment");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("comment");
		MobclickAgent.onPause(this);
	}
}
