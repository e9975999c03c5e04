/*
 * Shows the splash screen, then after a fixed delay sends the user either to the game or to the
 * prehome screen and closes itself. During creation it styles the title with a coloured background
 * span and starts the Facebook SDK and app event logging. Being a SocketActivity, it also sends
 * one "auth.connect" with the stored session when the socket connects. Back is redirected to the
 * home screen, and a denied phone-state permission produces a toast.
 */
package com.mirodor.watchdogs2.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.SocketActivity;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.WD2Utils;

import org.json.JSONObject;

public class SplashActivity extends SocketActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Delay in milliseconds before go() leaves the splash screen.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 1;
    private TextView txWelcome;
    /**
     * Set after the first auth request so that further socket connections while on this screen do
     * not send it again.
     */
    private boolean isProfileLoaded = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.setCurrentActivity(this);
        setContentView(R.layout.splashscreen);

        txWelcome = (TextView) findViewById(R.id.txWelcome);

        //Wrap the SpannableString with BackgroundColorSpan
        String myString = App.getAppContext().getResources().getString(R.string.app_title);
        Spannable spanna = new SpannableString(myString);
        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(0xff06abf0);
        // The span covers the whole title, from index 0 to its length.
        spanna.setSpan(backgroundColorSpan, 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Set it to your Text View
        txWelcome.setText(spanna);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        go();
    }

    private void go() {
        // The Handler is created on the UI thread in onCreate, so the delayed step runs there
        // after 1500 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // WD2Utils.isConnected picks the route: true goes to gotoGame, false to
                // gotoPrehome.
                if (WD2Utils.isConnected()) {
                    Log.d(TAG, "gotogameFromSplash");
                    gotoGame();
                } else {
                    gotoPrehome();
                }
                // Finishing after the hand-off keeps the splash screen out of the back stack.
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Overriding to block onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Starting the home intent sends the app to the background, so back never returns to the
        // screen before the splash.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Event Callbacks
     */

    @Override
    public void onSocketConnected() {
        JSONObject usrData = StorageController.get(StorageController.Stores.user);

        // Without a stored session nothing is sent, and the flag stays false so a later connection
        // can still send once one exists.
        if (usrData.has("session")) {
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("session", usrData.getString("session"));
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }

            if(!isProfileLoaded)
            App.sockets.get("profile").emit("auth.connect", jsonData);

            isProfileLoaded = true;
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, such as a cancelled request, is ignored and not passed to the
        // superclass.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_READ_PHONE_STATE:
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.ask_permission_read_phone_state), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    // Request codes other than the phone-state one are handed to the superclass.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
