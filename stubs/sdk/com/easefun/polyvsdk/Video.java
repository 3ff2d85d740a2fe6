// Stand-in for the Polyv video SDK's video info (vendor SDK, not served by any registry): the clip's size as the server reports it.
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class Video {

    public interface OnVideoLoaded {
        void onloaded(Video video);
    }

    private final long filesize;

    private Video(long filesize) {
        this.filesize = filesize;
    }

    public long getFilesize(int bitrate) {
        // bitrate is ignored: every bitrate gives the one size from the server's Content-Length,
        // where Polyv keeps a size per bitrate.
        return filesize;
    }

    /** Asks the server for the clip's size off the main thread; reports on the main thread, nothing on failure. */
    public static void loadVideo(final String vid, final OnVideoLoaded listener) {
        new Thread("polyv-load-" + vid) {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(PolyvSDKClient.getInstance().getVideoUrl(vid)).openConnection();
                    conn.setRequestMethod("HEAD");
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    final Video video = new Video(conn.getContentLength());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onloaded(video);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
