// Stand-in for Crashlytics (not served; a crash reporting service): a kit that Fabric.with takes.
package com.crashlytics.android;

public class Crashlytics {
}
