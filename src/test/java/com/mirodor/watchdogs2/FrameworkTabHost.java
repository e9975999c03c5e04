package com.mirodor.watchdogs2;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric fakes tabs: its TabActivity hands out a detached TabHost and its TabHost adds no tab
 * views. These empty shadows, named in robolectric.properties, let the framework's own TabActivity,
 * TabHost and TabSpec run, as on a device.
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Implements(TabActivity.class)
    public static class FrameworkTabActivity extends ShadowActivityGroup {
    }
}
