/*
 * Robolectric checks of what the app sets up at start. One test checks that each default Typeface
 * carries the bundled font. The other starts the splash screen from a cleared push state and
 * expects a subscription to the "watchdogs2" topic.
 */
package com.mirodor.watchdogs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mirodor.watchdogs2.activities.SplashActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppTestSupport {

    @Test
    public void onCreate_makesTheAssetFontTheDefault() {
        // All four static typefaces are checked, so the font must have been applied to each field,
        // not only DEFAULT.
        for (Typeface typeface : new Typeface[]{Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SERIF, Typeface.SANS_SERIF}) {
            assertEquals("fonts/WD_tech_Plain.ttf", shadowOf(typeface).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void theStart_subscribesToThePushTopic() throws Exception {
        // Static fields outlive a test in the same JVM. Nulling notificator lets the subscribe
        // path run again, as it would in a fresh process.
        Field notificator = App.class.getDeclaredField("notificator");
        notificator.setAccessible(true);
        notificator.set(null, null); // as in a new process
        // Clearing the topics first means the assertion can only pass because this start
        // subscribed.
        FirebaseMessaging.getInstance().getSubscribedTopics().clear();

        Robolectric.setupActivity(SplashActivity.class);

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("watchdogs2"));
    }
}
