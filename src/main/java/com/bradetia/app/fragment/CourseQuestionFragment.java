/*
 * Lists the questions asked about the course shown by the host CourseDetailsActivity, one page at
 * a time, and lets the user open a question or ask a new one. The page field is shared state: the
 * pull listeners and onResume set it, get() sends it, and the success listener reads it to choose
 * between replacing and appending. The error listener steps it back after a failed pull-up. Every
 * request is asynchronous, and both listeners end the pull animation.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.QuestionDetailActivity;
import com.bradetia.app.adapter.QuestionTabAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CourseQuestionFragment extends Fragment {

	private QuestionTabAdapter adapter;
	private PullToRefreshListView listView;
	private View no;
	private int page;
	private View askButton;
	private TextView numTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_question, null);
		initializeView(view);
		return view;
	}

	private void initializeView(View view) {
		no = view.findViewById(R.id.no_question);
		numTextView = (TextView) view.findViewById(R.id.numTextView);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		askButton = view.findViewById(R.id.askButton);
		
		adapter = new QuestionTabAdapter(getActivity());
		adapter.setLoading(Constant.createLoadingDialog(getActivity()));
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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
				// Click positions run one above adapter indexes, so position 1 opens the first
				// question in the adapter.
				intent.putExtra("questionid", ((Question)adapter.getItem(position-1)).questionid);
				startActivityForResult(intent, 1);
			}
		});
		
		askButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty uid means no one is signed in, so the login flow opens instead of the
				// ask screen.
				if(TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login(getActivity());
				} else {
					Intent intent = new Intent(getActivity(), AskActivity.class);
					// These casts need the host to be CourseDetailsActivity; any other host throws
					// ClassCastException.
					intent.putExtra("courseTitle", ((CourseDetailsActivity)getActivity()).getCourse().title);
					intent.putExtra("courseId", String.valueOf(((CourseDetailsActivity)getActivity()).courseId));
					intent.putExtra("type", 1); //问课程
					startActivity(intent);
				}
			}
		});
		
		get();
	}

	/**
	 * Builds one qa.question.list.get call with fixed filters, the current page and a page size of
	 * Constant.COUNT. The reply arrives later on successListener or errorListener.
	 */
	private void get() {
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.questiontype = String.valueOf(1);
		parameter.courseid = String.valueOf(((CourseDetailsActivity)getActivity()).courseId);
		parameter.questioncategoryid = String.valueOf(0);
		parameter.questionscope = String.valueOf(0);
		parameter.actiontype = String.valueOf(0);
		parameter.answertype = String.valueOf(2);
		parameter.ordertype = String.valueOf(0);
		parameter.pagenum = String.valueOf(page);
		parameter.attachmentwidth = String.valueOf(0);
		parameter.attachmentheight = String.valueOf(0);
		parameter.pagesize = String.valueOf(Constant.COUNT);
	
		api.params = parameter;
		api.name = "qa.question.list.get";
		
		// Only one Api is wrapped in the request, so the reply's first entry, resps.get(0),
		// belongs to it.
		Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}
	
	private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

		@Override
		public void onResponse(com.bradetia.app.entities.Response t) {
			// The pull indicator is ended before the result is checked, so it stops on every reply
			// path.
			listView.onRefreshComplete();
			// An OVERDUE result sends the user to log in again and leaves the list untouched.
			if(t.result == Constant.OVERDUE) {
				Constant.reLogin(getActivity());
			} else {
				ApiResponse apiResponse = t.resps.get(0);
				// The fragment can be detached by the time the reply arrives; getString and the
				// views need an attached fragment, so the method stops here.
				if(getActivity() == null) {
					return;
				}
				if(apiResponse.result == Constant.SUCCESS) {
					Gson gson = new Gson();
					JsonObject jsonObject = (JsonObject) apiResponse.resp;
					int count = jsonObject.get("questioncount").getAsInt();
					// The count comes from the server's questioncount, not from the size of this
					// page, so it is the course's total.
					numTextView.setText(getString(R.string.sum) + count + getString(R.string.num));
					// A count of zero empties the list and reveals the empty view. The pull mode is
					// left as it was.
					if(count <= 0) {
						no.setVisibility(View.VISIBLE);
						adapter.replaceAll(null);
					} else {
						no.setVisibility(View.GONE);
						List<Question> questions = gson.fromJson(jsonObject.getAsJsonArray("questions"),
								new TypeToken<List<Question>>(){}.getType());
						
						// Page 0 comes from a pull-down or onResume and replaces the list; any
						// later page is added after the rows already shown.
						if(page == 0) {
							adapter.replaceAll(questions);
						} else {
							adapter.addAll(questions);
						}
						
						// A short page is taken as the last one and turns off pull-up. For
						// example, with COUNT at 10 and 7 questions returned, only pull-down
						// stays.
						if(questions.size() < Constant.COUNT) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} 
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
			BradeTiaApp.showToast(R.string.no_network);
			listView.onRefreshComplete();
			// Undoes the increment made by a failed pull-up, so the next pull-up asks for the same
			// page; page 0 is left at 0.
			if (page > 0) page--;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CourseQuestionFragment");
		// Reloads from the first page each time the fragment comes back to the front, for example
		// after returning from QuestionDetailActivity or AskActivity.
		page = 0;
		get();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CourseQuestionFragment");
	}
	
}
