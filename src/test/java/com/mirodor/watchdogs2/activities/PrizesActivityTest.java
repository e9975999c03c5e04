/*
 * Robolectric tests of the prizes screen, which shows what the prizes store holds. An empty store
 * shows the tips panel instead of the flipper. A full gift is followed from list row to detail
 * page, share intent and back navigation. A credits-only prize without gift or date gets its own
 * row and share texts. Each test writes the store before opening the screen.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.controllers.StorageController;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrizesActivityTest extends AppTestSupport {

    /**
     * Idling the main looper runs any work the activity posted during setup, so the assertions see
     * the filled list or the tips.
     */
    private static PrizesActivity open() {
        PrizesActivity prizes = Robolectric.setupActivity(PrizesActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return prizes;
    }

    @Test
    public void withoutPrizes_theTipsShow() {
        PrizesActivity prizes = open();
        assertEquals(View.VISIBLE, prizes.findViewById(R.id.rlNoPrizes).getVisibility());
        assertEquals(View.GONE, prizes.findViewById(R.id.prizesFlipper).getVisibility());
        assertEquals(prizes.getString(R.string.no_prizes_tips), ((TextView) prizes.findViewById(R.id.tvNoPrizesTips)).getText().toString());
    }

    @Test
    public void aStoredPrize_isListed_detailed_shared_andBackReturnsThenCloses() throws Exception {
        // Fixing the default zone makes the date text predictable. The row shows the stored time
        // one hour later, which is this zone's winter offset from UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // As the game stores the server's rewards.listed reply.
        JSONObject gift = new JSONObject().put("name", "Gift of Spot 1").put("description", "Found by hacking Spot 1")
                .put("picture", new JSONObject().put("600", "drawable://" + R.drawable.ico_gift));
        // One reward entry shaped like a stored server reply. Its picture points at a packaged
        // drawable by resource id, and its credits value of 50 reappears on the detail page as "+
        // 50".
        StorageController.setJSONArr(new JSONArray().put(new JSONObject().put("id", "reward-1").put("lat", 48.85).put("lng", 2.35)
                .put("since", "2026-12-17 12:00:00").put("credits", 50).put("gift", gift)), StorageController.Stores.prizes);
        PrizesActivity prizes = open();
        ListView gifts = (ListView) prizes.findViewById(R.id.listView_gifts);
        View row = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("Gift of Spot 1", ((TextView) row.findViewById(R.id.firstLine)).getText().toString());
        assertEquals("2026-12-17 13:00:00", ((TextView) row.findViewById(R.id.secondLine)).getText().toString());

        // The click selects entry 0 and flips to the detail page, whose title, description and
        // credits come from that same entry.
        gifts.performItemClick(row, 0, 0);
        ViewFlipper flipper = (ViewFlipper) prizes.findViewById(R.id.prizesFlipper);
        assertEquals(R.id.prizes_detail_view, flipper.getCurrentView().getId());
        assertEquals("Gift of Spot 1", ((TextView) prizes.findViewById(R.id.camp_detail_ttl)).getText().toString());
        assertEquals("Found by hacking Spot 1", ((TextView) prizes.findViewById(R.id.prizes_detail_desc)).getText().toString());
        assertEquals("+ 50", ((TextView) prizes.findViewById(R.id.prizes_details_exp_details)).getText().toString());

        prizes.findViewById(R.id.prizes_detail_share).performClick();
        // Robolectric records the send intent started by the share button instead of launching it,
        // so the intent can be read back here.
        Intent share = shadowOf((android.app.Activity) prizes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I won Gift of Spot 1 followers on Spot Hacker!", share.getStringExtra(Intent.EXTRA_TEXT));

        // The first back press leaves the detail page for child 0, the list. Only the second
        // press, made while the list is showing, finishes the activity.
        prizes.findViewById(R.id.back).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        prizes.findViewById(R.id.back).performClick();
        assertTrue(prizes.isFinishing());
    }

    @Test
    public void aCreditsPrizeWithoutADate_isListed_andSharedWithItsAmountOnce() throws Exception {
        // The entry has only an id and credits, with no gift, position or date. The row falls back
        // to the amount as its name, and the share text names that amount once.
        StorageController.setJSONArr(new JSONArray().put(new JSONObject().put("id", "reward-2").put("credits", 50)), StorageController.Stores.prizes);
        PrizesActivity prizes = open();
        ListView list = (ListView) prizes.findViewById(R.id.listView_gifts);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("50 followers", ((TextView) row.findViewById(R.id.firstLine)).getText().toString());

        list.performItemClick(row, 0, 0);
        prizes.findViewById(R.id.prizes_detail_share).performClick();
        Intent share = shadowOf((android.app.Activity) prizes).getNextStartedActivity();
        assertEquals("I won 50 followers on Spot Hacker!", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
