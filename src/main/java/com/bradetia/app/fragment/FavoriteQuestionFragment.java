/*
 * Lists the user's favorited questions in a paged pull-to-refresh list and opens a question's
 * detail screen when its row is tapped. onCreateView builds the views, adapter and refresh
 * callbacks, then fires the first get. get requests one page of "favorite.info.list.get", and the
 * two listeners either replace or extend the adapter's items. They also toggle the empty-state
 * text and restrict pulling up once a short page arrives. The page field ties the refresh
 * callbacks, the request and the listeners together.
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
import com.bradetia.app.adapter.FavoriteQuestionAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.Question;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.views.PullToRefreshBase;
import com.bradetia.app.views.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FavoriteQuestionFragment extends Fragment {

    private PullToRefreshListView listView;

    private FavoriteQuestionAdapter adapter;

    private Dialog loading;

    /**
     * Zero-based page index sent as pagenum. It is reset on pull-down, advanced before each
     * pull-up request and stepped back when that request fails.
     */
    private int page;

    private TextView noTextView;

    /**
     * Does all setup inline and starts the first load before the view is returned, so the initial
     * request uses page 0.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_tab, container, false);

        listView = (PullToRefreshListView)view.findViewById(R.id.listView);
        loading = Constant.createLoadingDialog(getActivity());
        noTextView = (TextView)view.findViewById(R.id.noTextView);
        noTextView.setText(R.string.no_favorite_question);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                // Subtracting one maps the list's click position onto the adapter index, since the
                // code treats the list as having one extra leading row. The question's questionid
                // goes to the detail screen as the "questionid" extra.
                intent.putExtra("questionid", ((Question)adapter.getItem(position-1)).questionid);
                startActivity(intent);
            }
        });
        adapter = new FavoriteQuestionAdapter(getActivity());
        // The adapter is told it shows favorites and receives the loading dialog, which the
        // listeners below dismiss.
        adapter.setFavorite(true);
        adapter.setLoading(loading);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging, so the reply replaces every item instead of
                // appending.
                page = 0;
                get();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested right away; if it fails, errorListener steps page
                // back.
                page++;
                get();
            }
        });

        get();

        return view;
    }

    /**
     * Sends one list request for the current page with a page size of Constant.COUNT; the
     * parameters differ from the course list only in sourcetype and image height.
     */
    private void get() {
        Api api = new Api();

        Parameter parameter = new Parameter();
        parameter.sourcetype = String.valueOf(1);
        parameter.imgwidth = String.valueOf(300);
        parameter.imgheight = String.valueOf(300);
        parameter.pagenum = String.valueOf(page);
        parameter.pagesize = String.valueOf(Constant.COUNT);

        api.params = parameter;
        api.name = "favorite.info.list.get";

        // One Api is wrapped, so successListener reads only the first entry of resps.
        Constant.connect(Method.GET, false, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            listView.onRefreshComplete();

            // A result of OVERDUE triggers re-login and skips all list handling.
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(getActivity());
                return;
            }

            ApiResponse r = response.resps.get(0);

            if (r.result == Constant.SUCCESS) {
                Gson gson = new Gson();
                // A missing "questions" array yields null from Gson, which the checks below handle
                // like an empty page.
                List<Question> questions = gson.fromJson(((JsonObject)r.resp).getAsJsonArray("questions"), new TypeToken<List<Question>>(){}.getType());

                // On page 0 an empty result swaps the list for the "no favorite questions" text;
                // otherwise replaceAll discards earlier items. Later pages go through addAll.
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

                // Pull-up stays enabled only after a full page. If COUNT were 10, a reply of 10
                // keeps both modes, and a reply of 4 leaves only pull-down.
                if (questions == null || questions.size() < Constant.COUNT) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                // A non-success result shows the server's message and keeps the current items and
                // page.
                BradeTiaApp.showToast(r.msg);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BradeTiaApp.showToast(R.string.no_network);

            loading.dismiss();
            listView.onRefreshComplete();
            // Undoes the increment from a failed pull-up so retrying requests the same page; a
            // failed first page stays at 0.
            if (page > 0) page--;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("FavoriteQuestionFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("FavoriteQuestionFragment");
    }

}
