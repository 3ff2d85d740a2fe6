/*
 * Draws a section header over the top of the list after the rows are drawn, choosing the section
 * of the first visible flat position through SectionedBaseAdapter.locate. The click listener uses
 * the same locate call to split a flat position into either a header click or a row click.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView over a SectionedBaseAdapter that keeps the header of the top row's section drawn at
 * its top. Its OnItemClickListener turns flat positions into section and row.
 */
public class PinnedHeaderListView extends ListView {

	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			int[] at = ((SectionedBaseAdapter) adapterView.getAdapter()).locate(rawPosition);
			// A row of -1 is what locate returns for a section's header row.
			if (at[1] < 0) {
				onSectionClick(adapterView, view, at[0], id);
			} else {
				onItemClick(adapterView, view, at[0], at[1], id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	private View pinned;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// There is nothing to pin when the list has no rows or when the adapter isn't a
		// SectionedBaseAdapter.
		if (getChildCount() == 0 || !(getAdapter() instanceof SectionedBaseAdapter)) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		// The previous pinned view goes back as convertView, so the adapter can reuse it on every
		// frame.
		pinned = adapter.getSectionHeaderView(adapter.locate(getFirstVisiblePosition())[0], pinned, this);
		// The header is measured at the list's exact width and its own natural height, then laid
		// out at the top edge so that it covers the first row.
		pinned.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinned.layout(0, 0, getWidth(), pinned.getMeasuredHeight());
		pinned.draw(canvas);
	}
}
