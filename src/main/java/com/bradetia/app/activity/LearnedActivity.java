/*
 * Shows one user's learned courses as a paged, pull-to-refresh list, with the user id and total
 * count taken from the starting intent. Pulling down resets page to 0 and replaces the adapter
 * data, and pulling up increments page and appends. Each fetch sends one GET through
 * Constant.connect, and the result arrives in successListener or errorListener. After each page
 * the list mode switches so that pull-up is offered only while full pages keep coming.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.CourseAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshBase.Mode;
import com.bradetia.app.views.PullToRefreshBase.OnRefreshListener2;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class LearnedActivity extends Activity {
	private String userId;
	/**
	 * Used only in the title; it defaults to 0 when the intent lacks "count".
	 */
	private int count;
	private PullToRefreshListView listView;
	private Dialog loading;
	private CourseAdapter adapter;
	/**
	 * Zero-based page index sent as pagenum; the refresh callbacks set it before each get().
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learned);
		userId = getIntent().getStringExtra("id");
		count = getIntent().getIntExtra("count", 0);
		loading = Constant.createLoadingDialog(this);
		((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.learned) + getString(R.string.sum)
				+ count + getString(R.string.num));
		findViewById(R.id.topLeftView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new CourseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
		loading.show();
		get();
	}

	/**
	 * Sends one call, course.learned.list.get, with userid, pagenum = page and pagesize =
	 * Constant.COUNT, wrapped as a single-call request.
	 */
	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.userid = userId;
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		api.params = parameter;
		api.name = "course.learned.list.get";
		Constant.connect(Method.GET, false, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			// An expired session sends the user to log in again, and the list is not updated.
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(LearnedActivity.this);
			} else {
				// Only one call was sent, so only the first response is read.
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					List<Course> courses = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("courses"),
							new TypeToken<List<Course>>() {
							}.getType());
					// Page 0 replaces the list and later pages append to it.
					if (page == 0) {
						listView.onRefreshComplete();
						adapter.setData(courses);
					} else {
						adapter.addData(courses);
						listView.onRefreshComplete();
					}
					// A short page means there are no more pages. With a page size of 10, 7
					// results switch to pull-down only. Exactly 10 keep both directions, so one
					// more pull-up is allowed and may return nothing.
					if (courses.size() < Constant.COUNT) {
						listView.setMode(Mode.PULL_FROM_START);
					} else {
						listView.setMode(Mode.BOTH);
					}
				} else {
					listView.onRefreshComplete();
					BradeTiaApp.showToast(r.msg);
				}
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Also ends a pull in progress, so the list is not left showing its refresh spinner.
			loading.dismiss();
			listView.onRefreshComplete();
			// A failed later page is asked for again on the next pull-up.
			if (page > 0) page--;
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page name "learned" is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("learned");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("learned");
		MobclickAgent.onPause(this);
	}
}
