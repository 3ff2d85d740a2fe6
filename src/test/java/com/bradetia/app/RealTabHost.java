package com.bradetia.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost, which keeps tabs out of the TabWidget, so that TabHost runs as on a device. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Replaces ShadowTabHost.ShadowTabSpec likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
