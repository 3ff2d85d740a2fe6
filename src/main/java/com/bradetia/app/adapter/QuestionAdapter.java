/*
 * Builds a fresh QuestionTabFragment for each of its three fixed positions.
 */
package com.bradetia.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bradetia.app.fragment.QuestionTabFragment;

/**
 * The three question lists: page 0 hot, 1 newest, 2 unanswered. The page number is passed as
 * the fragment's "index" argument.
 */
public class QuestionAdapter extends FragmentPagerAdapter {

	public QuestionAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is made on each call. FragmentPagerAdapter calls getItem only when it
		// holds no fragment for that position yet. The position survives re-creation because it is
		// stored in the arguments Bundle.
		QuestionTabFragment fragment = new QuestionTabFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
