/*
 * Robolectric tests of the sign-in screen against the server. A helper fills the email and
 * password fields and clicks login, and each test then waits for the result. An unknown email
 * leads to a stored user whose session is also the app's live session, and to the game screen. A
 * wrong password shows the error dialog, keeps the screen open and stores no session.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.controllers.StorageController;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroVideoActivityTest extends AppTestSupport {

    /**
     * Both fields are filled before the click, so the login handler reads the typed values. The
     * click only starts the exchange, so callers must wait for its outcome.
     */
    private static IntroVideoActivity signIn(String email, String password) {
        IntroVideoActivity intro = Robolectric.setupActivity(IntroVideoActivity.class);
        ((TextView) intro.findViewById(R.id.intro_email)).setText(email);
        ((TextView) intro.findViewById(R.id.intro_password)).setText(password);
        intro.findViewById(R.id.intro_login).performClick();
        return intro;
    }

    @Test
    public void aNewEmail_registers_storesTheUserAndSession_andOpensTheGame() throws Exception {
        // A random UUID gives an address the server has not seen, so every run takes the
        // registration path instead of logging in.
        String email = "new-" + UUID.randomUUID() + "@example.org";
        IntroVideoActivity intro = signIn(email, "secret");

        waitFor("the game", intro::isFinishing);
        JSONObject user = storedUser();
        assertEquals(email, user.getString("email"));
        assertEquals(user.getString("session"), App.getSession());
        assertEquals(GameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPassword_showsTheError_andStoresNothing() {
        String email = signUpNewUser().optString("email");
        // Clears what the sign-up stored, so the later check that no session exists sees only what
        // the failed login wrote.
        StorageController.remove(StorageController.Stores.user);

        IntroVideoActivity intro = signIn(email, "not-the-password");

        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogWD2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(intro.getString(R.string.intro_error), ((TextView) dialog.findViewById(R.id.modal_desc)).getText().toString());
        assertFalse(storedUser().has("session"));
        assertFalse(intro.isFinishing());
    }
}
