/*
 * Plays a course video in the platform VideoView with its own control bar. onResume picks the
 * downloaded file or the video url and calls play(). When the video is prepared, it starts, seeks
 * to the saved position, hides the spinner and starts a one-second timer. Each tick is handled on
 * the main looper by mHandler, which updates the seek bar and time labels and saves
 * currentProgress, so a later prepare resumes near that point. Touches and hideRunnable toggle the
 * bar through showOrHide, dragging the seek bar holds it open, and reaching the end closes the
 * activity.
 */
package com.bradetia.app.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradetia.app.R;
import com.bradetia.app.greendao.CacheVideo;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.Downloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayOldActivity extends Activity {

    private VideoView videoView;
    private View videoLoading;
    private CacheVideo video;
    private String filePath;

    private ImageView play;
    private SeekBar seekBar;
    private View progress;
    private TextView timeTextView;
    private TextView timeTotalTextView;

    // last playback position in seconds
    private int currentProgress;

    /**
     * Delay in milliseconds before the control bar hides itself.
     */
    private final int HIDE_TIME = 3000;

    // ticks the control bar every second while a prepared video plays
    private Timer timer;

    /**
     * Main-looper handler: what 1 is a timer tick that refreshes the progress display, and what 2
     * toggles the control bar.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Progress is a percentage of the duration; for example, 45000 ms of 180000 ms
                    // gives 25 and stores 45 seconds. Before playback starts the position is 0, so
                    // the bar and label are reset.
                    if (videoView.getCurrentPosition() > 0) {
                        currentProgress = videoView.getCurrentPosition() / 1000;
                        int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
                        seekBar.setProgress(progress);
                        timeTextView.setText(Constant.getTime(videoView.getCurrentPosition()));
                        timeTotalTextView.setText("/" + Constant.getTime(videoView.getDuration()));
                        // Within the last 100 ms the bar and elapsed label return to zero.
                        if (videoView.getCurrentPosition() > (videoView.getDuration() - 100)) {
                            seekBar.setProgress(0);
                            timeTextView.setText(Constant.getTime(0L));
                        }
                    } else {
                        seekBar.setProgress(0);
                        timeTextView.setText(Constant.getTime(0L));
                    }
                    break;
                case 2:
                    showOrHide();
                    break;
            }
        }
    };

    /**
     * Posted HIDE_TIME after the bar appears, so it hides again unless the timer is reset.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showOrHide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_old);
        Bundle bundle = getIntent().getExtras();
        videoLoading = findViewById(R.id.loading);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTotalTextView = (TextView) findViewById(R.id.timeTotalTextView);
        video = (CacheVideo) bundle.getSerializable("video");
        filePath = Downloader.PATH + video.getCourseId() + video.getName() + ".MP4";
        initView();
    }

    private void initView() {
        videoView = (VideoView) findViewById(R.id.videoView);
        play = (ImageView) findViewById(R.id.play);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        progress = findViewById(R.id.progress);
        // Toggles playback and swaps the icon to show the action the next tap will take.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play.setImageResource(R.drawable.play);
                } else {
                    videoView.start();
                    play.setImageResource(R.drawable.pause);
                }
            }
        });
        // Finishes the activity when the video ends; any exception is only printed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    videoView.destroyDrawingCache();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the timer's setProgress calls cause no seek. For
                // example, 50 on a 200000 ms video seeks to 100000 ms.
                if (fromUser) {
                    int time = videoView.getDuration() * progress / 100;
                    videoView.seekTo(time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar stays up while the user drags.
                mHandler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The three-second hide restarts when the drag ends.
                mHandler.postDelayed(hideRunnable, HIDE_TIME);
            }
        });
        // Returns false so the touch is not consumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showOrHide();
                return false;
            }
        });
    }

    /**
     * If the bar is visible, it slides out and becomes GONE only when the animation ends, and any
     * pending hide is cancelled. Otherwise it becomes VISIBLE at once, slides in, and the
     * auto-hide is rescheduled.
     */
    private void showOrHide() {
        if (progress.getVisibility() == View.VISIBLE) {
            progress.clearAnimation();
            mHandler.removeCallbacks(hideRunnable);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            animation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    progress.setVisibility(View.GONE);
                }
            });
            progress.startAnimation(animation);
        } else {
            progress.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            progress.startAnimation(animation);
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, HIDE_TIME);
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path is set before the prepared listener; onPrepared starts playback and then seeks, 0
     * ms on first play.
     */
    private void play() {
        videoLoading.setVisibility(View.VISIBLE);
        videoView.setVideoPath(filePath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                videoView.seekTo(currentProgress * 1000);
                videoLoading.setVisibility(View.GONE);
                play.setImageResource(R.drawable.pause);
                mHandler.removeCallbacks(hideRunnable);
                mHandler.postDelayed(hideRunnable, HIDE_TIME);
                // Ticks start immediately and repeat every 1000 ms. Posting to mHandler moves the
                // UI updates onto the main looper. A timer left from an earlier prepare is cancelled.
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }
                }, 0, 1000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("video play");
        MobclickAgent.onResume(this);
        // When no downloaded file exists, filePath becomes the url, so play() streams it.
        File file = new File(filePath);
        if (file.exists()) {
            play();
        } else {
            filePath = video.getUrl();
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("video play");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks after the activity is destroyed.
        if (timer != null) timer.cancel();
    }

    /**
     * No-op listener so callers override only onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
