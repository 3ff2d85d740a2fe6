/*
 * Shows a paged, pull-to-refresh list of questions for the user id from the "id" extra, with the
 * "count" extra shown in the title. The page field tracks the last requested page. A pull-down
 * resets it to 0 and replaces the list, a pull-up increments it and appends, and a failed request
 * rolls a later page back. A page shorter than Constant.COUNT turns pull-up off until a full page
 * arrives again. Tapping an item opens QuestionDetailActivity with that question's id.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.AskedAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AskedActivity extends Activity {
	private PullToRefreshListView listView;
	private AskedAdapter adapter;
	private TextView noTextView;
	private int page, count;
	private String userId;
	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learned);
		userId = getIntent().getStringExtra("id");
		count = getIntent().getIntExtra("count", 0);
		loading = Constant.createLoadingDialog(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.ask_question) + getString(R.string.sum) + count + getString(R.string.num));
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noTextView = (TextView) findViewById(R.id.noTextView);
		noTextView.setText(R.string.no_ask_question);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AskedActivity.this, QuestionDetailActivity.class);
				// The pull-to-refresh header occupies the first list position
				intent.putExtra("questionid", ((Question) adapter.getItem(position - 1)).questionid);
				startActivity(intent);
			}
		});
		adapter = new AskedAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset to 0 so the success listener replaces the list instead of appending to it.
				page = 0;
				get();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request; errorListener steps it back if the request fails.
				page++;
				get();
			}
		});
		get();
		// The first load uses page 0, the int default, so it fills or empties the list as a fresh
		// load.
		loading.show();
	}

	/**
	 * Requests one page of Constant.COUNT questions with fixed query codes; every response goes to
	 * the shared listeners, which read page to decide whether to replace or append.
	 */
	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.questiontype = String.valueOf(2);
		parameter.questioncategoryid = String.valueOf(0);
		parameter.questionscope = String.valueOf(0);
		parameter.actiontype = String.valueOf(1);
		parameter.answertype = String.valueOf(2);
		// Filters the list by the user id taken from the intent.
		parameter.actionuserid = userId;
		parameter.ordertype = String.valueOf(0);
		parameter.attachmentwidth = String.valueOf(0);
		parameter.attachmentheight = String.valueOf(0);
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		api.params = parameter;
		api.name = "qa.question.list.get";
		Constant.connect(Request.Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
			listView.onRefreshComplete();
			// A failed later page is asked for again on the next pull-up.
			if (page > 0) page--;
		}
	};
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			// Dismissed on every response, including the first load that showed the dialog in
			// onCreate.
			loading.dismiss();
			listView.onRefreshComplete();
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(AskedActivity.this);
			} else {
				ApiResponse apiResponse = response.resps.get(0);
				if (apiResponse.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					JsonObject jsonObject = (JsonObject) apiResponse.resp;
					List<Question> questions = gson.fromJson(jsonObject.getAsJsonArray("questions"), new TypeToken<List<Question>>() {
					}.getType());
					// Only page 0 can show the empty notice; a later empty page appends nothing
					// and leaves the list visible.
					if (page == 0) {
						if (questions == null || questions.size() == 0) {
							noTextView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							noTextView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.replaceAll(questions);
						}
					} else {
						adapter.addAll(questions);
					}
					// A full page of Constant.COUNT items keeps both pull directions. Any shorter
					// page, an empty one included, allows only pull-down, so the user cannot page
					// past the end.
					if (questions == null || questions.size() < Constant.COUNT) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					BradeTiaApp.showToast(apiResponse.msg);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The page name "asked" pairs with onPageEnd in onPause for the analytics agent.
		MobclickAgent.onPageStart("asked");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("asked");
		MobclickAgent.onPause(this);
	}
}
