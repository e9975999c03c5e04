// Stand-in for Fabric (not served; the crash reporting service's set-up): it takes the kits and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
