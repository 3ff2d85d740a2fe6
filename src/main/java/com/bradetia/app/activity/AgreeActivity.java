/*
 * Lists one user's questions a page at a time through the "qa.question.list.get" call, taking the
 * user id and a total from intent extras. The page field is state shared by several methods. The
 * pull-down handler resets it to 0 and the pull-up handler advances it, and only then does get()
 * build a request from its current value. The success listener reads it again to decide whether to
 * replace or append rows, then sets the pull mode so pull-up stays on only while full pages keep
 * arriving. Tapping a row opens QuestionDetailActivity for that question.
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

public class AgreeActivity extends Activity {

    /**
     * Pull-to-refresh list whose mode the success listener switches between both directions and
     * pull-down only.
     */
    private PullToRefreshListView listView;
    private String userId;
    /**
     * Total from the "count" extra, defaulting to 0; it is only shown in the title, never compared
     * with the rows actually loaded.
     */
    private int count;
    private QuestionTabAdapter adapter;
    private Dialog loading;
    /**
     * Zero-based page number sent as pagenum; 0 means the first page.
     */
    private int page;
    private TextView noTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learned);

        userId = getIntent().getStringExtra("id");
        count = getIntent().getIntExtra("count", 0);

        loading = Constant.createLoadingDialog(this);

        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.agreed) + getString(R.string.sum) + count + getString(R.string.num));

        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        noTextView = (TextView) findViewById(R.id.noTextView);
        noTextView.setText(R.string.no_agree_question);

        listView = (PullToRefreshListView) findViewById(R.id.listView);

        adapter = new QuestionTabAdapter(this);
        adapter.setLoading(loading);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent questionDetail = new Intent(AgreeActivity.this, QuestionDetailActivity.class);
                // The adapter index is the clicked position minus one, so position 1 maps to the
                // adapter's first question.
                questionDetail.putExtra("questionid", ((Question) adapter.getItem(i - 1)).questionid);
                startActivity(questionDetail);
            }
        });

        // The first load shows the blocking dialog; later pulls use the list's own refresh
        // indicator, and both listeners dismiss the dialog either way.
        loading.show();
        get();
    }

    /**
     * Builds one request for page `page` with Constant.COUNT rows; this screen sends actiontype 2
     * and answertype 2 where AnsweredActivity sends 3 and 1, with the other fixed values the same.
     */
    private void get() {
        Api api = new Api();

        Parameter parameter = new Parameter();
        parameter.questiontype = String.valueOf(2);
        parameter.questioncategoryid = String.valueOf(0);
        parameter.questionscope = String.valueOf(0);
        parameter.actiontype = String.valueOf(2);
        parameter.answertype = String.valueOf(2);
        parameter.actionuserid = userId;
        parameter.ordertype = String.valueOf(0);
        parameter.attachmentwidth = String.valueOf(0);
        parameter.attachmentheight = String.valueOf(0);
        parameter.pagenum = String.valueOf(page);
        parameter.pagesize = String.valueOf(Constant.COUNT);

        api.params = parameter;
        api.name = "qa.question.list.get";

        // The request is a batch of one Api, so the reply's resps list is read at index 0.
        Constant.connect(Request.Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response data) {
            loading.dismiss();
            listView.onRefreshComplete();

            // An expired session goes to re-login and the list is left unchanged.
            if (data.result == Constant.OVERDUE) {
                Constant.reLogin(AgreeActivity.this);
            } else {
                ApiResponse resp = data.resps.get(0);
                if (resp.result == Constant.SUCCESS) {
                    Gson gson = new Gson();
                    List<Question> questions = gson.fromJson(((JsonObject) resp.resp).getAsJsonArray("questions"), new TypeToken<List<Question>>() {
                    }.getType());
                    // Page 0 replaces the whole list, or shows the empty text when nothing comes
                    // back; later pages only append.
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
                    // A full page of Constant.COUNT keeps pull-up enabled; any shorter reply, zero
                    // included, leaves only pull-down.
                    if (questions == null || questions.size() < Constant.COUNT) {
                        //已经到最后一页
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    // On an API-level failure the toast shows the server's own message.
                    BradeTiaApp.showToast(resp.msg);
                }
            }

        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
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
        // Page name reported to the analytics agent; onPause ends the same name, so the two
        // strings must match.
        MobclickAgent.onPageStart("agree");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("agree");
        MobclickAgent.onPause(this);
    }
}
