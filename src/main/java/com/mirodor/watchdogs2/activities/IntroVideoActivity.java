/*
 * Sends the typed email and password as auth.connect on the "profile" socket and reports a classic
 * auth event to Analytics. The answer comes back through the SocketActivity callbacks. A connect
 * or a register moves on to the game and closes this screen. An invalid, unauthorized or failed
 * answer shows an error dialog. Both of these steps run on the UI thread and are skipped once the
 * screen is finishing.
 */
package com.mirodor.watchdogs2.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.SocketActivity;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;

import org.json.JSONObject;

/**
 * Prehome: where the intro video would play, the classic sign-in with an email and a password.
 * The server signs in a known user or registers a new one; the Auth handler stores the user and
 * its session before the callbacks here run.
 */
public class IntroVideoActivity extends SocketActivity {

    private static final String TAG = "WD2 / Prehome";

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_video);

        email = (EditText) findViewById(R.id.intro_email);
        password = (EditText) findViewById(R.id.intro_password);

        Button login = (Button) findViewById(R.id.intro_login);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Built fresh on each tap. A failed put is only logged, and the request still goes
                // out with whatever fields were set.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("email", email.getText().toString());
                    jsonData.put("password", password.getText().toString());
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
                // Uses the "profile" socket that Connection keeps in App.sockets, so that socket
                // must be open before the first tap. The reply is not waited for here.
                App.sockets.get("profile").emit("auth.connect", jsonData);
                Analytics.sendEvent(Analytics.Events.PREHOME, Analytics.Actions.AUTH, Analytics.Labels.CLASSIC.getValue());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendView(Analytics.Screens.PREHOME_STEPLOGIN);
    }

    @Override
    public void onAuthConnected(JSONObject data) {
        // Sign-in and registration end the same way, because the Auth handler has already stored
        // the user by the time either callback runs.
        signedIn();
    }

    @Override
    public void onAuthRegistered(JSONObject data) {
        signedIn();
    }

    @Override
    public void onAuthInvalid(JSONObject data) {
        showError();
    }

    @Override
    public void onAuthUnauthorized(JSONObject data) {
        showError();
    }

    @Override
    public void onAuthFailed(JSONObject data) {
        showError();
    }

    /**
     * Socket callbacks reach every screen that ever registered, so a closed prehome ignores them.
     */
    private void signedIn() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    gotoGame();
                    finish();
                }
            }
        });
    }

    private void showError() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Each error event that arrives while the screen is open shows its own dialog, so
                // several errors in a row stack several dialogs.
                if (!isFinishing()) {
                    new DialogWD2(IntroVideoActivity.this)
                            .SetTitle(R.string.intro_error_ttl)
                            .SetDescription(R.string.intro_error)
                            .show();
                }
            }
        });
    }
}
