/*
 * Two-tab screen for completing account info after a third-party sign-in. A ViewPager holds
 * CreateFragment at index 0 and BindFragment at index 1, and two header views act as tabs. The
 * intent's type, openid and nickname are kept in public fields. setTab keeps the tabs' selected
 * state in step with the pager: swipes reach it through onPageSelected, and tab taps call it and
 * then jump the pager.
 */
package com.bradetia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.adapter.PagerAdapter;
import com.bradetia.app.fragment.BindFragment;
import com.bradetia.app.fragment.CreateFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompleteActivity extends FragmentActivity {

	private View create;
	private View bind;
	private ViewPager viewPager;
	private PagerAdapter adapter;
	public int type;
	public String openId;
	public String nickname;
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		openId = intent.getStringExtra("openid");
		nickname = intent.getStringExtra("nickname");

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		create = findViewById(R.id.create);
		bind = findViewById(R.id.bind);
		back = findViewById(R.id.topLeftView);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.complete_info);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<Fragment> fragments = new ArrayList<Fragment>();
		CreateFragment createFragment = new CreateFragment();
		BindFragment bindFragment = new BindFragment();
		fragments.add(createFragment);
		fragments.add(bindFragment);
		// The order of the fragments fixes the page indices that setTab and the tab handlers use:
		// 0 is create, 1 is bind.
		adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}
		});
		// Showing the first page does not trigger onPageSelected, so the initial tab is marked
		// here.
		setTab(0);

		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(0);
				// Switches with no scroll animation. If onPageSelected also fires, it just sets
				// the same selection again.
				viewPager.setCurrentItem(0, false);
			}
		});

		bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(1);
				viewPager.setCurrentItem(1, false);
			}
		});
	}

	/**
	 * Marks exactly one tab as selected. Positions other than 0 or 1 leave both tabs as they are.
	 */
	private void setTab(int position) {
		switch (position) {
		case 0:
			create.setSelected(true);
			bind.setSelected(false);
			break;
		case 1:
			create.setSelected(false);
			bind.setSelected(true);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("complete");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("complete");
		MobclickAgent.onPause(this);
	}
}
