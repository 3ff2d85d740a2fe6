/*
 * Builds the question screen: a title bar with search, notice and ask buttons, three tab views
 * (hot, newest, unanswered), and a ViewPager filled by QuestionAdapter through the child fragment
 * manager. Tab taps and page swipes both go through setTab, so the selected tab view follows the
 * visible page whichever way the user moves. Search opens at once, while notice and ask first
 * check for a stored user id and start the login flow when it is empty. On each resume the
 * fragment rereads a saved update count to show or hide the notice dot, and it reports the page
 * start and end to the analytics agent.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.AskActivity;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.activity.RemindQuestionActivity;
import com.bradetia.app.activity.SearchActivity;
import com.bradetia.app.adapter.QuestionAdapter;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class QuestionFragment extends Fragment implements View.OnClickListener {
    private TextView titleTextView;
    private ViewPager viewPager;

    private View notice;
    private View search;
    private View ask;

    private View newest;
    private View hot;
    private View unanswered;

    private QuestionAdapter adapter;

    /**
     * Reused for every launch from onClick; each branch builds a fresh Intent before starting it.
     */
    private Intent intent;

    /**
     * Small marker on the notice button, shown by refresh only while the saved update count is
     * above zero.
     */
    private View noticePoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        initialize(view);
        return view;
    }

    private void initialize(View view) {
        view.findViewById(R.id.topLeftView).setVisibility(View.GONE);
        titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.question);
        // The margin is written into the existing layout params object rather than set again,
        // which works because the title has not been laid out yet; it gives the title a 10dp left
        // inset.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        int dp = Constant.dp2px(getActivity(), 10);
        lp.setMargins(dp, 0, 0, 0);
        view.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        viewPager = view.findViewById(R.id.viewPager);

        notice = view.findViewById(R.id.notice);
        search = view.findViewById(R.id.search);
        ask = view.findViewById(R.id.ask);
        noticePoint = view.findViewById(R.id.noticePoint);
        ask.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
        notice.setVisibility(View.VISIBLE);

        newest = view.findViewById(R.id.newest);
        hot = view.findViewById(R.id.hotest);
        unanswered = view.findViewById(R.id.unanswered);

        // Page 0 is shown first, and setTab maps position 0 to the hot tab, so hot starts selected
        // to match.
        hot.setSelected(true);

        adapter = new QuestionAdapter(getChildFragmentManager());
        // Keeps pages within three positions of the current one attached instead of tearing them
        // down when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        // Keeps the tab highlight in step when the user swipes instead of tapping.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });

        search.setOnClickListener(this);
        notice.setOnClickListener(this);
        ask.setOnClickListener(this);
        newest.setOnClickListener(this);
        hot.setOnClickListener(this);
        unanswered.setOnClickListener(this);
    }

    /**
     * Maps a page position to a tab highlight: 0 is hot, 1 is newest and 2 is unanswered, which is
     * not the order the fields are declared in. Positions 3 and 4, and any other value, leave the
     * highlight unchanged.
     */
    private void setTab(int position) {
        switch (position) {
            case 0:
                newest.setSelected(false);
                hot.setSelected(true);
                unanswered.setSelected(false);
                break;
            case 1:
                newest.setSelected(true);
                hot.setSelected(false);
                unanswered.setSelected(false);
                break;
            case 2:
                newest.setSelected(false);
                hot.setSelected(false);
                unanswered.setSelected(true);
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotest:
                setTab(0);
                // Passing false jumps without animation. When the page changes, onPageSelected
                // calls setTab again, which only sets the same flags.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.newest:
                setTab(1);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.unanswered:
                setTab(2);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.search:
                intent = new Intent(getActivity(), SearchActivity.class);
                // The search screen gets an empty course title and id with type 0, the same extras
                // the ask screen receives below.
                intent.putExtra("courseTitle", "");
                intent.putExtra("courseId", "");
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.notice:
                // A null or empty user id means nobody is logged in, so the login flow runs and
                // the reminder screen is not opened.
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(getActivity());
                    break;
                }
                intent = new Intent(getActivity(), RemindQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.ask:
                if (TextUtils.isEmpty(BradeTiaApp.getUid())) {
                    Constant.login(getActivity());
                    break;
                }
                intent = new Intent(getActivity(), AskActivity.class);
                intent.putExtra("courseTitle", "");
                intent.putExtra("courseId", "");
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }

    public void refresh() {
        int questionUpdateCount = SPUtils.getInt(getActivity(), "questionupdatecount");
        // Only a count above zero shows the dot; zero or a negative value hides it.
        if (questionUpdateCount > 0) {
            noticePoint.setVisibility(View.VISIBLE);
        } else {
            noticePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QuestionFragment");
        // Rechecking here makes the dot match the saved count whenever this page comes back into
        // view.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each visit is reported as one start and one end.
        MobclickAgent.onPageEnd("QuestionFragment");
    }
}
