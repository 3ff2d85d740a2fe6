/*
 * Drives an IjkVideoView from an overlay bar. The constructor inflates the layout, hides the
 * buttons its flags turn off and sends every button to onClick, which either controls the player
 * itself or hands off to one of four listener interfaces. setAnchorView adds the bar to its host,
 * and setMediaPlayer gives it the player. The player is read by show, onClick, the seek bar and
 * refresh, so it must be set before the bar is shown or touched. While the bar is shown and the
 * player is playing, a posted Runnable calls refresh once a second to sync the play icon, seek bar
 * and time label.
 */
package com.bradetia.app.views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradetia.app.R;
import com.bradetia.app.utils.Constant;
import com.easefun.polyvsdk.ijk.IjkBaseMediaController;
import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * The player bar laid over an IjkVideoView: play/pause, seek bar and times, and, as the
 * constructor flags say, previous/next, favourite, download and full-screen buttons.
 */
public class MediaController extends IjkBaseMediaController implements View.OnClickListener {

    /**
     * onClick chooses the method from the configuration's orientation at the moment of the tap,
     * not from any state kept here.
     */
    public interface OnScreenChangeListener {
        /** Tapped full screen while in landscape. */
        void onLandscape();

        /** Tapped full screen while in portrait. */
        void onPortrait();
    }

    public interface OnPreNextListener {
        void onPrevious();

        void onNext();
    }

    public interface OnFavoriteListener {
        void onFavorite();
    }

    public interface OnDownloadListener {
        void onDownload();
    }

    /**
     * Set only through setMediaPlayer, and null until then.
     */
    private IjkVideoView player;
    private ImageView play, favorite;
    private SeekBar seekBar;
    private TextView timeTotalTextView;
    private OnScreenChangeListener screenChangeListener;
    private OnPreNextListener preNextListener;
    private OnFavoriteListener favoriteListener;
    private OnDownloadListener downloadListener;

    /** Redraws once a second while shown and playing. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            refresh();
            // The Runnable posts itself again only while both hold, so pausing or hiding ends the
            // chain after one last refresh; show starts it again.
            if (isShowing() && player.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context, boolean preNext, boolean favorite, boolean download, boolean fullscreen) {
        super(context);
        // Inflating with this as root attaches the layout's views to the bar, so the findViewById
        // calls below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.ijkmedia_controller, this);
        play = (ImageView) findViewById(R.id.play);
        this.favorite = (ImageView) findViewById(R.id.favorite);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        timeTotalTextView = (TextView) findViewById(R.id.timeTotalTextView);
        findViewById(R.id.previous).setVisibility(preNext ? VISIBLE : GONE);
        findViewById(R.id.next).setVisibility(preNext ? VISIBLE : GONE);
        this.favorite.setVisibility(favorite ? VISIBLE : GONE);
        findViewById(R.id.download).setVisibility(download ? VISIBLE : GONE);
        findViewById(R.id.fullscreen).setVisibility(fullscreen ? VISIBLE : GONE);
        // Hidden buttons still get the listener, but a GONE view takes no taps.
        int[] buttons = {R.id.play, R.id.previous, R.id.next, R.id.favorite, R.id.download, R.id.fullscreen};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // Only drags by the user seek; the setProgress calls in refresh report fromUser
                // false, so they don't feed back into seekTo.
                if (fromUser) {
                    // The bar's range is the player's duration, so a progress value is already a
                    // player position and passes to seekTo unchanged.
                    player.seekTo(position);
                    refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // The bar starts hidden; nothing shows it until show is called.
        setVisibility(GONE);
    }

    /** Lays the bar along the bottom of the anchor (the video view). */
    public void setAnchorView(View view) {
        ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setMediaPlayer(IjkVideoView player) {
        this.player = player;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Clearing a pending tick before running one now means repeated show calls never leave two
        // chains posting at once.
        removeCallbacks(progress);
        progress.run();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        // Removing the pending tick stops updates at once; the Runnable's isShowing check would
        // also end the chain at its next run.
        removeCallbacks(progress);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** 0 shows the course as not favourite, anything else as favourite. */
    public void refreshFavorite(int favorited) {
        favorite.setImageResource(favorited == 0 ? R.drawable.favorite : R.drawable.favorited);
    }

    public void setScreenChangeListener(OnScreenChangeListener l) {
        screenChangeListener = l;
    }

    public void setPreNextListener(OnPreNextListener l) {
        preNextListener = l;
    }

    public void setFavoriteListener(OnFavoriteListener l) {
        favoriteListener = l;
    }

    public void setDownloadListener(OnDownloadListener l) {
        downloadListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // show refreshes the icon right away. After start it restarts the ticking; after
                // pause its single refresh shows the play icon and the chain stops.
                show();
                break;
            case R.id.previous:
                // preNextListener is read directly, so it must be set before previous or next can
                // be tapped, and likewise for the other listener buttons.
                preNextListener.onPrevious();
                break;
            case R.id.next:
                preNextListener.onNext();
                break;
            case R.id.favorite:
                favoriteListener.onFavorite();
                break;
            case R.id.download:
                downloadListener.onDownload();
                break;
            case R.id.fullscreen:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenChangeListener.onLandscape();
                } else {
                    screenChangeListener.onPortrait();
                }
                break;
            default:
                break;
        }
    }

    private void refresh() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        play.setImageResource(player.isPlaying() ? R.drawable.pause : R.drawable.play);
        // Max must be set before progress because SeekBar clamps progress to its current max; a
        // position of 65000 set against an old max of 0 would be stored as 0.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The label reads position/duration, each formatted by Constant.getTime.
        timeTotalTextView.setText(Constant.getTime(position) + "/" + Constant.getTime(duration));
    }
}
