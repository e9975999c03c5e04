/*
 * Robolectric tests of push message delivery. A broadcast receiver hands the message to
 * GcmIntentService, which stores the message's JSON in the notification store and releases its
 * wake lock. Malformed JSON stores nothing.
 */
package com.mirodor.watchdogs2.utils.GoogleServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mirodor.watchdogs2.controllers.StorageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    /** A GCM message reaches the receiver, which hands it to the service; the service handles it. */
    private static void receive(String data) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package as its category and the payload as the data
        // extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("data", data));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
        // The service is created and its handler is called directly with the intent the receiver
        // started, so the handling runs synchronously within the test.
        Robolectric.buildService(GcmIntentService.class, toService).create().get().onHandleIntent(toService);
        // The wake lock taken for the message must be released once handling returns.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aMessage_isStoredForTheGame_andTheWakeLockReleased() throws Exception {
        receive("{\"target\":\"ranking\"}");
        assertEquals("ranking", StorageController.get(StorageController.Stores.notification).getString("target"));
    }

    @Test
    public void aMalformedMessage_storesNothing() {
        receive("{not json");
        assertFalse(StorageController.get(StorageController.Stores.notification).has("target"));
    }
}
