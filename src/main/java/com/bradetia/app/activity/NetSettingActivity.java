/*
 * Shows three on/off switches, play, download and autoPlay, each stored as a boolean preference
 * through SPUtils. onCreate reads the stored values into fields and marks each ImageView selected
 * to match. Play and download default to off and autoPlay to on. Each click flips the matching
 * field, writes it back at once and updates the view, so the field, the stored value and the
 * selected state stay in step.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

public class NetSettingActivity extends Activity implements View.OnClickListener {

    private ImageView playImageView;
    private ImageView downloadImageView;
    private ImageView autoPlayImageView;
    /**
     * In-memory copies of the stored settings; toggles flip these rather than re-reading
     * preferences, which are read only in onCreate.
     */
    private boolean play;
    private boolean download;
    private boolean autoPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_setting);
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.net_setting);
        findViewById(R.id.topLeftView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playImageView = (ImageView) findViewById(R.id.playImageView);
        downloadImageView = (ImageView) findViewById(R.id.downloadImageView);
        autoPlayImageView = (ImageView) findViewById(R.id.autoPlayImageView);
        play = SPUtils.getBoolean(this, "play", false);
        download = SPUtils.getBoolean(this, "download", false);
        autoPlay = SPUtils.getBoolean(this, "autoPlay", true);
        playImageView.setSelected(play);
        downloadImageView.setSelected(download);
        autoPlayImageView.setSelected(autoPlay);
        // The activity handles all three clicks itself and tells them apart by view id in onClick.
        playImageView.setOnClickListener(this);
        downloadImageView.setOnClickListener(this);
        autoPlayImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playImageView:
                // Flips the flag; e.g. a stored false becomes true, is saved under "play", and the
                // icon switches to its selected state.
                if (play) {
                    play = false;
                } else {
                    play = true;
                }
                SPUtils.setBoolean(NetSettingActivity.this, "play", play);
                playImageView.setSelected(play);
                break;
            case R.id.downloadImageView:
                if (download) {
                    download = false;
                } else {
                    download = true;
                }
                // Saved before the view is updated, so the preference matches what the icon shows.
                SPUtils.setBoolean(NetSettingActivity.this, "download", download);
                downloadImageView.setSelected(download);
                break;
            case R.id.autoPlayImageView:
                if (autoPlay) {
                    autoPlay = false;
                } else {
                    autoPlay = true;
                }
                SPUtils.setBoolean(NetSettingActivity.this, "autoPlay", autoPlay);
                autoPlayImageView.setSelected(autoPlay);
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking for "net setting", ended in onPause.
        MobclickAgent.onPageStart("net setting");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("net setting");
        MobclickAgent.onPause(this);
    }
}
