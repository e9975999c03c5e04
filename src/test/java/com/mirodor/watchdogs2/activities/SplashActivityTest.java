/*
 * Robolectric tests of the splash screen's routing. After its delay the screen finishes and starts
 * the game when a network is active, or the sign-in screen when none is.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("SPOT HACKER", ((TextView) splash.findViewById(R.id.txWelcome)).getText().toString());
        // Advancing the main looper by 1.5 s of fake time runs the delayed step, so the screen
        // must have finished within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void online_routesToTheGame() {
        // Robolectric reports a connected network by default, so this path needs no setup.
        startSplash();
        assertEquals(GameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offline_routesToThePrehome() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        startSplash();
        assertEquals(IntroVideoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
