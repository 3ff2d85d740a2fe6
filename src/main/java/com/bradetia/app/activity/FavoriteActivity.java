/*
 * Hosts two favorites pages, courses and questions, in a ViewPager and keeps the two tab views,
 * answer and insertImage, in step with it. A swipe reaches setTab through the page listener. A tab
 * tap calls setTab and also jumps the pager without animation, so the selected tab and the shown
 * page stay matched either way.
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
import com.bradetia.app.fragment.FavoriteCourseFragment;
import com.bradetia.app.fragment.FavoritePackageFragment;
import com.bradetia.app.fragment.FavoriteQuestionFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends FragmentActivity {
	/**
	 * coursePackage is looked up, but it gets no listener and no page in this class.
	 */
	private View answer, insertImage, coursePackage, back;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		answer = findViewById(R.id.answer);
		insertImage = findViewById(R.id.insertImage);
		coursePackage = findViewById(R.id.coursePackage);
		back = findViewById(R.id.topLeftView);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.my_like);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		fragments = new ArrayList<Fragment>();
		FavoriteCourseFragment courseFragment = new FavoriteCourseFragment();
		FavoriteQuestionFragment questionFragment = new FavoriteQuestionFragment();
		new FavoritePackageFragment();
		// List order fixes the page indices: 0 is courses, paired with the answer tab, and 1 is
		// questions, paired with the insertImage tab.
		fragments.add(courseFragment);
		fragments.add(questionFragment);
		adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Marks the first tab selected to match the pager's starting page 0.
		setTab(0);
		answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(0);
				// false skips the scroll animation; setTab has already set the selection itself.
				viewPager.setCurrentItem(0, false);
			}
		});
		insertImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(1);
				viewPager.setCurrentItem(1, false);
			}
		});

	}

	/**
	 * Selects exactly one tab for page 0 or 1; any other position leaves both tabs unchanged.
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

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
