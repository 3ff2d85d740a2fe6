package com.bradetia.app.utils;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadManagerPro {

    private DownloadManager downloadManager;

    public DownloadManagerPro(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * The DownloadManager.STATUS_* of the download, or -1 when there is no such download.
     */
    public int getStatusById(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            cursor.close();
        }
    }
}
