/*
 * Shows a course's chapters in a sectioned list and forwards chapter taps to
 * CourseDetailsActivity.playVideo with the tapped section, the position and a start of 0. The
 * course is read from the activity in onCreateView and can be pushed later through set().
 * refresh() touches views only once listView exists. playing() and refresh(section, position) are
 * called from outside to mark the current and finished items in the adapter.
 */
package com.bradetia.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.adapter.ChapterAdapter;
import com.bradetia.app.entities.Course;
import com.bradetia.app.views.PinnedHeaderListView;
import com.umeng.analytics.MobclickAgent;

public class CourseChaptersFragment extends Fragment {
    private PinnedHeaderListView listView;
    private TextView updateTextView;

    private Course course;
    private ChapterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chapters, null);
        listView = (PinnedHeaderListView) view.findViewById(R.id.listView);
        updateTextView = (TextView) view.findViewById(R.id.updateTextView);

        adapter = new ChapterAdapter(getActivity());

        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                ((CourseDetailsActivity) getActivity()).playVideo(section, position, 0);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
            }
        });

        // If the activity already has the course the list fills now; otherwise it waits for set().
        course = ((CourseDetailsActivity) getActivity()).getCourse();
        if (course != null) {
            refresh();
        }

        return view;
    }

    public void set(Course course) {
        this.course = course;
        refresh();
    }

    private void refresh() {
        // Before onCreateView runs this does nothing, and onCreateView then replaces the course
        // field with the activity's own course.
        if (listView != null) {
            updateTextView.setText(getString(R.string.update) + course.lastestupdatedsectiontitle);
            // Without chapters only the update line is set and the adapter is not attached.
            if (course.chapters != null) {
                adapter.setData(course.chapters);
                listView.setAdapter(adapter);
            }
        }
    }

    public void playing(int section, int position) {
        if (listView != null) {
            // Scrolling uses the position alone, while adapter.play receives both section and
            // position.
            listView.setSelection(position);
            adapter.play(section, position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseChaptersFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CourseChaptersFragment");
    }

    public void refresh(int section, int position) {
        // The null check skips indices the adapter has no item for; a found item is marked learned
        // and no longer playing.
        if(adapter != null && adapter.getItem(section, position) != null) {
            adapter.getItem(section, position).curuserlearned = 1;
            adapter.getItem(section, position).isPlaying = false;
            adapter.notifyDataSetChanged();
        }
    }
}
