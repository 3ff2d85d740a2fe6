/*
 * Hosts two QuestionTabFragment pages in a ViewPager and keeps two header views' selected state in
 * step with the visible page. Swipes reach setTab through the page-change listener, while header
 * taps call setTab and jump to the page without animation. Umeng page tracking runs in onResume
 * and onPause.
 */
package com.bradetia.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.adapter.PagerAdapter;
import com.bradetia.app.fragment.QuestionTabFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends FragmentActivity {
	private List<Fragment> fragments;
	private PagerAdapter adapter;
	private ViewPager viewPager;
	private View answer;
	private View insertImage;
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		answer = findViewById(R.id.answer);
		insertImage = findViewById(R.id.insertImage);
		back = findViewById(R.id.topLeftView);

		((TextView) findViewById(R.id.titleTextView))
				.setText(R.string.my_question);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		fragments = new ArrayList<Fragment>();
		QuestionTabFragment questionFragment = new QuestionTabFragment();
		Bundle args = new Bundle();
		// The fragments differ only by their "index" argument, 3 for the first page and 4 for the
		// second.
		args.putInt("index", 3);
		questionFragment.setArguments(args);

		QuestionTabFragment answerFragment = new QuestionTabFragment();
		Bundle args1 = new Bundle();
		args1.putInt("index", 4);
		answerFragment.setArguments(args1);

		fragments.add(questionFragment);
		fragments.add(answerFragment);

		adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		// The page-change listener fires only on changes, so the first page's header is selected
		// by hand.
		setTab(0);

		answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTab(0);
				// false switches without smooth scrolling; if the page changes, onPageSelected
				// calls setTab again with the same position, which is harmless.
				viewPager.setCurrentItem(0, false);
			}
		});
		insertImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setTab(1);
				viewPager.setCurrentItem(1, false);
			}
		});
	}

	/**
	 * Positions other than 0 and 1 leave both headers as they are.
	 */
	private void setTab(int position) {
		switch (position) {
		case 0:
			answer.setSelected(true);
			insertImage.setSelected(false);
			break;
		case 1:
			answer.setSelected(false);
			insertImage.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("question");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("question");
		MobclickAgent.onPause(this);
	}
}
