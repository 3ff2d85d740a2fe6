/*
 * Shows one course as a pager item: a banner image sized to the screen, the course title and
 * learner count, and a tap that opens the course detail screen by courseid. The course must be
 * passed through setCourse before the view is built. It is held only in a field, so without it the
 * item shows an empty image at the right size and does nothing on tap.
 */
package com.bradetia.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.activity.CourseDetailsActivity;
import com.bradetia.app.entities.Course;
import com.bradetia.app.utils.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerFragment extends Fragment {
    private Course course;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewflow_image_item, null);
        ImageView imageView = view.findViewById(R.id.imgView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView studyTextView = view.findViewById(R.id.studyTextView);
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // The width fills the screen less 16dp, and the height keeps a 700 by 394 ratio.
        // Multiplying before dividing keeps the integer math close, so a 1000px width gives 394000
        // / 700 = 562px.
        lp.width = Constant.getScreenWidth(getActivity()) - Constant.dp2px(getActivity(), 16);
        lp.height = lp.width * 394 / 700;
        imageView.setLayoutParams(lp);

        if (course != null) {
            titleTextView.setText(course.title);
            // The count is joined directly to the study text with no separator.
            studyTextView.setText(course.learningcount + getString(R.string.study));
            ImageLoader.getInstance().displayImage(course.img, imageView, options);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CourseDetailsActivity.class);
                    intent.putExtra("id", course.courseid);
                    startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Must be called before the view is created, or the item shows no course data.
     */
    public void setCourse(Course course) {
        this.course = course;
    }
}
