/*
 * Watches every touch in dispatchTouchEvent without consuming it, so the list keeps scrolling
 * while the header and footer hints update. Whether the list was at its top or bottom is taken
 * once, at touch down. A release past 60 dp starts a refresh or, through startLoadMore, a load.
 * refreshing and loading each stay true until stopRefresh or stopLoadMore is called.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetia.app.R;

/**
 * ListView with a refresh header row (the first header, so positions are one past the adapter
 * index) and a "load more" footer. Dragging down at the top past a threshold calls onRefresh;
 * while load-more is enabled, clicking the footer or dragging up at the bottom calls onLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View header;
	private View footer;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Captured at ACTION_DOWN and kept for the whole gesture, so scrolling up to the top in
	 * mid-drag doesn't arm a refresh.
	 */
	private boolean atTop;
	private boolean atBottom;
	private float downY;
	private float threshold;
	private int touchSlop;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * getResources().getDisplayMetrics().density;
		header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// Clicks go through the same guard as pulls, so a tap while loading, or with load-more
		// off, does nothing.
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// Only the footer's content is hidden; the footer view itself stays in the list.
		footer.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.findViewById(R.id.xlistview_header_content).setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		setFooter(R.string.xlistview_footer_hint_normal);
	}

	private void setHeader(int labelId, boolean spinning) {
		header.findViewById(R.id.xlistview_header_content).setVisibility(VISIBLE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(spinning ? VISIBLE : GONE);
		((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).setText(labelId);
	}

	// a hint of 0 shows the spinner instead of the hint
	private void setFooter(int hintId) {
		TextView hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Resource ids are never 0, so 0 is free to mean the spinner.
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(hintId == 0 ? VISIBLE : GONE);
		hint.setVisibility(hintId == 0 ? GONE : VISIBLE);
		if (hintId != 0) {
			hint.setText(hintId);
		}
	}

	private void startLoadMore() {
		// loading stays true until stopLoadMore, so repeated taps or pulls call onLoadMore only
		// once.
		if (pullLoad && !loading) {
			loading = true;
			setFooter(0);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	/** The list shows its first row at the top (PullToRefreshListView asks this too). */
	static boolean isAtTop(ListView list) {
		// True for an empty list, or when position 0, the header row, is visible with its top not
		// above the top padding.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	static boolean isAtBottom(ListView list) {
		int last = list.getChildCount() - 1;
		// getCount here includes the footer, so the footer row must be the last visible one and
		// its bottom must sit inside the bottom padding.
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dy is measured from the last ACTION_DOWN; on the down itself it goes unused.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = isAtTop(this);
			atBottom = isAtBottom(this);
			break;
		case MotionEvent.ACTION_MOVE:
			// A hint shows only past the touch slop, and its label turns to the release text at
			// the threshold; at density 2.0, a 130 px drag down shows the release label.
			if (atTop && !refreshing && dy > touchSlop) {
				setHeader(dy >= threshold ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false);
			} else if (atBottom && pullLoad && !loading && -dy > touchSlop) {
				setFooter(-dy >= threshold ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (atTop && !refreshing && dy >= threshold) {
				refreshing = true;
				setHeader(R.string.pull_to_refresh_refreshing_label, true);
				if (listener != null) {
					listener.onRefresh();
				}
				break;
			} else if (atBottom && -dy >= threshold) {
				// startLoadMore checks pullLoad and loading again before calling onLoadMore.
				startLoadMore();
				break;
			}
			// a short drag falls through and only clears the hints
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				stopRefresh();
			}
			if (!loading) {
				setFooter(R.string.xlistview_footer_hint_normal);
			}
			break;
		}
		// Always passes the event on, so ListView scrolling and clicks keep working alongside the
		// pull hints.
		return super.dispatchTouchEvent(ev);
	}
}
