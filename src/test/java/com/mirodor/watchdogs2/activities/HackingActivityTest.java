/*
 * Runs the hacking screen on its own and polls its views. It expects the first step text to be one
 * of three scenario strings and the progress to reach 100 with the success panel shown. The step
 * text must then be hidden, and the screen must close within a second.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HackingActivityTest {

    @Test
    public void theProgressRunsTo100_withItsScenarioTexts_thenSucceedsAndCloses() {
        HackingActivity hacking = Robolectric.setupActivity(HackingActivity.class);
        // The text fills in asynchronously, so the test waits for it to be non-empty before
        // reading it.
        AppTestSupport.waitFor("the first step", () -> ((TextView) hacking.findViewById(R.id.tvActionName)).getText().length() > 0);
        // Any one of the three scenario strings may be chosen for the first step, so the test
        // accepts each.
        List<String> firstSteps = Arrays.asList(hacking.getString(R.string.hack_action_0_scenario1),
                hacking.getString(R.string.hack_action_0_scenario2), hacking.getString(R.string.hack_action_0_scenario3));
        assertTrue(firstSteps.contains(((TextView) hacking.findViewById(R.id.tvActionName)).getText().toString()));

        // Success is detected by the panel's visibility, not by the progress value, which is
        // checked afterward.
        AppTestSupport.waitFor("the success", () -> hacking.findViewById(R.id.rlHackingSuccess).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) hacking.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, hacking.findViewById(R.id.tvActionName).getVisibility());
        // One more simulated second lets the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(hacking.isFinishing());
    }
}
