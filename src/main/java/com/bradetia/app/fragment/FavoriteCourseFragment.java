/*
 * Shows the user's favourite courses as a paged pull-to-refresh list. A page-0 reply with no
 * courses hides the list and shows an empty message instead. The page field is set by the pull
 * listeners, sent by get(), read by the success listener to replace or append, and stepped back by
 * the error listener. One loading dialog is shared with the adapter, and both listeners dismiss
 * it.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.adapter.CourseAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FavoriteCourseFragment extends Fragment {

	private CourseAdapter adapter;
	private PullToRefreshListView listView;
	private int page;
	private Dialog loading;
	private TextView noTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favorite_item, container, false);
		initialize(view);
		return view;
	}


	private void initialize(View view) {
		loading = Constant.createLoadingDialog(getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		noTextView = (TextView) view.findViewById(R.id.noTextView);
		// The empty message is set in code because the layout is shared; this text is specific to
		// favourites.
		noTextView.setText(R.string.no_favorite_course);
		adapter = new CourseAdapter(getActivity());
		// The adapter gets the same dialog the listeners dismiss, so a dialog the adapter opens is
		// closed by the next list reply.
		adapter.setLoading(loading);
		adapter.setFavorite(true);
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
		get();
	}

	/**
	 * Requests one page of favourites of source type 0, with course images sized 300 by 170 and
	 * Constant.COUNT items per page.
	 */
	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.sourcetype = String.valueOf(0);
		parameter.imgwidth = String.valueOf(300);
		parameter.imgheight = String.valueOf(170);
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		
		api.params = parameter;
		api.name = "favorite.info.list.get";

		Constant.connect(Method.GET, false, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}

	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response t) {
			// Both the dialog and the pull indicator are cleared before the result is checked, so
			// neither stays up on any reply path.
			loading.dismiss();
			listView.onRefreshComplete();
			if(t.result == Constant.OVERDUE) {
				Constant.reLogin(getActivity());
			} else {
				ApiResponse apiResponse = t.resps.get(0);
				if(apiResponse.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					JsonObject jsonObject = (JsonObject) apiResponse.resp;
					// The courses array is parsed into Course objects; if it is absent the list
					// may be null, which the checks below allow for.
					List<Course> courses = gson.fromJson(jsonObject.getAsJsonArray("courses"),
							new TypeToken<List<Course>>(){}.getType());
					if(page == 0) {
						// Only page 0 decides between the empty message and the list; a later page
						// never switches views, even if it comes back empty.
						if(courses == null || courses.size() == 0) {
							noTextView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							noTextView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							adapter.setData(courses);
						}
					} else {
						adapter.addData(courses);
						listView.onRefreshComplete();
					}
					
					// A null or short page turns off pull-up. For example, with COUNT at 10 and 4
					// courses returned, only pull-down remains.
					if(courses == null || courses.size() < Constant.COUNT) {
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
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure leaves the list as it was, ends the pull and steps a pull-up's
			// page back, so the next pull-up asks for the same page again.
			loading.dismiss();
			BradeTiaApp.showToast(R.string.no_network);
			listView.onRefreshComplete();
			if (page > 0) page--;
		}
	};
	
	/**
	 * Only analytics here: the list loads once from initialize and afterwards only through pulls.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FavoriteCourseFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FavoriteCourseFragment");
	}
	
}
