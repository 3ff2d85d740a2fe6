// Stand-in for the Polyv video SDK's downloader registry (vendor SDK, not served by any registry): one downloader per vid and bitrate.
package com.easefun.polyvsdk;

import java.util.HashMap;
import java.util.Map;

public class PolyvDownloaderManager {

    private static final Map<String, PolyvDownloader> downloaders = new HashMap<String, PolyvDownloader>();

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.get(vid + "_" + bitrate);
        if (downloader == null) {
            // Bitrate only keys the map: each bitrate's downloader fetches the same file, where
            // Polyv downloads that bitrate's stream.
            downloader = new PolyvDownloader(vid);
            downloaders.put(vid + "_" + bitrate, downloader);
        }
        return downloader;
    }

    /** Forgets the downloader; the one returned (a new one if none was kept) can still delete the file. */
    public static synchronized PolyvDownloader clearPolyvDownload(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.remove(vid + "_" + bitrate);
        return downloader != null ? downloader : new PolyvDownloader(vid);
    }
}
