/*
 * Shows a paged list of info items fetched with "infor.common.list.get" and fixed category and
 * source values. The first page loads in onCreate behind a loading dialog. Pulling down reloads
 * page 0 and pulling up fetches the next page, with both sharing the page field. The listener uses
 * that field to replace or append items, and it allows pull-up only after a full page. A tap bumps
 * the item's browse count on the adapter item and opens it in WebViewActivity, and onResume
 * redraws the list so the new count shows.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.adapter.StoryAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Info;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Response;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshBase.Mode;
import com.bradetia.app.views.PullToRefreshBase.OnRefreshListener2;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StoryActivity extends Activity{

	private PullToRefreshListView listView;
	private StoryAdapter adapter;
	private Dialog loading;
	/**
	 * Zero-based page index; 0 replaces the adapter's items and higher values append.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learned);

		loading = Constant.createLoadingDialog(this);
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		((TextView)findViewById(R.id.titleTextView)).setText(R.string.stories);
		
		findViewById(R.id.topLeftView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.topLeftView).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the pull-to-refresh header
				((Info) adapter.getItem(position - 1)).browsercount ++;
				// All three reads use position - 1, the same adapter item whose count was just
				// bumped.
				Intent intent = new Intent(StoryActivity.this, WebViewActivity.class);
				intent.putExtra("id", ((Info) adapter.getItem(position - 1)).inforid);
				intent.putExtra("infoCategory", ((Info) adapter.getItem(position - 1)).inforcategory);
				startActivity(intent);
			}
		});

		adapter = new StoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				get();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page ++;
				get();
			}
		});
		get();
		// The request is only queued above, so the dialog is up before any response can dismiss
		// it.
		loading.show();
	}

	private void get(){
		Api api = new Api();
		Parameter parameter = new Parameter();
		parameter.inforcategory = String.valueOf(1);
		parameter.nextsource = String.valueOf(0);
		parameter.pagenum = String.valueOf(page);
		parameter.pagesize = String.valueOf(Constant.COUNT);
		api.params = parameter;
		api.name = "infor.common.list.get";
		Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
	}
	
	private Listener<Response> successListener = new Listener<Response>() {

		@Override
		public void onResponse(Response response) {
			loading.dismiss();
			// Called before the result is checked, so the pull indicator stops on every outcome,
			// including re-login.
			listView.onRefreshComplete();
			if(response.result == Constant.OVERDUE){
				Constant.reLogin(StoryActivity.this);
			}else{
				ApiResponse apiResponse = response.resps.get(0);
				if(apiResponse.result == Constant.SUCCESS){
					Gson gson = new Gson();
					JsonObject jsonObject = (JsonObject) apiResponse.resp;
					List<Info> info = gson.fromJson(jsonObject.getAsJsonArray("infors"), new TypeToken<List<Info>>(){}.getType());
					if ( page == 0 ){
						adapter.replaceAll(info);
					} else {
						adapter.addAll(info);
					}
					// With COUNT 10, a page of 7 items allows only pull-down, while a page of 10
					// allows pull-up. A full last page still enables pull-up, and the next, empty
					// reply turns it off.
					if(info == null || info.size() < Constant.COUNT){
						listView.setMode(Mode.PULL_FROM_START);
					}else{
						listView.setMode(Mode.BOTH);
					}
				}else{
					BradeTiaApp.showToast(apiResponse.msg);
				}
			}
		}
	};
	
	private ErrorListener errorListener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BradeTiaApp.showToast(R.string.no_network);
			loading.dismiss();
			listView.onRefreshComplete();
			// Steps a failed pull-up back so the next pull-up asks for the same page again; page 0
			// stays at 0.
			if(page > 0) page--;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("story");
		MobclickAgent.onResume(this);
		// Redraws rows so browse counts increased before opening an item show on return.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("story");
		MobclickAgent.onPause(this);
	}
}
