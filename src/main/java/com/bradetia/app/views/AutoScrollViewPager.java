package com.bradetia.app.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that, while started, moves on one page every interval, wrapping from the last page
 * to the first.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 4000;
	private Handler handler = new Handler();
	private Runnable step = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		handler.removeCallbacks(step);
		handler.postDelayed(step, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(step);
	}
}
