/*
 * Robolectric tests of the profile screen and its flipper pages, run for a freshly signed-up user.
 * Helpers read and type text fields by id and read the description of the newest DialogWD2.
 * Dialogs shown during a click are checked at once, while those that follow a server reply are
 * polled for. The tests cover stored user fields, profile, address and password edits, the
 * settings page, back navigation and logout. Logout must end the process and close both shared
 * sockets, which are then reopened for later tests.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.sockets.Profile;
import com.mirodor.watchdogs2.controllers.StorageController;

import java.security.Permission;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestSupport {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(ProfileActivity profile, int id, String value) {
        ((TextView) profile.findViewById(id)).setText(value);
    }

    /**
     * Returns null when no dialog was shown or when the newest one is another type, so a plain
     * alert never matches an expected text.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogWD2 ? text(dialog.getWindow().getDecorView(), R.id.modal_desc) : null;
    }

    /** A dialog that the click itself shows. */
    private static void assertDialog(ProfileActivity profile, int text) {
        // There is no waiting here: the dialog must already exist when the click returns. The
        // dismiss closes it before the next step.
        assertEquals(profile.getString(text), latestDialogText());
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void waitForDialog(ProfileActivity profile, int text) {
        // Polls until the newest DialogWD2 carries the expected text, because these dialogs appear
        // only after the server answers the save.
        waitFor(profile.getString(text), () -> profile.getString(text).equals(latestDialogText()));
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void showsTheStoredUser() throws Exception {
        signUpNewUser();
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        // Right after sign-up, the name falls back to "Agent", credits read 0 and the real-name
        // line is hidden.
        assertEquals("Agent", text(profile.getWindow().getDecorView(), R.id.profile_username));
        assertEquals("0", text(profile.getWindow().getDecorView(), R.id.profile_credits));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.profile_realname).getVisibility());

        JSONObject user = storedUser().put("nick_name", "Neo").put("first_name", "Thomas").put("last_name", "Anderson").put("country", "fr");
        // Credits are read from the user's scopes object under the campaign key, not from a
        // top-level field.
        user.getJSONObject("scopes").getJSONObject("ubisoft0001").put("credits", 120);
        StorageController.setJSONObj(user, StorageController.Stores.user);
        // The screen is set up again so that it is created from the edited store.
        profile = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("Neo", text(profile.getWindow().getDecorView(), R.id.profile_username));
        assertEquals("120", text(profile.getWindow().getDecorView(), R.id.profile_credits));
        // The real name joins the first and last names with one space, and the line becomes
        // visible once they are set.
        assertEquals("Thomas Anderson", text(profile.getWindow().getDecorView(), R.id.profile_realname));
        assertEquals("fr", text(profile.getWindow().getDecorView(), R.id.profile_country));
        assertTrue(((android.widget.ImageView) profile.findViewById(R.id.profile_pic)).getDrawable() != null);
    }

    @Test
    public void editingTheProfile_sendsOnlyTheFilledFields_andRefreshesTheStoredUser() throws Exception {
        signUpNewUser();
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        profile.findViewById(R.id.profile_edit_btn).performClick();
        type(profile, R.id.usernameEdit, "Neo");
        // Clearing the first-name field checks that empty fields are left out of the update
        // instead of being sent as empty strings.
        type(profile, R.id.firstnameEdit, "");

        profile.findViewById(R.id.validateEditProfile).performClick();

        waitForDialog(profile, R.string.profile_update_success);
        // The stored user changes only after the reply, so the new nickname is awaited on its own.
        waitFor("the read profile", () -> "Neo".equals(storedUser().optString("nick_name")));
        // isNull is true for a missing key as well as for a JSON null, so this holds when no first
        // name was sent.
        assertTrue(storedUser().isNull("first_name"));
    }

    @Test
    public void theAddress_isCreated_thenUpdated_andTheListStored() throws Exception {
        signUpNewUser();
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        type(profile, R.id.addressAddressEdit, "1 Main Street");
        type(profile, R.id.cityAddressEdit, "Paris");

        // The first save has no stored address id, so it creates an entry. Its id is kept so it
        // can be compared after the update.
        profile.findViewById(R.id.profile_edit_address_btn).performClick();
        waitForDialog(profile, R.string.profile_update_success);
        waitFor("the created address", () -> StorageController.getArray(StorageController.Stores.address).length() == 1);
        String id = StorageController.getArray(StorageController.Stores.address).getJSONObject(0).getString("id");

        type(profile, R.id.cityAddressEdit, "Lyon");
        profile.findViewById(R.id.profile_edit_address_btn).performClick();
        waitForDialog(profile, R.string.profile_update_success);
        waitFor("the updated address", () -> StorageController.getArray(StorageController.Stores.address).optJSONObject(0).optString("city").equals("Lyon"));
        JSONArray addresses = StorageController.getArray(StorageController.Stores.address);
        // The update changes the city of that same entry: the list still holds one address with
        // the first id, not a second one.
        assertEquals(1, addresses.length());
        assertEquals(id, addresses.getJSONObject(0).getString("id"));
    }

    @Test
    public void thePassword_isRefusedWhenEmptyOrUnconfirmed_elseSentAndCleared() throws Exception {
        signUpNewUser();
        Recorder replies = new Recorder();
        // Registers the recorder as the profile socket's reply handler, so each server answer to
        // the password change is logged by event name.
        Profile.init_socket_handle(replies.listener);
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        type(profile, R.id.oldPasswordEdit, "secret");
        type(profile, R.id.newPasswordEdit, "better");
        type(profile, R.id.newPasswordConfirmEdit, "other");
        // Old "secret", new "better", confirm "other": the mismatch is caught on the device and
        // the dialog appears at once.
        profile.findViewById(R.id.confirmPasswordEdit).performClick();
        assertDialog(profile, R.string.error_passmatch);

        type(profile, R.id.oldPasswordEdit, "");
        type(profile, R.id.newPasswordConfirmEdit, "better");
        // An empty old password gets the same mismatch message, even though new and confirm now
        // agree.
        profile.findViewById(R.id.confirmPasswordEdit).performClick();
        assertDialog(profile, R.string.error_passmatch);

        type(profile, R.id.oldPasswordEdit, "secret");
        profile.findViewById(R.id.confirmPasswordEdit).performClick();
        // With all three fields valid, the confirmation dialog shows at once and the new-password
        // field is emptied, before any server reply.
        assertDialog(profile, R.string.profile_edit_pass_confirmed);
        assertEquals("", text(profile.getWindow().getDecorView(), R.id.newPasswordEdit));
        replies.await("onProfileUpdated");
        assertNull(replies.find("onProfileInvalid"));
        // Exactly one onProfileUpdated and no onProfileInvalid show that only the third attempt
        // reached the server and was accepted. Each recorded call holds the event name first.
        assertEquals(1, replies.calls.stream().filter(call -> call[0].equals("onProfileUpdated")).count());
    }

    @Test
    public void theSettingsPage_writesVibrate_andOpensTheTermsAndTheMarket() throws Exception {
        signUpNewUser();
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ViewFlipper flipper = (ViewFlipper) profile.findViewById(R.id.profileFlipper);
        profile.findViewById(R.id.terms_go).performClick();
        assertEquals(R.id.profile_terms, flipper.getCurrentView().getId());

        ((CheckBox) profile.findViewById(R.id.vibratecheck)).setChecked(true);
        assertTrue(StorageController.get(StorageController.Stores.settings).getBoolean("vibrate"));
        assertTrue(App.getSetting("vibrate"));

        // This button opens the in-app browser, passing the terms title and the URL from resources
        // as extras.
        profile.findViewById(R.id.profile_settings_btn).performClick();
        Intent terms = shadowOf(profile).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms and conditions", terms.getStringExtra("web_ttl"));
        assertEquals(profile.getString(R.string.settings_terms_and_conditions_url), terms.getStringExtra("web_url"));

        profile.findViewById(R.id.rate_btn).performClick();
        // Rating opens a market URI built from the app's package id.
        assertEquals("market://details?id=com.mirodor.watchdogs2", shadowOf(profile).getNextStartedActivity().getDataString());
    }

    @Test
    public void back_walksThePagesBack_thenCloses() {
        signUpNewUser();
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        ViewFlipper flipper = (ViewFlipper) profile.findViewById(R.id.profileFlipper);
        profile.findViewById(R.id.profile_edit_btn).performClick();
        assertEquals(R.id.profile_edit_view, flipper.getCurrentView().getId());

        // From the edit page, back returns to child 0 and keeps the activity open. Only back on
        // child 0 finishes it.
        profile.findViewById(R.id.back).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(profile.isFinishing());

        profile.findViewById(R.id.back).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void logout_asksFirst_thenResetsAll_andEndsTheProcess() throws Exception {
        JSONObject user = signUpNewUser();
        StorageController.setJSONObj(new JSONObject().put("vibrate", true), StorageController.Stores.settings);
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);

        profile.findViewById(R.id.profile_logout).performClick();
        // Cancelling first checks that the negative button changes nothing: the session stays
        // stored and the profile socket stays connected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storedUser().has("session"));
        assertTrue(App.sockets.get("profile").connected());

        profile.findViewById(R.id.profile_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.logout_msg), shadowOf(ask).getMessage().toString());
        // Logout ends the process with System.exit, which would stop the test JVM. A security
        // manager turns the exit into an exception that carries the status.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process should end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }

        // After logout the session is gone but settings survive: vibrate, stored before the screen
        // opened, is still true.
        assertFalse(storedUser().has("session"));
        assertTrue(StorageController.get(StorageController.Stores.settings).getBoolean("vibrate"));
        assertEquals(GameActivity.RESULT_DISCONNECT, shadowOf(profile).getResultCode());
        assertEquals(SplashActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        waitFor("both sockets closed", () -> !App.sockets.get("profile").connected() && !App.sockets.get("engine").connected());
        for (Socket socket : App.sockets.values()) {
            socket.connect(); // the next test's process
        }
        // App.sockets is static and outlives this test, so the test ends only once both shared
        // sockets are connected again.
        waitFor("the sockets back", () -> App.sockets.get("profile").connected() && App.sockets.get("engine").connected());
    }
}
