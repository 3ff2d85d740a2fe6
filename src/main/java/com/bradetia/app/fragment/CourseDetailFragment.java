/*
 * Renders one course's description and its first teacher, plus a grid of related courses, and lets
 * the user fold out the course details and the teacher introduction. The course and the related
 * list are read from CourseDetailsActivity when the view is built. They can also be pushed again
 * through the two refresh overloads, which redraw only once nameTextView has been found. Tapping a
 * related course opens a new CourseDetailsActivity for that course's id. Two boolean flags track
 * the fold state of each section independently.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.adapter.RelateAdapter;
import com.bradetia.app.entities.Course;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CourseDetailFragment extends Fragment implements
        View.OnClickListener {

    private TextView titleTextView, nameTextView, updateTextView,
            courseIntroduceTextView, categoryTextView, labelTextView,
            jobTextView, teacherIntroduceTextView;
    private ImageView avatarImageView;
    private TextView expansion, expansionTeacher;
    /**
     * Both start false, meaning folded, and onClick flips one of them on each tap.
     */
    private boolean isExpansion, isTeacherExpansion;
    private View courseDetail;
    private GridView gridView;

    private Course course;
    private List<Course> courses;
    /**
     * Avatar options: the placeholder avatar is shown when the URL is empty or loading fails, and
     * images are cached in memory and on disk and decoded as RGB_565.
     */
    private DisplayImageOptions options;

    private RelateAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_course_detail, null);
        initialize(view);

        course = ((CourseDetailsActivity) getActivity()).getCourse();
        // Either value may still be null here, in which case the matching refresh overload fills
        // the view later.
        courses = ((CourseDetailsActivity) getActivity()).courses;
        if (course != null) {
            set();
        }
        if (courses != null) {
            sets();
        }

        return view;
    }

    private void initialize(View view) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        updateTextView = (TextView) view.findViewById(R.id.updateTextView);
        courseIntroduceTextView = (TextView) view
                .findViewById(R.id.courseIntroduceTextView);
        categoryTextView = (TextView) view
                .findViewById(R.id.categoryTextView);
        labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        jobTextView = (TextView) view.findViewById(R.id.jobTextView);
        teacherIntroduceTextView = (TextView) view
                .findViewById(R.id.teacherIntroduceTextView);
        avatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        expansion = (TextView) view.findViewById(R.id.expansion);
        courseDetail = view.findViewById(R.id.courseDetail);
        expansionTeacher = (TextView) view.findViewById(R.id.expansionTeacher);
        gridView = (GridView) view.findViewById(R.id.gridView);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_avatar)
                .showImageOnFail(R.drawable.ic_avatar).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        expansion.setOnClickListener(this);
        expansionTeacher.setOnClickListener(this);

        adapter = new RelateAdapter(getActivity());

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                // The grid item is cast to Course, and its courseid travels as the "id" extra.
                intent.putExtra("id", ((Course) adapter.getItem(i)).courseid);
                startActivity(intent);
            }
        });
    }

    public void refresh(Course course) {
        this.course = course;
        // nameTextView serves as a sign that initialize has run; before that only the field is
        // stored, and onCreateView then reads the activity's value instead.
        if (nameTextView != null) {
            set();
        }
    }

    public void refresh(List<Course> courses) {
        this.courses = courses;
        if (nameTextView != null) {
            sets();
        }
    }

    private void set() {

        titleTextView.setText(course.title);
        categoryTextView.setText(course.category);
        courseIntroduceTextView.setText(course.synopsie);
        updateTextView.setText(getString(R.string.update) + course.lastestupdatedsectiontitle);
        if (course.tags != null) {
            // Each tag is followed by a space, so ["java","web"] shows "java web "; with null tags
            // the label keeps its layout text.
            StringBuffer tag = new StringBuffer();
            for (String s : course.tags) {
                tag.append(s + " ");
            }
            labelTextView.setText(tag);
        }
        // Only the first teacher is shown, and teachercount above zero is the guard for reading
        // teachers.get(0).
        if (course.teachercount > 0) {
            nameTextView.setText(course.teachers.get(0).nickname);
            jobTextView.setText(course.teachers.get(0).job);
            teacherIntroduceTextView.setText(course.teachers.get(0).synopsie);
            ImageLoader.getInstance().displayImage(course.teachers.get(0).headimg,
                    avatarImageView, options);
        }
    }

    private void sets() {
        // Replaces the whole related list rather than appending to it.
        adapter.replaceAll(courses);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.expansion:
                // Each tap flips the section between VISIBLE and GONE and swaps the label between
                // pack_up and expansion.
                if (!isExpansion) {
                    courseDetail.setVisibility(View.VISIBLE);
                    expansion.setText(R.string.pack_up);
                    isExpansion = true;
                } else {
                    courseDetail.setVisibility(View.GONE);
                    expansion.setText(R.string.expansion);
                    isExpansion = false;
                }
                break;
            // Works like the course toggle, but on the teacher introduction and its own flag.
            case R.id.expansionTeacher:
                if (!isTeacherExpansion) {
                    teacherIntroduceTextView.setVisibility(View.VISIBLE);
                    expansionTeacher.setText(R.string.pack_up);
                    isTeacherExpansion = true;
                } else {
                    teacherIntroduceTextView.setVisibility(View.GONE);
                    expansionTeacher.setText(R.string.expansion);
                    isTeacherExpansion = false;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseDetailFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CourseDetailFragment");
    }
}
