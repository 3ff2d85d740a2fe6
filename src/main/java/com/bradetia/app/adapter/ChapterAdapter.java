/*
 * Sectioned list adapter over chapters, each shown as a chapter_item header followed by its
 * sections as section_item rows. setData must be called before the list asks for counts or items,
 * since chapters starts null. play marks one section as playing and clears the flag on all the
 * others. getItemView then styles each row from those flags and from curuserlearned.
 */
package com.bradetia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.entities.Chapter;
import com.bradetia.app.entities.Section;
import com.bradetia.app.views.SectionedBaseAdapter;

import java.util.List;

public class ChapterAdapter extends SectionedBaseAdapter {

	/**
	 * Held by reference, so play changes the isPlaying flag on the caller's Section objects.
	 */
	private List<Chapter> chapters;
	private LayoutInflater inflater;
	private Context context;

	public ChapterAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<Chapter> chapters) {
		this.chapters = chapters;
	}

	@Override
	public Section getItem(int section, int position) {
		return chapters.get(section).sections.get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		return chapters.size();
	}

	@Override
	public int getCountForSection(int section) {
		return chapters.get(section).sections.size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		
		Holder holder;
		
		// The first inflation stores a Holder in the tag, and recycled rows reuse it instead of
		// calling findViewById again.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.section_item, null);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.studyTextView = (TextView) convertView.findViewById(R.id.studyTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Playing takes precedence: a learned section that is playing shows orange and hides the
		// study label.
		if (getItem(section, position).isPlaying) {
			holder.studyTextView.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.ic_chaptered);
			holder.titleTextView.setTextColor(context.getResources().getColor(R.color.orange));
		} else if (getItem(section, position).curuserlearned == 1) {
			holder.studyTextView.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.ic_chapter_ed);
			holder.titleTextView.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.studyTextView.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.ic_chapter);
			holder.titleTextView.setTextColor(context.getResources().getColor(R.color.content));
		}
		holder.titleTextView.setText(getItem(section, position).sectiontitle);
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		
		TextView titleTextView;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chapter_item, null);
			titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			// For headers the tag holds the TextView itself rather than a holder object.
			convertView.setTag(titleTextView);
		} else {
			titleTextView = (TextView) convertView.getTag();
		}
		titleTextView.setText(chapters.get(section).chaptertitle);
		return convertView;
	}
	
	/**
	 * Indices are zero-based, so play(1, 0) marks the first section of the second chapter. Indices
	 * that match no section clear every flag.
	 */
	public void play(int chapterIndex, int sectionIndex) {
		
		for (int i = 0; i < chapters.size(); i++) {
			Chapter chapter = chapters.get(i);
			for (int j = 0; j < chapter.sections.size(); j++) {
				Section section = chapter.sections.get(j);
				if (i == chapterIndex && j == sectionIndex) {
					section.isPlaying = true;
				} else {
					section.isPlaying = false;
				}
			}
		}
		// Triggers a redraw so the visible rows pick up the new styles.
		notifyDataSetChanged();
	}
	
	class Holder {
		TextView titleTextView;
		TextView studyTextView;
		ImageView image;
	}

}
