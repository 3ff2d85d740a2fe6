// Stand-in for the Polyv SDK's video view (vendor SDK with ijkplayer, not served by any registry): plays a clip by the clock, drawing no picture.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout implements IMediaPlayer {

    public enum ErrorReason {
        SOURCE_NOT_FOUND
    }

    public interface OnVideoPlayErrorLisener {
        boolean onVideoPlayError(ErrorReason errorReason);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private IjkBaseMediaController controller;
    private View bufferingIndicator;
    private OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private OnVideoPlayErrorLisener playErrorListener;

    /** The video id (null for a path or uri). */
    private String vid;
    /** Counts opened sources, so the answer for a replaced source is dropped. */
    private int opened;
    private boolean prepared, playing;
    /** In ms; while playing, position is the one at startedAt. */
    private int duration, position;
    private long startedAt;

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (completionListener != null) {
                completionListener.onCompletion(IjkVideoView.this);
            }
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap on the picture shows or hides the bar.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    if (controller.isShowing()) {
                        controller.hide();
                    } else {
                        controller.show();
                    }
                }
            }
        });
    }

    public void setMediaController(IjkBaseMediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    public void setMediaBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setVideoLayout(int layout) {
        // No picture is drawn, so there is nothing to scale.
    }

    /** A downloaded video plays from the download dir, any other from <server>video/<vid>. */
    public void setVid(String vid) {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        File file = client.getVideoFile(vid);
        open(vid, file != null && file.exists() ? file.getPath() : client.getVideoUrl(vid));
    }

    public void setVideoPath(String path) {
        open(null, path);
    }

    public void setVideoURI(Uri uri) {
        open(null, uri.toString());
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnVideoPlayErrorLisener(OnVideoPlayErrorLisener l) {
        playErrorListener = l;
    }

    public void start() {
        // A call before preparation is dropped, and prepared() calls start() itself, so every
        // source plays as soon as its length is read. The ijkplayer view instead remembers the
        // request and starts on preparation only if start() was asked for.
        if (prepared && !playing) {
            if (position >= duration) {
                position = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(end, duration - position);
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            main.removeCallbacks(end);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    public int getDuration() {
        return duration;
    }

    /** Seeking to the duration while playing completes the clip. */
    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, duration));
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            main.removeCallbacks(end);
            main.postDelayed(end, duration - position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        opened++;
        pause();
    }

    /** Reads the source's length off the main thread; it then plays, or reports an error if it cannot be read. */
    private void open(String vid, final String source) {
        main.removeCallbacks(end);
        final int id = ++opened;
        this.vid = vid;
        prepared = false;
        playing = false;
        duration = 0;
        position = 0;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(VISIBLE);
        }
        new Thread("ijk-open") {
            @Override
            public void run() {
                final int ms = readDuration(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == opened) {
                            prepared(ms);
                        }
                    }
                });
            }
        }.start();
    }

    private void prepared(int ms) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(GONE);
        }
        if (ms <= 0) {
            if (vid != null && playErrorListener != null) {
                playErrorListener.onVideoPlayError(ErrorReason.SOURCE_NOT_FOUND);
            }
            if (errorListener != null) {
                // ijkplayer's MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO.
                errorListener.onError(this, 1, -1004);
            }
            return;
        }
        duration = ms;
        prepared = true;
        start();
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (controller != null) {
            controller.show();
        }
    }

    /** The clip length in ms from a local path or a URL, or -1 when it cannot be read. */
    private static int readDuration(String source) {
        try {
            InputStream in = source.startsWith("/") ? new FileInputStream(source) : new URL(source).openStream();
            try {
                return mvhdDuration(new DataInputStream(new BufferedInputStream(in)));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /** The duration in the mp4 movie header ("mvhd" box), or -1 when the stream has none. */
    private static int mvhdDuration(DataInputStream in) throws IOException {
        int last = 0;
        int b;
        while ((b = in.read()) != -1) {
            last = (last << 8) | b;
            if (last == 0x6d766864) {
                int version = in.readInt() >>> 24;
                in.readFully(new byte[version == 1 ? 16 : 8]);
                long timescale = in.readInt() & 0xffffffffL;
                long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? -1 : (int) (length * 1000 / timescale);
            }
        }
        return -1;
    }
}
