// Stand-in for the Polyv video SDK's download error reason (vendor SDK, not served by any registry).
package com.easefun.polyvsdk;

public enum PolyvDownloaderErrorReason {
    NO_DOWNLOAD_DIR, NETWORK_ERROR
}
