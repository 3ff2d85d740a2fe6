/*
 * Builds a page of three entries and starts NewsActivity, StoryActivity or JobActivity from the
 * one tapped. The fragment is the click listener for all three and tells them apart by view id. It
 * reports the page to MobclickAgent between onResume and onPause.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.JobActivity;
import com.bradetia.app.activity.NewsActivity;
import com.bradetia.app.activity.StoryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * HomeActivity's third tab: the entries to the news, story and job lists.
 */
public class FindFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // The shared title bar's back view is removed. Its right-hand text is hidden with
        // INVISIBLE, which keeps its space in the layout, unlike GONE.
        view.findViewById(R.id.topLeftView).setVisibility(View.GONE);
        view.findViewById(R.id.textView).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(R.string.find);
        view.findViewById(R.id.news).setOnClickListener(this);
        view.findViewById(R.id.story).setOnClickListener(this);
        view.findViewById(R.id.job).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three entries match no case and do nothing.
        switch (view.getId()) {
            case R.id.news:
                startActivity(new Intent(getActivity(), NewsActivity.class));
                break;
            case R.id.story:
                startActivity(new Intent(getActivity(), StoryActivity.class));
                break;
            case R.id.job:
                startActivity(new Intent(getActivity(), JobActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindFragment");
    }
}
