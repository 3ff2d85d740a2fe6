/*
 * Plays a course video with the Polyv IjkVideoView. onCreate reads the CacheVideo from the "video"
 * extra and builds its expected download path, and initView attaches the media controller and the
 * buffering indicator. Each onResume plays the downloaded file if it exists; otherwise it passes
 * the video's url to setVid. Playback then starts.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.bradetia.app.R;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Downloader;
import com.bradetia.app.views.MediaController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class VideoPlayActivity extends Activity {

    private IjkVideoView videoView;
    private View videoLoading;
    private MediaController mediaController;
    private CacheVideo video;

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        Bundle bundle = getIntent().getExtras();
        videoLoading = findViewById(R.id.loading);
        video = (CacheVideo) bundle.getSerializable("video");
        // Path is Downloader.PATH, then course id, then name, then ".MP4"; for course id "7" and
        // name "intro" it ends in "7intro.MP4".
        filePath = Downloader.PATH + video.getCourseId() + video.getName() + ".MP4";
        initView();
    }

    private void initView(){
        videoView = (IjkVideoView)findViewById(R.id.videoView);
        mediaController = new MediaController(this, false, false, false, false);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The loading view is shown by the player while it buffers.
        videoView.setMediaBufferingIndicator(videoLoading);
        videoView.setVideoLayout(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("video play");
        MobclickAgent.onResume(this);
        File file = new File(filePath);
        if (file.exists()) {
            videoView.setVideoPath(filePath);
        } else {
            // filePath is replaced by the url, so later resumes check for a file named after the
            // url.
            filePath = video.getUrl();
            videoView.setVid(video.getUrl());
        }
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("video play");
        MobclickAgent.onPause(this);
    }
}
