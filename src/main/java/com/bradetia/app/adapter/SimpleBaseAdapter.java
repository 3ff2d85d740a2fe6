/*
 * Implements BaseAdapter over an ArrayList that the adapter owns. getView inflates the subclass's
 * layout only for new rows, keeps a ViewHolder in the row's tag, and passes both to getItemView
 * for binding. addAll and replaceAll change the list and refresh the view in one call.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a live list of items. Subclasses give the row layout and bind a row through a
 * ViewHolder that caches the row's views by id.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> data = new ArrayList<T>();

	public SimpleBaseAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemResource();

	public abstract View getItemView(int position, View convertView, ViewHolder holder);

	public Context getContext() {
		return context;
	}

	/** The list itself, so removals made through it show after notifyDataSetChanged. */
	public List<T> getData() {
		return data;
	}

	/** A null list adds nothing. */
	public void addAll(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		// Notifies even when list is null, so replaceAll(null) leaves an empty, refreshed list.
		notifyDataSetChanged();
	}

	public void replaceAll(List<T> list) {
		data.clear();
		addAll(list);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// parent only supplies layout parameters; false leaves adding the row to the list
			// view.
			convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
			holder = new ViewHolder(convertView);
			// The tag carries the holder across recycling, so later calls reuse its cached
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return getItemView(position, convertView, holder);
	}

	public class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			// The first lookup of an id costs one findViewById; later ones are a SparseArray read.
			// An id missing from the row caches null and is searched again on every call.
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return (V) view;
		}
	}
}
