/*
 * Adds no behaviour of its own: the page count and pages come straight from the fragment list
 * given to PagerAdapter.
 */
package com.bradetia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The course page's tabs: chapters, details and questions, in the list's order.
 */
public class CourseDetailAdapter extends PagerAdapter {

	public CourseDetailAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
