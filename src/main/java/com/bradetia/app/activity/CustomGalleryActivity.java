/*
 * Lists every image path from the device's media store in a grid and returns a choice to the
 * caller. The "action" extra fixes the mode once in onCreate. In single mode the first tap
 * finishes the page. In multiple mode each tap flips the item's isSelected flag and redraws the
 * grid to show or hide its overlay, and the ok button returns the flagged paths. The selection
 * lives only in the CustomGallery objects of galleries, which getSelected() scans whenever it is
 * needed.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradetia.app.R;
import com.bradetia.app.entities.CustomGallery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images. The "action" extra "luminous.ACTION_PICK" returns the tapped image
 * as "single_path"; "luminous.ACTION_MULTIPLE_PICK" toggles images, at most three together with
 * the "size" already chosen, and the ok button returns them as "images".
 */
public class CustomGalleryActivity extends Activity {
    private List<CustomGallery> galleries = new ArrayList<CustomGallery>();
    private GalleryAdapter adapter;
    private DisplayImageOptions options;
    /**
     * Any other or missing "action" extra means single-pick mode.
     */
    private boolean multiple;
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        multiple = "luminous.ACTION_MULTIPLE_PICK".equals(getIntent().getStringExtra("action"));
        // How many more images may be picked here: with "size" 2, max is 1, so tapping a second
        // new image shows the most_three toast. A "size" of 3 or more leaves max at zero or below
        // and blocks every new selection.
        max = 3 - getIntent().getIntExtra("size", 0);

        // Local files get only a memory cache, not a disk cache; RGB_565 uses two bytes per pixel,
        // which keeps the many thumbnails small.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Newest images first. query may return null when there is no media provider.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomGallery gallery = new CustomGallery();
                // Column 0 is DATA, the file path, since it is the only column in the projection.
                gallery.sdcardPath = cursor.getString(0);
                galleries.add(gallery);
            }
            cursor.close();
        }

        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        adapter = new GalleryAdapter();
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomGallery gallery = galleries.get(position);
                if (!multiple) {
                    Intent intent = new Intent();
                    intent.putExtra("single_path", gallery.sdcardPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (!gallery.isSelected && getSelected().size() >= max) {
                    BradeTiaApp.showToast(R.string.most_three);
                } else {
                    gallery.isSelected = !gallery.isSelected;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        View btnGalleryOk = findViewById(R.id.btnGalleryOk);
        if (multiple) {
            btnGalleryOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Paths come back in grid order, newest first, not in tap order; nothing
                    // selected gives an empty list.
                    intent.putStringArrayListExtra("images", getSelected());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            // Single mode returns on tap, so the ok button is hidden.
            btnGalleryOk.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilt on each call by scanning every image, so the count includes toggles made since the
     * last call.
     */
    private ArrayList<String> getSelected() {
        ArrayList<String> paths = new ArrayList<String>();
        for (CustomGallery gallery : galleries) {
            if (gallery.isSelected) {
                paths.add(gallery.sdcardPath);
            }
        }
        return paths;
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public Object getItem(int position) {
            return galleries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
            }
            CustomGallery gallery = galleries.get(position);
            ImageLoader.getInstance().displayImage("file://" + gallery.sdcardPath,
                    (ImageView) convertView.findViewById(R.id.imgQueue), options);
            convertView.findViewById(R.id.imgQueueMultiSelected).setVisibility(gallery.isSelected ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("gallery");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("gallery");
        MobclickAgent.onPause(this);
    }
}
