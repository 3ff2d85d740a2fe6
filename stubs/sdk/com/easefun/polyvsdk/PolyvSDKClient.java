// Stand-in for the Polyv video SDK's client (vendor SDK, not served by any registry): keeps the config, the download dir and the app Context.
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class PolyvSDKClient {

    private static PolyvSDKClient instance;

    /**
     * The config and tokens are stored but never read here, so they change nothing, where the
     * Polyv client uses them to reach Polyv's service.
     */
    private String config, readtoken, writetoken, userId;
    private File downloadDir;
    private Context context;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setReadtoken(String readtoken) {
        this.readtoken = readtoken;
    }

    public void setWritetoken(String writetoken) {
        this.writetoken = writetoken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void initDatabaseService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void startService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Where the video host serves a video: <the app manifest's SERVER_URL meta-data>video/<vid>. */
    public String getVideoUrl(String vid) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("SERVER_URL") + "video/" + vid;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where a downloaded video lives: <download dir>/<vid>.mp4 (null without a download dir). */
    public File getVideoFile(String vid) {
        return downloadDir == null ? null : new File(downloadDir, vid + ".mp4");
    }
}
