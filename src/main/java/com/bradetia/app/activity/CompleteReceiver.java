/*
 * On a download-complete broadcast, acts only when the finished download id equals the one saved
 * under "downloadId". It then starts installing the APK, but only if DownloadManager reports
 * STATUS_SUCCESSFUL.
 */
package com.bradetia.app.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DownloadManagerPro;
import com.bradetia.app.utils.SPUtils;

public class CompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManagerPro dmPro = new DownloadManagerPro(dManager);

        // Reads -1 when the extra is absent, and any other app's or other download's id fails the
        // comparison below.
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        if (completeDownloadId == SPUtils.getLong(context, "downloadId")) {
            int status = dmPro.getStatusById(SPUtils.getLong(context, "downloadId"));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Constant.installApk(context);
            }
        }
    }
}
