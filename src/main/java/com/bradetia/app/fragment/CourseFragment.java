/*
 * Loads a paged course list into an XListView. On page 0 the first five courses fill an
 * auto-scrolling banner with five indicator dots and the rest fill the list; later pages are
 * appended. The page field is shared state: onRefresh resets it, onLoadMore increments it, get()
 * sends it, and the error listener rolls it back. The notice button opens reminders or the login
 * screen, and its dot reflects a count stored in SPUtils, checked on every resume. Banner
 * scrolling starts in onResume and stops in onPause.
 */
package com.bradetia.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.bradetia.app.R;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.RemindCourseActivity;
import com.bradetia.app.adapter.CourseAdapter;
import com.bradetia.app.adapter.ViewPagerAdapter;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Course;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.AutoScrollViewPager;
import com.bradetia.app.views.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends Fragment {
    private XListView listView;
    private View topView, notice, noticePoint;
    private TextView titleTextView;
    private LinearLayout linearLayout;
    private Dialog loading;
    private AutoScrollViewPager autoScrollViewPager;

    /**
     * Zero-based page index sent as pagenum.
     */
    private int page;
    private List<Course> flowCourses;
    private CourseAdapter adapter;
    private ViewPagerAdapter viewFlowAdapter;


    public CourseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        // Inflated separately and added as a list header, so the banner scrolls with the list.
        topView = inflater.inflate(R.layout.course_top, null);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        page = 0;
        loading = Constant.createLoadingDialog(getActivity());
        view.findViewById(R.id.topLeftView).setVisibility(View.GONE);
        listView = (XListView) view.findViewById(R.id.listView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        autoScrollViewPager = (AutoScrollViewPager) topView.findViewById(R.id.viewFlow);
        linearLayout = (LinearLayout) topView.findViewById(R.id.linearLayout);
        notice = view.findViewById(R.id.notice);
        noticePoint = view.findViewById(R.id.noticePoint);

        notice.setVisibility(View.VISIBLE);

        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty uid means no one is logged in, so the login screen is shown instead.
                if(TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), RemindCourseActivity.class));
                }
            }
        });

        titleTextView.setText(R.string.course);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        int dp = Constant.dp2px(getActivity(), 10);
        lp.setMargins(dp, 0, 0, 0);
        view.findViewById(R.id.textView).setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) autoScrollViewPager.getLayoutParams();
        // The banner is the screen width less 16dp, with height in a 700:394 ratio plus 70dp.
        // Example: a 1080 px screen with margins of 48 and 210 px gives width 1032 and height
        // 1032*394/700 = 580 (integer division) + 210 = 790.
        lp1.width = Constant.getScreenWidth(getActivity()) - Constant.dp2px(getActivity(), 16);
        lp1.height = lp1.width * 394 / 700 + Constant.dp2px(getActivity(), 70);
        autoScrollViewPager.setLayoutParams(lp1);

        // Keeps up to four banner pages on each side of the current one alive.
        autoScrollViewPager.setOffscreenPageLimit(4);

        // Exactly five dots are added, matching the five banner entries, each with an 8 px left
        // margin.
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.course_point);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = 8;
            linearLayout.addView(imageView, lp2);
        }

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // The dot row is raised by the same 70dp that was added to the banner height.
        lp3.bottomMargin = Constant.dp2px(getActivity(), 70);
        listView.addHeaderView(topView);
        adapter = new CourseAdapter(getActivity());
        listView.setAdapter(adapter);
        // Load-more stays off until a response shows a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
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

        get();
    }

    // 加载数据
    private void get() {

        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.ordertype = String.valueOf(0);
        parameter.imgheight = String.valueOf(170);
        parameter.imgwidth = String.valueOf(300);
        parameter.pagenum = String.valueOf(page);
        parameter.pagesize = String.valueOf(Constant.COUNT);
        api.params = parameter;
        api.name = "course.wall.list.get";
        // The first page uses the overload with the extra true flag; later pages use the plain
        // one.
        if (page == 0) {
            Constant.connect(Method.GET, true,
                    Constant.getRequest(1, new Api[]{api}), successListener,
                    errorListener);
        } else {
            Constant.connect(Method.GET,
                    Constant.getRequest(1, new Api[]{api}), successListener,
                    errorListener);
        }

    }

    // 加载数据成功
    private Response.Listener<com.bradetia.app.entities.Response> successListener = new Response.Listener<com.bradetia.app.entities.Response>() {
        @Override
        public void onResponse(com.bradetia.app.entities.Response response) {

            // On an expired session, the refresh indicators and the dialog are still stopped after
            // the re-login call.
            if (response.result == Constant.OVERDUE) {
                Constant.reLogin(getActivity());
                listView.stopRefresh();
                listView.stopLoadMore();
                loading.dismiss();
            } else {
                ApiResponse r = response.resps.get(0);

                if (r.result == Constant.SUCCESS) {
                    Gson gson = new Gson();
                    List<Course> courses = gson.fromJson(((JsonObject)r.resp).getAsJsonArray("courses"),
                            new TypeToken<List<Course>>(){}.getType());

                    // A detached fragment returns here before any view work, including the stop
                    // calls below.
                    if (getActivity() == null) {
                        return;
                    }

                    // The first five courses fill the banner and the rest go to the list. A first
                    // page of fewer than five repeats its courses round the five banner pages.
                    if (page == 0) {
                        flowCourses = new ArrayList<Course>();
                        // The size check keeps an empty page from dividing by zero; in that case
                        // the banner receives an empty list.
                        for(int i=0;i<5 && courses.size()>0;i++) {
                            flowCourses.add(courses.get(i % courses.size()));
                        }

                        // A new banner adapter on the child fragment manager is built on every
                        // page-0 load.
                        viewFlowAdapter = new ViewPagerAdapter(getChildFragmentManager());
                        viewFlowAdapter.setCourses(flowCourses);

                        try {
                        autoScrollViewPager.setAdapter(viewFlowAdapter);
                        } catch (Exception e) {

                        }
                        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i2) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // position % 5 maps any pager position to a dot; for example,
                                // position 5003 lights dot 3.
                                for(int i=0; i<5; i++) {
                                    if(i==position%5) {
                                        ((ImageView)linearLayout.getChildAt(i)).setImageResource(R.drawable.course_point_press);
                                    } else {
                                        ((ImageView)linearLayout.getChildAt(i)).setImageResource(R.drawable.course_point);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }
                        });
                        autoScrollViewPager.setInterval(4000);
                        autoScrollViewPager.startAutoScroll();
                        // 5000 is a multiple of five, so the starting position maps to dot 0.
                        autoScrollViewPager.setCurrentItem(5000);
                        // Skips the courses used by the banner; for example, 12 courses leave 7
                        // for the list, and fewer than five leave it empty.
                        adapter.setData(courses.subList(Math.min(5, courses.size()), courses.size()));
                    } else {
                        adapter.addData(courses);
                    }

                    // A page shorter than COUNT is taken as the last one, so load-more is turned
                    // off; a full page turns it on.
                    if (courses.size() < Constant.COUNT) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                } else {
                    BradeTiaApp.showToast(r.msg);
                }

                listView.stopRefresh();
                listView.stopLoadMore();
                loading.dismiss();
            }
        }
    };

    // 加载错误
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loading.dismiss();
            listView.stopRefresh();
            listView.stopLoadMore();
            // A failed later page is asked for again on the next load-more.
            if (page > 0) page--;
            BradeTiaApp.showToast(R.string.no_network);
        }
    };

    public void refresh() {
        // Any positive stored count shows the notice dot; zero or a missing value hides it.
        int courseUpdateCount = SPUtils.getInt(getActivity(), "courseupdatecount");
        if(courseUpdateCount > 0) {
            noticePoint.setVisibility(View.VISIBLE);
        } else {
            noticePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseFragment");
        // Restarts the banner that onPause stopped.
        autoScrollViewPager.startAutoScroll();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CourseFragment");
        autoScrollViewPager.stopAutoScroll();
    }
}
