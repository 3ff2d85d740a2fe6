/*
 * Lists the user's watched courses page by page in a pull-to-refresh list, fetching
 * "course.learned.list.get" with a page number and page size Constant.COUNT. onResume and
 * pull-down reset page to 0 before fetching, and pull-up increments it first. The error listener
 * rolls that increment back. Page 0 replaces the adapter data, or shows the empty-text view when
 * nothing returns; later pages append. A page shorter than COUNT switches the list to
 * pull-from-start only, so no further page is offered.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.HistoryAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HistoryActivity extends Activity {
	private PullToRefreshListView listView;
	private HistoryAdapter adapter;
	private Dialog loading;
	private TextView noTextView;
	/**
	 * Zero-based index of the page last requested; get sends it, and the listeners use it to
	 * choose between replace and append.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learned);
		loading = Constant.createLoadingDialog(this);
		noTextView = (TextView) findViewById(R.id.noTextView);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.watch_history);
		findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		noTextView.setText(R.string.no_history);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new HistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				// Back to page 0 so the reply replaces the list instead of appending to it.
				page = 0;
				get();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// Advanced before the request; the error listener undoes it on failure.
				page++;
				get();
			}
		});
		listView.setOnItemClickListener(null);
		// Only shows the dialog; the first fetch comes from onResume, which runs after onCreate.
		loading.show();
	}

	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.userid = BradeTiaApp.getUid();
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		api.params = parameter;
		api.name = "course.learned.list.get";
		Constant.connect(Request.Method.GET, false, Constant.getRequest(1, new Api[] { api }), successListener, errorListener);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Skips view updates once the activity is finishing.
			if (!isFinishing()) {
				loading.dismiss();
				listView.onRefreshComplete();
				// Rolls back the failed page: if page 2 fails, page becomes 1, so the next pull-up
				// asks for page 2 again; page 0 is never made negative.
				if (page > 0) page--;
				BradeTiaApp.showToast(R.string.no_network);
			}
		}
	};

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response response) {
			loading.dismiss();
			listView.onRefreshComplete();
			if (response.result == Constant.OVERDUE) {
				Constant.reLogin(HistoryActivity.this);
			} else {
				ApiResponse r = response.resps.get(0);
				if (r.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					// Reads the "courses" array from the reply, which is treated as a JSON object,
					// into a list of Course.
					List<Course> courses = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("courses"),
							new TypeToken<List<Course>>() {
							}.getType());
					if (page == 0) {
						// An empty first page hides the list and shows the "no history" text
						// instead.
						if (courses == null || courses.size() == 0) {
							listView.setVisibility(View.GONE);
							noTextView.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							noTextView.setVisibility(View.GONE);
							adapter.setData(courses);
						}
					} else {
						// Later pages are appended after the rows already shown.
						adapter.addData(courses);
						listView.onRefreshComplete();
					}
					// If COUNT is 10, a page of 7 courses or a null list sets PULL_FROM_START,
					// which ends paging, while a full page of 10 keeps BOTH so pull-up can load
					// more.
					if (courses == null || courses.size() < Constant.COUNT) {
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("history");
		MobclickAgent.onResume(this);
		// Each resume reloads from the first page, so history watched on other screens shows up
		// when the user returns.
		page = 0;
		get();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("history");
		MobclickAgent.onPause(this);
	}

}
