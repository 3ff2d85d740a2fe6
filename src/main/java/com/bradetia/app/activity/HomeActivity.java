/*
 * Hosts the main screen as four tabs, each with an icon inflated from one shared item layout and
 * backed by a question, course, find or me fragment. On every resume it reads the saved course and
 * question update counts from preferences. It then shows or hides a badge on the matching tab and
 * asks that tab's fragment to refresh. If a user id is set, it also asks the server for newer
 * counts since the stored update time. An integer "type" extra on incoming intents can close the
 * activity or send the user to login or password reset.
 */
package com.bradetia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.bradetia.app.R;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.fragment.CourseFragment;
import com.bradetia.app.fragment.FindFragment;
import com.bradetia.app.fragment.MeFragment;
import com.bradetia.app.fragment.QuestionFragment;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.views.FragmentTabHost;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends FragmentActivity {

    private LayoutInflater layoutInflater;
    private FragmentTabHost tabHost;
    /**
     * Last "type" extra read by initialize; 0 when absent, which matches no case and leaves the
     * activity running.
     */
    private int type;
    /**
     * Counts restored from preferences in onResume and passed to the badge setters; the network
     * reply in get() uses its own locals.
     */
    private int questionUpdateCount;
    private int courseUpdateCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs before the tabs are built so a launch intent with type 1 to 3 finishes the activity
        // at once; finish() does not return early, so the rest of onCreate still runs.
        initialize();

        layoutInflater = LayoutInflater.from(this);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tags "tab1" to "tab4" given here are what setQuestionUpdate and setCourseUpdate pass
        // to findFragmentByTag.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(
                createTabView(R.drawable.question_selector)), QuestionFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createTabView(R.drawable.course_selector)),
                CourseFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(createTabView(R.drawable.find_selector)),
                FindFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(createTabView(R.drawable.me_selector)),
                MeFragment.class, null);

        // Takes over the fourth tab's click: with no user id it runs the login flow instead of
        // switching, so tapping the me tab while logged out never selects it.
        tabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(HomeActivity.this);
                } else {
                    tabHost.setCurrentTab(3);
                }
            }
        });
    }

    /**
     * Inflates with a null root so the tab widget supplies the layout params when it attaches the
     * view.
     */
    private View createTabView(int imageId) {
        View view = layoutInflater.inflate(R.layout.tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(imageId);
        return view;
    }

    /**
     * Refreshes the question fragment if one exists under "tab1", then shows the tab's badge for
     * any positive count and hides it otherwise; for example, 3 shows it and 0 hides it.
     */
    public void setQuestionUpdate(int count) {
        View view = tabHost.getTabWidget().getChildTabViewAt(0);
        View updateTextView = view.findViewById(R.id.updateTextView);
        QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager().findFragmentByTag("tab1");
        if (fragment != null) {
            fragment.refresh();
        }
        if (count > 0) {
            updateTextView.setVisibility(View.VISIBLE);
        } else {
            updateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as setQuestionUpdate for the course tab at index 1 and tag "tab2"; if no fragment
     * has been added under that tag yet, only the badge changes.
     */
    public void setCourseUpdate(int count) {
        CourseFragment fragment = (CourseFragment) getSupportFragmentManager().findFragmentByTag("tab2");
        if (fragment != null) {
            fragment.refresh();
        }
        View view = tabHost.getTabWidget().getChildTabViewAt(1);
        View updateTextView = view.findViewById(R.id.updateTextView);
        if (count > 0) {
            updateTextView.setVisibility(View.VISIBLE);
        } else {
            updateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * setIntent makes getIntent() return the new intent, so initialize reads the fresh "type"
     * rather than the original launch extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initialize();
    }

    private void initialize() {
        type = getIntent().getIntExtra("type", 0);

        // Types 2 and 3 call Constant.exit before opening the login or reset-password screen and
        // finishing; any other value does nothing.
        switch (type) {
            case 1:
                finish();
                break;
            case 2:
                Constant.exit();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case 3:
                Constant.exit();
                startActivity(new Intent(this, ResetPasswordActivity.class));
                finish();
                break;
        }
    }

    /**
     * Sends one notice.update.remind.get call with the user id and the stored "updatetime", so the
     * reply covers changes since the last successful check.
     */
    private void get() {
        Api api = new Api();
        Parameter parameter = new Parameter();
        parameter.userid = BradeTiaApp.getUid();
        parameter.timestamp = SPUtils.getString(this, "updatetime");

        api.version = "2.0";
        api.name = "notice.update.remind.get";
        api.params = parameter;

        Constant.connect(Request.Method.GET, Constant.getRequest(1, new Api[]{api}), new Response.Listener<com.bradetia.app.entities.Response>() {

            @Override
            public void onResponse(com.bradetia.app.entities.Response response) {
                // An OVERDUE top-level result sends the user to re-login and skips reading the
                // sub-response.
                if (response.result == Constant.OVERDUE) {
                    Constant.reLogin(HomeActivity.this);
                } else {
                    ApiResponse r = response.resps.get(0);
                    if (r.result == Constant.SUCCESS) {
                        // The response timestamp becomes the next "updatetime", but only after the
                        // sub-result succeeds.
                        SPUtils.setString(HomeActivity.this, "updatetime", response.timestamp);

                        JsonObject jsonObject = r.resp.getAsJsonObject();
                        int courseUpdateCount = jsonObject.get("courseupdatecount").getAsInt();
                        int questionUpdateCount = jsonObject.get("questionupdatecount").getAsInt();
                        // Counts are saved and shown only when positive; a zero reply leaves the
                        // saved count and the badge as they were.
                        if (courseUpdateCount > 0) {
                            SPUtils.setInt(HomeActivity.this, "courseupdatecount", courseUpdateCount);
                            setCourseUpdate(courseUpdateCount);
                        }
                        if (questionUpdateCount > 0) {
                            SPUtils.setInt(HomeActivity.this, "questionupdatecount", questionUpdateCount);
                            setQuestionUpdate(questionUpdateCount);
                        }
                    }
                }
            }
        }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);

        // Badges are drawn from the saved counts before any request, so they appear even without a
        // network or user id.
        courseUpdateCount = SPUtils.getInt(this, "courseupdatecount");
        questionUpdateCount = SPUtils.getInt(this, "questionupdatecount");
        setCourseUpdate(courseUpdateCount);
        setQuestionUpdate(questionUpdateCount);

        // The update request needs the user id as its parameter, so it is skipped when that id is
        // empty.
        if (!TextUtils.isEmpty(BradeTiaApp.getUid())) {
            get();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
