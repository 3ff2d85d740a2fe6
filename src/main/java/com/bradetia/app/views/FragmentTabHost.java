package com.bradetia.app.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * TabHost whose tabs are support fragments shown in the container given to setup. Each tab's
 * fragment is added once under the tab's tag and then hidden or shown as tabs change.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();
	private HashMap<String, Bundle> args = new HashMap<String, Bundle>();
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private Fragment current;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
		setOnTabChangedListener(this);
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle bundle) {
		// the tab's own content is an empty view; the fragment goes into the container
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		classes.put(tabSpec.getTag(), clss);
		args.put(tabSpec.getTag(), bundle);
		addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		Fragment next = manager.findFragmentByTag(tabId);
		FragmentTransaction ft = manager.beginTransaction();
		if (current != null && current != next) {
			ft.hide(current);
		}
		if (next == null) {
			next = Fragment.instantiate(context, classes.get(tabId).getName(), args.get(tabId));
			ft.add(containerId, next, tabId);
		} else {
			ft.show(next);
		}
		current = next;
		ft.commit();
	}
}
