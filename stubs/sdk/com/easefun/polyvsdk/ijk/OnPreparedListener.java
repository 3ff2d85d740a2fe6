// Stand-in for the Polyv SDK's prepared listener (vendor SDK, not served by any registry).
package com.easefun.polyvsdk.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface OnPreparedListener {
    void onPrepared(IMediaPlayer mp);
}
