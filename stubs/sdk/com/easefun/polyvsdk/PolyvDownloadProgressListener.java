// Stand-in for the Polyv video SDK's download listener (vendor SDK, not served by any registry).
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

    /** Bytes written so far, and the file's full size. */
    void onDownload(long downloaded, long total);

    void onDownloadSuccess();

    void onDownloadFail(PolyvDownloaderErrorReason reason);
}
