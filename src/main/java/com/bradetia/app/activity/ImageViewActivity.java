/*
 * Pages through a list of image addresses full screen, one ImageView per page, starting at the
 * "index" extra (default 0). The ViewPager builds pages on demand through the adapter. The shared
 * ImageLoader fills each page asynchronously, using memory and disk caching.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradetia.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Full-screen pager over the "images" extra (image URLs), opened at the "index" extra.
 */
public class ImageViewActivity extends Activity {
    /**
     * Read once from the intent in onCreate; the adapter uses it for the page count and for each
     * page's address.
     */
    private List<String> images;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        images = getIntent().getStringArrayListExtra("images");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewActivity.this);
                // The view must be added to the container here; the pager only keeps the returned
                // object.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(images.get(position), imageView, options);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed here, so only the pages it keeps alive stay in
                // the view tree.
                container.removeView((View) object);
            }
        });
        // Set after the adapter, since the pager needs the page count to move to the index.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("image view");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("image view");
        MobclickAgent.onPause(this);
    }
}
