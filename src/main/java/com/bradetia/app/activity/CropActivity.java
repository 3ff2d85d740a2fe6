/*
 * Decodes the image file named by the "path" extra into a bitmap and shows it. On save it cuts the
 * largest centred square, writes it as a JPEG in the app cache directory and returns the file's
 * absolute path as the result before closing. If writing fails, a toast is shown, no result is set
 * and the page stays open.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradetia.app.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at the "path" extra; save writes its centre square as a JPEG and returns that
 * file's path as "cropImagePath".
 */
public class CropActivity extends Activity {
    /**
     * Decoded once in onCreate and read by save(), which crops from it at full resolution.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        ((ImageView) findViewById(R.id.cropImageView)).setImageBitmap(bitmap);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The side is the shorter edge, and the offsets centre the square on the longer one: a
        // 400x300 bitmap gives size 300, x offset (400-300)/2 = 50, y offset 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // The time in milliseconds keeps successive crops from writing to the same file.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality 90 of 100.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            BradeTiaApp.showToast(R.string.fail);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cropImagePath", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("crop");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("crop");
        MobclickAgent.onPause(this);
    }
}
