/*
 * Robolectric tests of the ranking screen, whose two lists are filled from stats.ranked replies on
 * the shared profile socket. One test uses real server replies, finds the user's own row by email,
 * and checks that destroying the screen removes its listener. The other calls the registered
 * listeners directly with crafted replies: one lacking a ranking and one with an entry lacking a
 * picture.
 */
package com.mirodor.watchdogs2.activities;

import static gameserver.StartApp.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.nkzawa.emitter.Emitter;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest extends AppTestSupport {

    @Test
    public void bothTabs_listTheServersRanking_withTheUsersOwnRowHighlighted() throws Exception {
        // Two sign-ups make sure the top list holds at least two entries. The second user is the
        // one whose row is searched for.
        signUpNewUser();
        JSONObject user = signUpNewUser();
        // Unlike setupActivity, a controller lets the test later drive pause, stop and destroy.
        ActivityController<RankingActivity> screen = Robolectric.buildActivity(RankingActivity.class).setup();
        RankingActivity ranking = screen.get();
        ListView top50 = (ListView) ranking.findViewById(R.id.listView_top50);
        ListView position = (ListView) ranking.findViewById(R.id.listView_rank);

        waitFor("both lists", () -> top50.getAdapter() != null && position.getAdapter() != null);
        ListAdapter rows = position.getAdapter();
        View own = null;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, position);
            // The own row is found by its visible email text. If several rows match, the last one
            // wins.
            if (visibleTexts(row).contains(user.getString("email"))) own = row;
        }
        List<String> texts = visibleTexts(own);
        // The rank cell holds a number, a dot and a space. The third text is the xp with
        // "FOLLOWERS" in upper case, which is zero for a new user.
        assertTrue(texts.get(0).matches("\\d+\\. "));
        assertEquals("0 FOLLOWERS", texts.get(2));
        assertEquals(ranking.getResources().getColor(R.color.background_ranking), ((ColorDrawable) own.getBackground()).getColor());
        assertTrue(top50.getAdapter().getCount() >= 2);

        ranking.findViewById(R.id.back).performClick();
        assertTrue(ranking.isFinishing());
        screen.pause().stop().destroy();
        // By the end of destroy the screen must have removed its stats.ranked listener, because
        // the socket is shared and outlives the activity.
        assertTrue(App.sockets.get("profile").listeners("stats.ranked").isEmpty());
    }

    @Test
    public void aReplyWithoutARanking_changesNothing_andAnEntryWithoutAPicture_stillGetsItsRow() throws Exception {
        signUpNewUser();
        RankingActivity ranking = Robolectric.setupActivity(RankingActivity.class);
        ListView top50 = (ListView) ranking.findViewById(R.id.listView_top50);
        waitFor("the top 50", () -> top50.getAdapter() != null);
        ListAdapter before = top50.getAdapter();

        for (Emitter.Listener listener : App.sockets.get("profile").listeners("stats.ranked")) {
            // Calling the listeners directly feeds in a reply without the server. This reply has a
            // type but no ranking array, so the list must keep its adapter instance.
            listener.call(new JSONObject().put("type", "top50"));
        }

        // Idling runs any update posted to the main thread, so an unchanged adapter is not just an
        // update still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, top50.getAdapter());

        // The entry has rank, name and xp but no picture, and it still yields a row: "1. ", the
        // name, and "3 FOLLOWERS".
        JSONObject entry = new JSONObject().put("rank", 1).put("name", "agent").put("xp", 3);
        for (Emitter.Listener listener : App.sockets.get("profile").listeners("stats.ranked")) {
            listener.call(new JSONObject().put("type", "top50").put("ranking", new JSONArray().put(entry)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1. ", "agent", "3 FOLLOWERS"), visibleTexts(top50.getAdapter().getView(0, null, top50)));
    }
}
