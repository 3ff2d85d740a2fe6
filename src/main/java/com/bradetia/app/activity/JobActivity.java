/*
 * Lists items returned by infor.common.list.get for category 2 under the business-job title, one
 * page of Constant.COUNT items at a time. Pulling down resets the page to 0 and replaces the list;
 * pulling up moves to the next page and appends. After each reply, pull-up stays enabled only when
 * a full page arrived. A failed request steps the page back so the next pull asks for the same
 * page again. Tapping a row opens the item's id and category in a web view.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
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
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class JobActivity extends Activity {

    private Dialog loading;
    private PullToRefreshListView listView;
    private StoryAdapter adapter;

    /**
     * Zero-based page index sent as pagenum; set by the refresh callbacks and stepped back on
     * error.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the learned-list layout and changes only its title text.
        setContentView(R.layout.activity_learned);
        loading = Constant.createLoadingDialog(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.business_job);

        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the list has a header row, so adapter positions are shifted by one
                Intent intent = new Intent(JobActivity.this, WebViewActivity.class);
                intent.putExtra("id", ((Info) adapter.getItem(position - 1)).inforid);
                intent.putExtra("infoCategory", ((Info) adapter.getItem(position - 1)).inforcategory);
                startActivity(intent);
            }
        });

        adapter = new StoryAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 makes the success listener replace the list rather than append to it.
                page = 0;
                get();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; if it fails, errorListener decrements it, so a
                // failed page 2 goes back to 1.
                page++;
                get();
            }
        });

        get();
        // The dialog appears only for this first load, but both listeners dismiss it after every
        // request, where dismissing an unshown dialog has no effect.
        loading.show();
    }

    private void get() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        // The category, nextsource and paging values are sent as strings, as these parameter
        // fields take String values.
        parameter.inforcategory = String.valueOf(2);
        parameter.nextsource = String.valueOf(0);
        parameter.pagenum = String.valueOf(page);
        parameter.pagesize = String.valueOf(Constant.COUNT);

        api.params = parameter;
        api.name = "infor.common.list.get";

        Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {

        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            // Ends the pull indicator before any branch, so it stops on OVERDUE and on failed
            // sub-results too.
            listView.onRefreshComplete();
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(JobActivity.this);
            } else {
                ApiResponse r = response.resps.get(0);
                if (r.result == Constant.SUCCESS) {
                    Gson gson = new Gson();
                    // Parses the "infors" array inside the response object into Info items; info
                    // can be null, which the mode check below allows for.
                    List<Info> info = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("infors"), new TypeToken<List<Info>>() {
                    }.getType());
                    if (page == 0) {
                        adapter.replaceAll(info);
                    } else {
                        adapter.addAll(info);
                    }
                    // A null list or fewer than COUNT items means the last page, so only pull-down
                    // stays enabled; if COUNT were 10, a reply of 7 items would stop further
                    // paging.
                    if (info == null || info.size() < Constant.COUNT) {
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

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError e) {
            BradeTiaApp.showToast(R.string.no_network);
            loading.dismiss();
            listView.onRefreshComplete();
            // The guard keeps page from going below 0 when the first page fails.
            if (page > 0) page--;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("job");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("job");
        MobclickAgent.onPause(this);
    }
}
