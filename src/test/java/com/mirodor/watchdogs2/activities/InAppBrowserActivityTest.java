/*
 * Opens the in-app browser with a title and URL in its intent extras. The test checks that the
 * title shows in its header, that the WebView loaded that exact URL and that the back button
 * finishes the activity.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserActivityTest {

    @Test
    public void showsItsTitle_loadsItsUrl_andBackCloses() {
        // The extras are read under the keys "web_ttl" and "web_url"; other keys would leave the
        // screen empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppBrowserActivity.class)
                .putExtra("web_ttl", "Terms").putExtra("web_url", "http://127.0.0.1:47300/terms");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();

        assertEquals("Terms", ((TextView) browser.findViewById(R.id.web_ttl)).getText().toString());
        // The shadow WebView records the loaded URL, so no request is made.
        assertEquals("http://127.0.0.1:47300/terms", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // Back closes the screen itself rather than navigating within the web page.
        browser.findViewById(R.id.back).performClick();
        assertTrue(browser.isFinishing());
    }
}
