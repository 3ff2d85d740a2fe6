/*
 * Shows a paged, pull-to-refresh list of info items, with a header view naming the author of the
 * first item returned. get() requests one page of category 0 using the shared page and nextSource
 * fields. Pulling down resets page to 0, pulling up advances it, and the change button sets
 * nextSource to 1 and reloads from page 0. The success listener replaces the rows for page 0,
 * appends later pages, and turns pull-up off once a page comes back short. Tapping a row opens
 * WebViewActivity for that item and raises its view count locally.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class NewsActivity extends Activity {

    private PullToRefreshListView listView;
    private StoryAdapter adapter;
    private View topView;
    private TextView nameTextView;
    /**
     * Zero-based index sent as pagenum; it is advanced before a pull-up request and stepped back
     * if that request fails.
     */
    private int page;
    private Dialog loading;
    private TextView changeTextView;
    /**
     * Starts at 0 and becomes 1 once change is tapped; nothing resets it, so later requests keep
     * sending 1.
     */
    private int nextSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learned);
        // Inflated with no parent because it is added below as a list header rather than attached
        // to a layout.
        topView = LayoutInflater.from(this).inflate(R.layout.news_top, null);
        nameTextView = (TextView) topView.findViewById(R.id.nameTextView);
        loading = Constant.createLoadingDialog(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.news);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            @Override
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
        changeTextView = (TextView) findViewById(R.id.topRightView);
        changeTextView.setText(R.string.change);
        changeTextView.setBackgroundResource(R.drawable.top_right_selector);
        changeTextView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // positions 0 and 1 are the list headers
                if (i > 1) {
                    Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                    ((Info) adapter.getItem(i - 2)).browsercount++;
                    // Row i maps to adapter item i - 2; e.g. tapping position 2 opens the first
                    // item.
                    intent.putExtra("id", ((Info) adapter.getItem(i - 2)).inforid);
                    intent.putExtra("infoCategory", ((Info) adapter.getItem(i - 2)).inforcategory);
                    startActivity(intent);
                }
            }
        });
        listView.getRefreshableView().addHeaderView(topView);
        // The adapter is attached to the list only by the success listener for page 0, so rows
        // appear after the first load completes.
        adapter = new StoryAdapter(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                get();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; on failure the error listener steps it back so the
                // next pull-up asks for the same page.
                page++;
                get();
            }
        });

        changeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching source restarts paging at 0 so the result replaces the current rows
                // instead of being appended.
                nextSource = 1;
                page = 0;
                get();
                loading.show();
            }
        });
        get();
        loading.show();
    }

    private void get() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        // Category is fixed at 0; the page size is Constant.COUNT, which the success listener also
        // uses to detect the last page.
        parameter.inforcategory = String.valueOf(0);
        parameter.nextsource = String.valueOf(nextSource);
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
            // Ends the pull indicator whatever the result, including the re-login case.
            listView.onRefreshComplete();
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(NewsActivity.this);
            } else {
                ApiResponse r = response.resps.get(0);
                if (r.result == Constant.SUCCESS) {
                    Gson gson = new Gson();
                    List<Info> info = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("infors"), new TypeToken<List<Info>>() {
                    }.getType());
                    // The header shows the first item's author only when the page returned any
                    // items.
                    if (info != null && info.size() > 0) {
                        nameTextView.setText(info.get(0).author);
                    }
                    // Page 0 (first load, pull-down or change) replaces all rows and re-attaches
                    // the adapter; later pages append.
                    if (page == 0) {
                        adapter.replaceAll(info);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addAll(info);
                    }
                    // A page shorter than COUNT is taken as the last one, so pull-up is disabled;
                    // e.g. if COUNT were 10, receiving 7 items leaves only pull-down. A full page
                    // re-enables both directions.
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
        public void onErrorResponse(VolleyError error) {
            BradeTiaApp.showToast(R.string.no_network);
            loading.dismiss();
            listView.onRefreshComplete();
            // Undoes the increment of a failed pull-up; e.g. page 2 fails, page returns to 1, and
            // the next pull-up requests 2 again. Page 0 is left unchanged.
            if (page > 0) page--;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("news");
        MobclickAgent.onResume(this);
        // Redraws the rows so a view count raised before opening the web view is shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("news");
        MobclickAgent.onPause(this);
    }
}
