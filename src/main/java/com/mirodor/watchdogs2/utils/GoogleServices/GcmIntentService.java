package com.mirodor.watchdogs2.utils.GoogleServices;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mirodor.watchdogs2.activities.SplashActivity;
import com.mirodor.watchdogs2.controllers.StorageController;

import org.json.JSONObject;

/**
 * Handles GCM intents that GcmBroadcastReceiver passes on, running on a worker thread. Message
 * data is stored rather than shown to the user.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 666;
    NotificationCompat.Builder builder;

    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e(TAG, "Handling intent : " + intent.getClass().getName());

        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                /**
                 * Filter messages based on message type. Since it is likely that GCM
                 * will be extended in the future with new message types, just ignore
                 * any message types you're not interested in, or that you don't
                 * recognize.
                 * */
                switch (messageType) {
                    // Every recognized type goes through sendNotification. Only the bundle's "data"
                    // extra is used there, and the text is just logged.
                    case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                        sendNotification("Send error: " + extras.toString(), extras);
                        break;
                    case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                        sendNotification("Deleted messages on server: " + extras.toString(), extras);
                        break;
                    case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                        sendNotification("", extras);
                        break;
                }
            }
        } finally {
            // Release the wake lock provided by the WakefulBroadcastReceiver, even when handling
            // failed.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    // Stores the "data" payload of the received message.
    public void sendNotification(String msg, Bundle bundle) {
        // msg only reaches the log.
        Log.e(TAG, "Received notification : " + msg);

        try {
            // Only a present "data" extra is parsed and stored, under the notification store. If
            // the JSON is malformed, it is logged and nothing is stored.
            if(bundle.getString("data")!=null){
                StorageController.setJSONObj(new JSONObject(bundle.getString("data")), StorageController.Stores.notification);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Could not parse Bundle Received");
            e.printStackTrace();
        }
        PendingIntent contentIntent = TaskStackBuilder.create(this).addNextIntent(new Intent(this, SplashActivity.class)).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
