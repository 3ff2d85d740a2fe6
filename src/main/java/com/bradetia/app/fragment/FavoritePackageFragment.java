/*
 * Shows the signed-in user's favorited courses as a paged pull-to-refresh list. initialize wires
 * the adapter and refresh callbacks, then get sends one "favorite.info.list.get" call for the
 * current page. The success listener either replaces the list (page 0) or appends to it, and it
 * switches the empty-state text. It also enables pull-up only while full pages keep arriving. The
 * shared page field is advanced before a pull-up request and rolled back by the error listener.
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

public class FavoritePackageFragment extends Fragment {

    /**
     * Zero-based page index sent as pagenum; both refresh callbacks change it before calling get,
     * and the listeners read it to decide between replacing and appending.
     */
    private int page;
    private PullToRefreshListView listView;
    private CourseAdapter adapter;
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
        // The same dialog is handed to the adapter, and both response listeners dismiss it.
        loading = Constant.createLoadingDialog(getActivity());
        listView = (PullToRefreshListView)view.findViewById(R.id.listView);
        noTextView = (TextView)view.findViewById(R.id.noTextView);
        noTextView.setText(R.string.no_favorite_package);

        adapter = new CourseAdapter(getActivity());
        adapter.setLoading(loading);
        adapter.setFavorite(true);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from the first page, which makes the success listener
                // replace the adapter's data.
                page = 0;
                get();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so get sends the next page; errorListener undoes
                // this on failure.
                page++;
                get();
            }
        });

        get();
    }

    /**
     * Builds a single favorite-list call for the current page, with a page size of Constant.COUNT,
     * and returns at once; results arrive in successListener or errorListener.
     */
    private void get() {
        Api api = new Api();

        Parameter parameter = new Parameter();
        parameter.sourcetype = String.valueOf(3);
        parameter.imgwidth = String.valueOf(300);
        parameter.imgheight = String.valueOf(170);
        parameter.pagenum = String.valueOf(page);
        parameter.pagesize = String.valueOf(Constant.COUNT);

        api.version = "2.0";
        api.params = parameter;
        api.name = "favorite.info.list.get";

        // The request wraps exactly one Api, so the reply is read from index 0 of resps.
        Constant.connect(Method.GET, false, Constant.getRequest(1, new Api[]{api}), successListener, errorListener);
    }

    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {
            loading.dismiss();
            listView.onRefreshComplete();

            // An expired session sends the user to log in again and leaves the list untouched.
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(getActivity());
                return;
            }

            ApiResponse r = response.resps.get(0);

            if (r.result == Constant.SUCCESS) {
                Gson gson = new Gson();
                // If the reply has no "courses" array, Gson receives null and returns null, which
                // the null checks below treat as an empty page.
                List<Course> courses = gson.fromJson(((JsonObject)r.resp).getAsJsonArray("courses"), new TypeToken<List<Course>>(){}.getType());

                // On the first page an empty result hides the list and shows the "no favorites"
                // text; otherwise the adapter's data is replaced.
                if (page == 0) {
                    if (courses == null || courses.size() == 0) {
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

                // A short page means there is nothing more to load. With a page size of 10, a
                // reply of 7 courses leaves only pull-down enabled, while a reply of 10 enables
                // both directions.
                if (courses == null || courses.size() < Constant.COUNT) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            } else {
                BradeTiaApp.showToast(r.msg);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();

            BradeTiaApp.showToast(R.string.no_network);
            listView.onRefreshComplete();
            // Rolls back the pull-up increment so the same page is requested again. For example,
            // if page 2 fails, page returns to 1 and the next pull-up asks for 2 again. Page 0
            // never goes negative.
            if (page > 0) page--;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause so analytics records the time this screen is visible.
        MobclickAgent.onPageStart("FavoritePackageFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("FavoritePackageFragment");
    }

}
