/*
 * Shows the about page: the shared title bar gets its text, its top-left view closes the page, and
 * the version line shows the now_version label followed by BradeTiaApp.getVersionName(). onResume
 * and onPause report the page to MobclickAgent under the name "about us".
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradetia.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * About page opened from SettingActivity; shows the installed version.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.about_us);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.versionTextView)).setText(getString(R.string.now_version) + BradeTiaApp.getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These start and resume calls must stay paired with the end and pause calls in onPause.
        MobclickAgent.onPageStart("about us");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("about us");
        MobclickAgent.onPause(this);
    }
}
