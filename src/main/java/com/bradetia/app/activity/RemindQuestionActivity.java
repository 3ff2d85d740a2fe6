/*
 * Shows the user's question notices (noticetype "1") as a paged, pull-to-refresh list. Opening the
 * screen resets the stored "questionupdatecount" counter, shows a loading dialog and fetches page
 * 0. Refresh and load-more set the shared page field before get, and the reply replaces or extends
 * the adapter depending on that field. An expired session goes to Constant.reLogin. Tapping a row
 * opens either the comment thread or the question detail, depending on the notice's fromtype and
 * whether it carries a reply nickname.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.RemindQuestionAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Notice;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RemindQuestionActivity extends Activity {

	private RemindQuestionAdapter adapter;
	private XListView listView;
	/**
	 * Zero-based page index sent as pagenum. It is read again by the listeners when the reply
	 * comes back.
	 */
	private int page;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		initialize();
	}

	private void initialize() {
		loading = Constant.createLoadingDialog(this);
		// Clears the pending question-update count once this list is opened.
		SPUtils.setInt(this, "questionupdatecount", 0);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.question_remind);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		listView = (XListView) findViewById(R.id.listView);
		adapter = new RemindQuestionAdapter(this);
		listView.setAdapter(adapter);
		// Load-more is enabled only after a full page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 0;
				get();
			}

			@Override
			public void onLoadMore() {
				page++;
				get();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored, and position n opens adapter item n - 1.
				if (position > 0) {
					Notice notice = (Notice) adapter.getItem(position - 1);
					Intent intent;
					// Routing by notice type: fromtype 3 with a reply nickname opens
					// CommentActivity as type 0 keyed by questionid, and fromtype 4 with a reply
					// nickname opens it as type 1 keyed by answerid. Everything else goes to
					// QuestionDetailActivity. For example, fromtype 4 with an empty reply nickname
					// falls through to the question detail for its questionid.
					if (notice.fromtype == 3 && !TextUtils.isEmpty(notice.commentreplyusernickname)) {
						intent = new Intent(RemindQuestionActivity.this, CommentActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("id", notice.questionid);
					} else if (notice.fromtype == 4 && !TextUtils.isEmpty(notice.commentreplyusernickname)) {
						intent = new Intent(RemindQuestionActivity.this, CommentActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("id", notice.answerid);
					} else {
						intent = new Intent(RemindQuestionActivity.this, QuestionDetailActivity.class);
						intent.putExtra("questionid", notice.questionid);
					}
					startActivity(intent);
				}
			}
		});
		loading.show();
		get();
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			listView.stopRefresh();
			listView.stopLoadMore();
			// A failed later page is asked for again on the next load-more.
			if (page > 0) page--;
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> listener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			// The session-expired result is handled before resps is read. That branch leaves the
			// list indicators running.
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(RemindQuestionActivity.this);
			} else {
				ApiResponse r = response.resps.get(0);
				listView.stopRefresh();
				listView.stopLoadMore();
				if (r.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					List<Notice> notifies = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("notices"), new TypeToken<List<Notice>>() {
					}.getType());
					// A reply with fewer notices than Constant.COUNT, or none at all, marks the
					// last page and disables load-more. A full page of exactly COUNT notices keeps
					// it enabled.
					if (notifies == null || notifies.size() < Constant.COUNT) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// On page 0 the adapter is replaced, or the list hidden when empty. Later
					// pages are appended.
					if (page == 0) {
						if (notifies != null && notifies.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							adapter.replaceAll(notifies);
						} else {
							listView.setVisibility(View.GONE);
						}
					} else {
						adapter.addAll(notifies);
					}
				} else {
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.userid = BradeTiaApp.getUid();
		// Type 1 selects question notices. The course screen sends 0 to the same API.
		parameter.noticetype = String.valueOf(1);
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);

		api.name = "notice.common.list.get";
		api.params = parameter;
		api.version = "2.0";
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), listener, errorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("remind question");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("remind question");
		MobclickAgent.onPause(this);
	}
}
