/*
 * Splits touch handling in two. onInterceptTouchEvent watches the child's gesture and takes it
 * over once a drag passes the touch slop in a direction the subclass reports as ready.
 * onTouchEvent then updates the header or footer label and, on a release past 60 dp, sets
 * refreshing and calls the listener. refreshing blocks new pulls until onRefreshComplete clears it
 * and hides both rows. Subclasses supply the wrapped view and the two readiness checks.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetia.app.R;

/**
 * Wraps a scrollable view. Dragging down at its start, or up at its end in Mode.BOTH, past a
 * threshold and letting go calls the refresh listener; the loading row spins until
 * onRefreshComplete. Subclasses place headerLayout and footerLayout inside their view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * PULL_FROM_START is the default; only BOTH lets direction return -1.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected View headerLayout;
	protected View footerLayout;
	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	// 1 pulling from the start, -1 from the end, 0 not pulling
	private int pullDir;
	private float downY;
	private float threshold;
	private int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2.0 a pull must travel 120 px before a release refreshes.
		threshold = 60 * getResources().getDisplayMetrics().density;
		// Both rows are inflated before createRefreshableView runs, because that call, made from
		// this constructor, is where subclasses attach them.
		headerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
		footerLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.findViewById(R.id.fl_inner).setVisibility(GONE);
		footerLayout.findViewById(R.id.fl_inner).setVisibility(GONE);
	}

	private int direction(float dy) {
		// No new pull can start while a refresh is under way.
		if (refreshing) {
			return 0;
		} else if (dy > 0 && isReadyForPullStart()) {
			return 1;
		} else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
			return -1;
		}
		return 0;
	}

	private void show(int labelId, boolean spinning) {
		// Only called with pullDir nonzero: a positive value shows the header, a negative one the
		// footer.
		View layout = pullDir > 0 ? headerLayout : footerLayout;
		layout.findViewById(R.id.fl_inner).setVisibility(VISIBLE);
		layout.findViewById(R.id.pull_to_refresh_progress).setVisibility(spinning ? VISIBLE : GONE);
		((TextView) layout.findViewById(R.id.pull_to_refresh_text)).setText(labelId);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once pullDir is set makes this view take the rest of the gesture, so the
		// child stops scrolling and onTouchEvent gets the moves.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pullDir = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && pullDir == 0
				&& Math.abs(event.getY() - downY) > touchSlop) {
			// The direction is fixed once, at the first move beyond the slop. For example, with a
			// slop of 16 px, a move of 10 px leaves pullDir at 0 and the child keeps the event.
			pullDir = direction(event.getY() - downY);
		}
		return pullDir != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the gesture was intercepted, downY was set in onInterceptTouchEvent, because no
		// ACTION_DOWN reaches this method then.
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDir = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// pullDir can still be 0 here when no child took the down and events arrive directly.
			if (pullDir == 0) {
				pullDir = direction(dy);
			}
			if (pullDir > 0) {
				show(dy >= threshold ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false);
			} else if (pullDir < 0) {
				show(-dy >= threshold ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_from_bottom_pull_label, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pullDir == 0) {
				pullDir = direction(dy);
			}
			// dy * pullDir turns both directions into a positive distance: an upward pull of -130
			// px with pullDir -1 gives 130, which is past a 120 px threshold.
			if (pullDir != 0 && dy * pullDir >= threshold && listener != null) {
				refreshing = true;
				if (pullDir > 0) {
					show(R.string.pull_to_refresh_refreshing_label, true);
					listener.onPullDownToRefresh(this);
				} else {
					show(R.string.pull_to_refresh_from_bottom_refreshing_label, true);
					listener.onPullUpToRefresh(this);
				}
			} else if (!refreshing) {
				// A short release, or one with no listener, hides the rows, but never while an
				// earlier refresh is still running.
				onRefreshComplete();
			}
			// Reset so the next gesture chooses its direction afresh.
			pullDir = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				onRefreshComplete();
			}
			pullDir = 0;
			break;
		}
		return true;
	}
}
