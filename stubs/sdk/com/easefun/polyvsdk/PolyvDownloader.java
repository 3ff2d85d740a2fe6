// Stand-in for the Polyv video SDK's downloader (vendor SDK, not served by any registry): fetches <server>video/<vid> into the download dir.
package com.easefun.polyvsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PolyvDownloader {

    private final String vid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile PolyvDownloadProgressListener listener;
    /** Each start() gets a new number; a transfer whose number is no longer current stops. */
    private volatile int run;
    private volatile boolean downloading;

    PolyvDownloader(String vid) {
        this.vid = vid;
    }

    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public synchronized void start() {
        if (downloading) {
            return;
        }
        downloading = true;
        final int myRun = ++run;
        new Thread("polyv-download-" + vid) {
            @Override
            public void run() {
                download(myRun);
            }
        }.start();
    }

    public synchronized void stop() {
        run++;
        downloading = false;
    }

    /** Stops the transfer and removes the file; true if a file was removed. */
    public boolean deleteVideo(String vid, int bitrate) {
        // The bitrate argument is ignored, and the file of the given vid is removed whatever
        // bitrate is named, where Polyv deletes only that bitrate's file; stop() still acts on
        // this downloader's own transfer.
        stop();
        File file = PolyvSDKClient.getInstance().getVideoFile(vid);
        if (file == null) {
            return false;
        }
        new File(file.getPath() + ".part").delete();
        return file.delete();
    }

    private void download(int myRun) {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        File file = client.getVideoFile(vid);
        if (file == null) {
            finish(myRun, PolyvDownloaderErrorReason.NO_DOWNLOAD_DIR);
            return;
        }
        if (file.exists()) {
            // a finished file is reported at once, as a resuming downloader does, and not fetched again
            finish(myRun, null);
            return;
        }
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(client.getVideoUrl(vid)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                finish(myRun, PolyvDownloaderErrorReason.NETWORK_ERROR);
                return;
            }
            final long total = conn.getContentLength();
            long done = 0;
            long reported = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (myRun != run) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Reports at most once per percent.
                    if (total > 0 && done * 100 / total != reported) {
                        reported = done * 100 / total;
                        progress(myRun, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (myRun != run) {
                return;
            }
            if (!part.renameTo(file)) {
                finish(myRun, PolyvDownloaderErrorReason.NO_DOWNLOAD_DIR);
                return;
            }
            finish(myRun, null);
        } catch (Exception e) {
            finish(myRun, PolyvDownloaderErrorReason.NETWORK_ERROR);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final int myRun, final long done, final long total) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (myRun == run && listener != null) {
                    listener.onDownload(done, total);
                }
            }
        });
    }

    /** Ends the transfer on the main thread: a success when there is no reason, else a failure. */
    private void finish(final int myRun, final PolyvDownloaderErrorReason reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (myRun == run) {
                    downloading = false;
                    if (listener != null && reason == null) {
                        listener.onDownloadSuccess();
                    } else if (listener != null) {
                        listener.onDownloadFail(reason);
                    }
                }
            }
        });
    }
}
