/*
 * Lets the user search questions by the text in the edit box and shows the matches in a paged
 * list, with a header row that gives the total count. search() checks the text, stores it in
 * searchKey, resets page to 0 and calls get(). Pull-to-refresh and load-more call get() again with
 * the same stored key and an adjusted page. The response listener uses the shared page field to
 * decide whether results replace the list or are appended, and the error listener steps page back.
 * An empty first page hides the list and shows the no-result view and the ask button instead.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.SearchAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Response;
import com.bradetia.app.entities.SearchQuestion;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.XListView;
import com.bradetia.app.views.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends Activity{

	private View topView;
	private TextView resultTextView;
	private View searchView;
	private EditText editText;
	
	private XListView listView;
	private SearchAdapter adapter;

	/**
	 * Set only by search() and reused unchanged by refresh and load-more, so paging continues the
	 * last submitted query even if the box has since been edited.
	 */
	private String searchKey;
	/**
	 * Zero-based page index sent as pagenum; 0 means the next response replaces the list, and any
	 * higher value means it is appended.
	 */
	private int page;
	
	private View noResult;
	private View askButton;

	private Dialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initialize();
	}
	
	private void initialize(){
		topView = LayoutInflater.from(this).inflate(R.layout.search_top, null);
		resultTextView = (TextView)topView.findViewById(R.id.resultTextView);
		
		noResult = findViewById(R.id.noResult);
		askButton = findViewById(R.id.askButton);
		loading = Constant.createLoadingDialog(this);
		
		listView = (XListView)findViewById(R.id.listView);
		searchView = findViewById(R.id.searchImageView);
		editText = (EditText)findViewById(R.id.editText);
		adapter = new SearchAdapter(this);
		
		// The result header is added before setAdapter, so it scrolls with the rows and shifts
		// every item's list position.
		listView.addHeaderView(topView);
		listView.setAdapter(adapter);
		// Load-more stays off until a response reports more pages (see the pagecount check in the
		// listener).
		listView.setPullLoadEnable(false);
		
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.question_answer_search);
		
		findViewById(R.id.topLeftView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		askButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asking needs a signed-in user; an empty uid sends the user to login instead of
				// the ask screen.
				if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
					Constant.login(SearchActivity.this);
				}else{
					Intent intent = new Intent(SearchActivity.this, AskActivity.class);
					intent.putExtra("courseTitle", "");
					intent.putExtra("courseId", "");
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			}
		});
		
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Both the keyboard's search action and a hardware Enter key start a search;
				// returning true consumes the event.
				if( actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					handled = true;
				}
				return handled;
			}
		});
		
		listView.setXListViewListener(new IXListViewListener() {
			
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
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first two rows are the list's refresh header and the result header
				if(position > 1){
					Intent intent=new Intent(SearchActivity.this, QuestionDetailActivity.class);
				   	// Subtracting 2 maps a list position to an adapter index, e.g. position 2 is
				   	// item 0.
				   	intent.putExtra("questionid", ((SearchQuestion) adapter.getItem(position - 2)).questionid);
					startActivity(intent);
				}
			}
		});
	}
	
	private void search(){
		searchKey = editText.getText().toString();
		// An empty box only shows the hint toast and sends no request.
		if(TextUtils.isEmpty(searchKey)){
			BradeTiaApp.showToast(R.string.search_hint);
		}else{
			loading.show();
			// Disabled until a response or error arrives, so repeated taps cannot send overlapping
			// first-page requests.
			searchView.setEnabled(false);
			page = 0;
			get();
		}
	}
	
	private void get(){
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		parameter.searchkey = searchKey;
		api.name = "qa.search.list.get";
		api.params = parameter;
		api.version = "2.0";
		// A single Api is wrapped in an array, so the listener reads its answer from resps index
		// 0.
		Constant.connect(Method.POST, Constant.getRequest(1, new Api[]{api}), listener, errorListener);
	}
	
	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loading.dismiss();
			searchView.setEnabled(true);
			listView.stopRefresh();
			listView.stopLoadMore();
			// a failed later page is asked for again on the next load-more
			if (page > 0) page--;
			BradeTiaApp.showToast(R.string.no_network);
		}
	};

	private Listener<Response> listener = new Listener<Response>() {
		@Override
		public void onResponse(Response response) {
			loading.dismiss();
			searchView.setEnabled(true);
			// On OVERDUE the user is sent to log in again and the list is left as it was.
			if(response.result == Constant.OVERDUE){
				Constant.reLogin(SearchActivity.this);
			}else{
				ApiResponse apiResponse  = response.resps.get(0);
				listView.stopRefresh();
				listView.stopLoadMore();
				// A non-success result leaves the list unchanged and shows no message.
				if(apiResponse.result == Constant.SUCCESS){
					Gson gson = new Gson();
					JsonObject jsonObject = (JsonObject) apiResponse.resp;
					List<SearchQuestion> questions = gson.fromJson(jsonObject.getAsJsonArray("questions"),
							new TypeToken<List<SearchQuestion>>(){}.getType());
					int pageCount = jsonObject.get("pagecount").getAsInt();
					int curPage = jsonObject.get("curpage").getAsInt();
					// curpage is compared as zero-based: with pagecount 3, curpage 1 gives 2 < 3
					// and keeps load-more on, while curpage 2 gives 3 < 3 and turns it off.
					if(curPage + 1 < pageCount){
						listView.setPullLoadEnable(true);
					}else{
						listView.setPullLoadEnable(false);
					}
					if(page == 0){
						if(questions != null && questions.size() > 0){
							listView.setVisibility(View.VISIBLE);
							noResult.setVisibility(View.GONE);
							askButton.setVisibility(View.GONE);
							adapter.replaceAll(questions);
							// Header text joins string resources around the quoted key and
							// totalcount, e.g. search "abc" ... 12 results.
							resultTextView.setText(getString(R.string.search) + "\"" + searchKey + "\"" + getString(R.string.sum2) + jsonObject.get("totalcount").getAsInt() + getString(R.string.result));
						}else{
							listView.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
							askButton.setVisibility(View.VISIBLE);
						}
						
					}else{
						// Later pages are appended; the header and the no-result views are left as
						// they are.
						adapter.addAll(questions);
					}
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; start here pairs with the end call in onPause.
		MobclickAgent.onPageStart("search");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("search");
		MobclickAgent.onPause(this);
	}
}
