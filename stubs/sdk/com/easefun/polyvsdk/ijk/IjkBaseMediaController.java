// Stand-in for the Polyv SDK's player controller base (vendor SDK, not served by any registry): the bar IjkVideoView drives.
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class IjkBaseMediaController extends FrameLayout {

    public IjkBaseMediaController(Context context) {
        super(context);
    }

    /** Called by IjkVideoView.setMediaController: the player the bar controls. */
    public abstract void setMediaPlayer(IjkVideoView player);

    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();
}
