/*
 * Shows one kind of question list in a pull-to-refresh view, chosen by an integer "index" that
 * must be present in the fragment's arguments. The index fixes the order, answer and action types
 * sent with every qa.question.list.get request, and indices 3 and 4 also send the current user id.
 * Pulling down resets page to 0 and reloads, and pulling up raises page and appends. Both share
 * one success listener and one error listener, and these roll page back when a request fails.
 * Tapping a row opens its detail screen and raises its browse count locally, and onResume redraws
 * the list to show it.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class QuestionTabFragment extends Fragment {
    /**
     * Values 0 to 4 are mapped below; any other value leaves all three types at 0 and userId null.
     */
    private int index;
    private TextView noTextView;
    private PullToRefreshListView listView;
    private Dialog loading;
    private QuestionTabAdapter adapter;
    /**
     * Zero-based page number sent as pagenum. Page 0 replaces the list contents and higher pages
     * append to them.
     */
    private int page;
    private int orderType;
    private int answerType;
    private int actionType;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        index = getArguments().getInt("index");
        View view = inflater.inflate(R.layout.fragment_question_tab, container, false);
        listView = view.findViewById(R.id.listView);
        noTextView = view.findViewById(R.id.noTextView);

        loading = Constant.createLoadingDialog(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                // List positions sit one ahead of adapter positions, so row i is adapter item i -
                // 1.
                intent.putExtra("questionid", ((Question) adapter.getItem(i - 1)).questionid);
                startActivity(intent);
                ((Question) adapter.getItem(i - 1)).browsecount++;
            }
        });

        switch (index) {
            case 0:
                orderType = 1;
                answerType = 2;
                actionType = 0;
                break;
            case 1:
                orderType = 0;
                answerType = 2;
                actionType = 0;
                break;
            case 2:
                orderType = 0;
                answerType = 0;
                actionType = 0;
                break;
            case 3:
                orderType = 0;
                answerType = 2;
                actionType = 1;
                // The lists for index 3 and 4 are tied to the logged-in user, so they carry the
                // user id read at creation and have their own empty-list message.
                noTextView.setText(R.string.no_ask_question);
                userId = BradeTiaApp.getUid();
                break;
            case 4:
                orderType = 0;
                answerType = 2;
                actionType = 3;
                noTextView.setText(R.string.no_answer_question);
                userId = BradeTiaApp.getUid();
                break;
        }

        adapter = new QuestionTabAdapter(getActivity());
        adapter.setLoading(loading);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starting again from page 0 makes the success listener replace the adapter
                // contents instead of appending.
                page = 0;
                get();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request. On failure both listeners lower it again,
                // so the next pull-up asks for the same page.
                page++;
                get();
            }
        });
        get();

        return view;
    }

    /**
     * Builds a request with a single call. Only actiontype, answertype, ordertype, pagenum and
     * actionuserid differ between tabs; the other parameters are fixed.
     */
    private void get() {
        Api api = new Api();

        Parameter parameter = new Parameter();
        parameter.questiontype = String.valueOf(2);
        parameter.questioncategoryid = String.valueOf(0);
        parameter.questionscope = String.valueOf(0);
        parameter.actiontype = String.valueOf(actionType);
        parameter.answertype = String.valueOf(answerType);
        parameter.ordertype = String.valueOf(orderType);
        parameter.pagenum = String.valueOf(page);
        parameter.attachmentwidth = String.valueOf(0);
        parameter.attachmentheight = String.valueOf(0);
        parameter.actionuserid = userId;
        parameter.pagesize = String.valueOf(Constant.COUNT);

        api.params = parameter;
        api.name = "qa.question.list.get";

        // The first page goes through the overload that takes an extra true flag, and later pages
        // use the one without it.
        if (page == 0) {
            Constant.connect(Method.GET, true, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
        } else {
            Constant.connect(Method.GET, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
        }
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            // The indicators stop before any check, so they also end on the relogin and error
            // returns below.
            loading.dismiss();
            listView.onRefreshComplete();
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(getActivity());
                return;
            }

            // Only one call was sent, so the first entry holds its answer.
            ApiResponse r = response.resps.get(0);
            if (r.result != Constant.SUCCESS) {
                // A failed later page is asked for again on the next pull-up.
                if (page > 0) page--;
                BradeTiaApp.showToast(r.msg);
                return;
            }

            Gson gson = new Gson();
            // Gson turns a missing "questions" key into null, which the checks below handle.
            List<Question> questions = gson.fromJson(((JsonObject) r.resp).getAsJsonArray("questions"),
                    new TypeToken<List<Question>>() {
                    }.getType());

            if (page == 0) {
                // An empty first page hides the list and shows this tab's empty-state text.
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

            // A page shorter than COUNT means there is nothing more, so pull-up is switched off. A
            // page of exactly COUNT items keeps pull-up on; if that was the last page, the next
            // pull-up returns a short page and switches it off then.
            if (questions == null || questions.size() < Constant.COUNT) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the list keeps its current contents. The indicators are stopped, and a
            // failed later page is asked for again on the next pull-up.
            BradeTiaApp.showToast(R.string.no_network);
            loading.dismiss();
            listView.onRefreshComplete();
            if (page > 0) page--;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QuestionTabFragment");
        // Redraws the rows so values changed in place, such as browsecount after a tap, are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QuestionTabFragment");
    }
}
