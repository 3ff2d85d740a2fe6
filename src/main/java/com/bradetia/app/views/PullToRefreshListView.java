/*
 * Wraps a plain ListView whose header and footer are the base class's loading rows, and borrows
 * XListView's top and bottom checks to decide when a pull is ready.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that refreshes on pull. Its loading row is the list's first header, so item
 * positions in click callbacks are one past the adapter index.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Runs from the base constructor, so only fields the base set before that call, such as
		// headerLayout and footerLayout, can be used here.
		ListView listView = new ListView(context);
		// Added as non-selectable so the loading rows can't be picked as items.
		listView.addHeaderView(headerLayout, null, false);
		listView.addFooterView(footerLayout, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return XListView.isAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return XListView.isAtBottom(getRefreshableView());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
