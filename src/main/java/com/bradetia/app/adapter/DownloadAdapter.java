/*
 * Lists cached courses in rows built by SimpleBaseAdapter, which provides the layout through
 * getItemResource and the child views through ViewHolder. Each row shows the course icon, title
 * and count, and gives the cover a 28:16 ratio once its width is known. The delete control asks
 * for confirmation; then, for each of the course's cached videos, it calls Constant.deleteVideo,
 * removes the database record and clears the Polyv download, and finally deletes the course record
 * and removes the row.
 */
package com.bradetia.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.bradetia.app.R;
import com.bradetia.app.greendao.CacheCourse;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DownloadAdapter extends SimpleBaseAdapter<CacheCourse> {

    /**
     * The default drawable is shown only for an empty URL, not while loading or on failure; images
     * are cached in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_default_course)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    public DownloadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.download_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        // Declared final so the delete handler created below can reach this course and position.
        final CacheCourse course = getItem(position);
        TextView titleTextView = holder.getView(R.id.titleTextView);
        TextView numTextView = holder.getView(R.id.numTextView);
        final ImageView imageView = holder.getView(R.id.image);
        View delete = holder.getView(R.id.delete);
        // The image width is known only after layout, so the height is set from a global layout
        // listener.
        ViewTreeObserver vto2 = imageView.getViewTreeObserver();
        // Once laid out, give the image a 28:16 aspect ratio
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs once; without this, the
                // setLayoutParams call below would trigger another layout and call it again.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // This cast requires the image's parent to be a FrameLayout; a width of 560 gives
                // a height of 560*16/28 = 320.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                lp.width = imageView.getWidth();
                lp.height = lp.width * 16 / 28;
                imageView.setLayoutParams(lp);
            }
        });
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext()).setTitle(R.string.hint).setMessage(R.string.delete_course_hint).setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DBHelper helper = DBHelper.getInstance(getContext());
                        // The cached videos are looked up by the course's id.
                        List<CacheVideo> videos = helper.getCacheVideo(course.getId());
                        PolyvDownloader downloader = null;
                        for (CacheVideo cacheVideo : videos) {
                            Constant.deleteVideo(cacheVideo.getName());
                            // Deletes by the video name and then by the course id followed by the
                            // name.
                            Constant.deleteVideo(cacheVideo.getCourseId() + cacheVideo.getName());
                            helper.deleteCacheVideo(cacheVideo);
                            // If the download manager returns a downloader for this URL, that
                            // downloader also deletes the video.
                            downloader = PolyvDownloaderManager.clearPolyvDownload(cacheVideo.getUrl(), 1);
                            if (downloader != null) {
                                downloader.deleteVideo(cacheVideo.getUrl(), 1);
                            }
                        }
                        helper.deleteCacheCourse(course);
                        // Removes by index, the position this row had when bound, and then redraws
                        // the list.
                        getData().remove(position);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        ImageLoader.getInstance().displayImage(course.getIcon(), imageView, options);
        titleTextView.setText(course.getTitle());
        numTextView.setText(course.getCount());
        return convertView;
    }

}
