/*
 * Supplies a new ViewPagerFragment for each page of a practically endless pager, cycling through
 * the courses given to setCourses.
 */
package com.bradetia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradetia.app.entities.Course;
import com.bradetia.app.fragment.ViewPagerFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private List<Course> courses;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ViewPagerFragment courseItemFragment = new ViewPagerFragment();
		// position % 5 cycles over the first five courses, so setCourses must be given at least
		// five entries before any page is built.
		courseItemFragment.setCourse(courses.get(position % 5));
		return courseItemFragment;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public void setCourses(List<Course> courses) {
		this.courses = courses;
	}
}
