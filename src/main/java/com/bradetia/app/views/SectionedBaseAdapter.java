/*
 * Maps a flat ListView position onto sections: every section takes one header row followed by its
 * rows. locate walks the sections to turn a flat position back into a section and a row, and
 * getCount, getItem, getItemId, getItemViewType and getView all build on it.
 */
package com.bradetia.app.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for PinnedHeaderListView. The flat list is, for each section, its header row followed
 * by its rows.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** {section, row in the section} of a flat position; row -1 is the section's header. */
	int[] locate(int position) {
		int section = 0;
		// The loop stops at the last section, so a position past the end falls into it. With
		// counts 2 and 3, position 5 exceeds 2, becomes 5 - 3 = 2 in section 1 and returns {1, 1};
		// position 3 returns {1, -1}.
		while (section < getSectionCount() - 1 && position > getCountForSection(section)) {
			position -= getCountForSection(section) + 1;
			section++;
		}
		return new int[] { section, position - 1 };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// Each section adds one for its header, so counts of 2 and 3 give 7.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? 0 : getItemId(at[0], at[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// headers and rows are recycled apart
	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}
}
