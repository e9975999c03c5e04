/*
 * Shows the signed-in player's profile in a ViewFlipper with panels for the summary, profile and
 * address editing, password change and terms, and sends edits over the "profile" socket. updateUI
 * fills the panels from the locally stored user, settings and address JSON. It also binds the
 * edit-field references that the submit handlers read later, so init_profile fills every panel
 * before init_handlers wires the buttons. Each forward move pushes the current child index onto
 * the static navHistory stack, and the back button pops it or closes the activity when the stack
 * is empty. Socket callbacks for profile and address changes show a success dialog and request
 * fresh data, and the address list reply is written back to storage for the next form fill.
 */
package com.mirodor.watchdogs2.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.SocketActivity;
import com.mirodor.watchdogs2.controllers.LocationController;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;
import com.mirodor.watchdogs2.utils.WD2Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both the spinner item listener and the checkbox change listener, so the two
 * callbacks at the end of the class get events from the country spinner and the vibration
 * checkbox.
 */
public class ProfileActivity extends SocketActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag, used only by the vibration setting handler.
     */
    private String TAG = "WD2 / Profile";

    /**
     * Picks which panels updateUI refreshes: ALL refreshes the summary, edit and settings panels
     * together, and the other values refresh only their own panel; PASSWORDEDIT is not checked by
     * any branch.
     */
    private enum Views { ALL, PROFILE, PROFILEEDIT, PASSWORDEDIT, SETTINGS }

    private ViewFlipper profileFlipper;
    private ImageButton backBtn;
    /**
     * Stack of ViewFlipper child indices, pushed on each forward move and popped by goBackToGame.
     * Because it is static, every instance of the activity shares it, and init_profile replaces it
     * with a new empty list on each creation.
     */
    private static ArrayList<Integer> navHistory ;

    private Bitmap userPic = null;

    /**
     * These edit-form references are bound inside updateUI when the edit panel is refreshed (ALL
     * or PROFILEEDIT), not here; the profile and address submit handlers read them, so that
     * refresh must have run first.
     */
    private TextView editusername;
    private TextView editfirstname;
    private TextView editlastname;
    private TextView editemail;
    private ImageView usrPicEdit;
    private TextView editFirstNameAddress;
    private TextView editLastNameAddress;
    private TextView editAddress;
    private TextView editAdditionalAddress;
    private TextView editZipCode;
    private TextView editCityAddress;

    @Override
    public void onProfileUpdated(JSONObject data) {
        App.sockets.get("profile").emit("profile.read");
        showMsg(R.string.profile_update_success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The address list request goes out before the panels are filled, but its reply arrives
        // later through onAddressesListed, so the edit form is first filled from whatever address
        // array storage already holds.
        super.onCreate(savedInstanceState);

        // Init Activity
        setContentView(R.layout.activity_profile);

        // Get global informations
        JSONObject usrObj = StorageController.get(StorageController.Stores.user);

        // Get the addresses
        App.sockets.get("profile").emit("addresses.list");

        // Let's go
        init_profile(usrObj);

        Analytics.sendView(Analytics.Screens.PROFILE);
    }

    // Custom
    private void init_profile(JSONObject usrObj) {
        // A fresh stack on every creation means back navigation never carries over from an earlier
        // instance.
        navHistory = new ArrayList<Integer>();

        profileFlipper = (ViewFlipper) findViewById(R.id.profileFlipper);
        // Forward moves slide from right to left; goBackToGame swaps in the reverse pair only
        // while it changes the child.
        profileFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_right);
        profileFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_left);

        // runOnUiThread runs its work at once when called on the UI thread, so both refreshes
        // finish here during onCreate, before any click handler can read the edit-field
        // references.
        updateUI(Views.ALL);
        updateUI(Views.PROFILE);

        // Handlers are wired after the panels are filled, so setting the vibration checkbox from
        // storage does not reach onCheckedChanged and write the value back.
        init_handlers();
    }

    private void init_handlers() {
        // Spinners
        Spinner spinner_coun = (Spinner) findViewById(R.id.settings_country);
        // Country choices come from a string array resource, shown with the custom item layout and
        // the platform drop-down layout.
        ArrayAdapter<CharSequence> adapter_coun = ArrayAdapter.createFromResource(this, R.array.available_countries, R.layout.spinner_item);
        adapter_coun.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_coun.setAdapter(adapter_coun);
        spinner_coun.setOnItemSelectedListener(this);

        // Checks
        CheckBox vibration = (CheckBox) findViewById(R.id.vibratecheck);
        vibration.setOnCheckedChangeListener(this);

        // Commun
        backBtn = (ImageButton) findViewById(R.id.back);
        // This one button both steps back through panels and closes the activity; its icon shows
        // which will happen, a back arrow while history is non-empty and a cross when it is empty.
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBackToGame();
            }
        });

        // Buttons
        Button goto_profileEdit = (Button) findViewById(R.id.profile_edit_btn);
        // Refreshes the edit panel from storage before showing it, so the fields reflect the
        // latest stored user and address data.
        goto_profileEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateUI(Views.PROFILEEDIT);

                backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));

                // Must run before setDisplayedChild, because afterwards getDisplayedChild would
                // return the edit panel's own index and back would return to the same panel.
                navHistory.add(profileFlipper.getDisplayedChild());

                // The target index is looked up from the view itself, so reordering the flipper's
                // children in the layout does not break navigation.
                profileFlipper.setDisplayedChild(profileFlipper.indexOfChild(findViewById(R.id.profile_edit_view)));

                Analytics.sendView(Analytics.Screens.PROFILE_EDIT);
            }
        });

        Button goto_passwordChange = (Button) findViewById(R.id.goto_changePwd_view);
        // Unlike the edit button, this does not call updateUI; the password fields hold no stored
        // data and are cleared after each submit.
        goto_passwordChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));

                navHistory.add(profileFlipper.getDisplayedChild());

                profileFlipper.setDisplayedChild(profileFlipper.indexOfChild(findViewById(R.id.profile_editpass_view)));

                Analytics.sendView(Analytics.Screens.PASSWORD_CHANGE);
            }
        });
        // The password button is shown only if LocationController.alSpotsRewards is non-null at
        // the moment the handlers are wired; it is not checked again later.
        if (LocationController.alSpotsRewards != null)
        goto_passwordChange.setVisibility(View.VISIBLE);
        else
        goto_passwordChange.setVisibility(View.GONE);

        Button goto_settings = (Button) findViewById(R.id.profile_settings_btn);
        // Opens the in-app browser with the terms title and URL from string resources; it neither
        // switches panels nor touches navHistory.
        goto_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(App.getAppContext(),InAppBrowserActivity.class);
                intent.putExtra("web_ttl", getString(R.string.settings_terms_and_conditions));
                intent.putExtra("web_url", getString(R.string.settings_terms_and_conditions_url));
                startActivity(intent);
            }
        });
        
        Button goto_terms = (Button) findViewById(R.id.terms_go);
        // Refreshes the settings panel (the vibration checkbox) and moves to the profile_terms
        // child, pushing the current index like the other forward moves.
        goto_terms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateUI(Views.SETTINGS);
                backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));
                navHistory.add(profileFlipper.getDisplayedChild());
                profileFlipper.setDisplayedChild(profileFlipper.indexOfChild(findViewById(R.id.profile_terms)));
            }
        });


        Button logout_btn = (Button) findViewById(R.id.profile_logout);
        logout_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setCancelable(false) below means tapping outside or pressing back does not close
                // the dialog; only its two buttons do.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileActivity.this);
                alertDialog.setTitle(getResources().getString(R.string.logout_prompt));
                alertDialog.setMessage(getResources().getString(R.string.logout_msg))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.common_validate), new DialogInterface.OnClickListener() {
                            // The order matters here. The result code, socket disconnects and
                            // session removal all happen before the splash screen is started.
                            // Runtime.exit(0) ends the process, so nothing placed after it would
                            // run.
                            public void onClick(DialogInterface dialog, int which) {
                                App.isExiting = true;
                                Analytics.sendEvent(Analytics.Events.LOGOUT, Analytics.Actions.AUTH);
                                new StorageController().reset();
                                ProfileActivity.this.setResult(GameActivity.RESULT_DISCONNECT);
                                App.sockets.get("profile").disconnect();
                                App.sockets.get("engine").disconnect();
                                App.removeSession();
                                Intent intent = new Intent(App.getAppContext(), com.mirodor.watchdogs2.activities.SplashActivity.class);
                                intent.putExtra("finish", true);
                                // If a splash instance is already in the task, CLEAR_TOP removes
                                // the activities above it instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Runtime.getRuntime().exit(0);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });


                AlertDialog  dialog =  alertDialog.create();
                // Dialog buttons exist only after show(), so their colors are applied afterwards:
                // cancel in blue and validate in red.
                dialog.show();
                if(null !=dialog){
                    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(getResources().getColor(R.color.btn_blue));
                    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    pbutton.setTextColor(getResources().getColor(R.color.btn_red));
                }
                
            }
        });

        Button validateProfile = (Button) findViewById(R.id.validateEditProfile);
        validateProfile.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                // Only fields with text are put in the payload; for example, with just the email
                // filled, the payload holds only "email".
                JSONObject jsonData = new JSONObject();
                try {
                    if(editusername.getText() != null && !WD2Utils.isEmptyOrNullstr(editusername.getText().toString()))
                    jsonData.put("nick_name", editusername.getText());
                    if(editfirstname.getText() != null && !WD2Utils.isEmptyOrNullstr(editfirstname.getText().toString()))
                    jsonData.put("first_name", editfirstname.getText());
                    if(editlastname.getText() != null && !WD2Utils.isEmptyOrNullstr(editlastname.getText().toString()))
                    jsonData.put("last_name", editlastname.getText());
                    if(editemail.getText() != null && !WD2Utils.isEmptyOrNullstr(editemail.getText().toString()))
                    jsonData.put("email", editemail.getText());

                    // The reply comes back through onProfileUpdated, which requests a fresh
                    // profile read and shows the success dialog.
                    App.sockets.get("profile").emit("profile.update", jsonData);

                    Analytics.sendEvent(Analytics.Events.PROFILE_EDIT, Analytics.Actions.EDIT);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        Button validateAddress = (Button) findViewById(R.id.profile_edit_address_btn);
        validateAddress.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                // Get current Storage
                JSONArray addresses = StorageController.getArray(StorageController.Stores.address);
                try {
                    String id = "";
                    // An empty array, or a first entry without "id", leaves id empty, which leads
                    // to a create request.
                    if (addresses.length() > 0 && addresses.getJSONObject(0).has("id")) {
                        id = addresses.getJSONObject(0).getString("id");
                    }
                    JSONObject jsonData = new JSONObject();
                    // Every address field is sent even when blank, unlike the profile form, which
                    // leaves out empty ones.
                    jsonData.put ("first_name", editFirstNameAddress.getText());
                    jsonData.put ("last_name", editLastNameAddress.getText());
                    jsonData.put ("street", editAddress.getText());
                    jsonData.put ("details", editAdditionalAddress.getText());
                    jsonData.put ("zip_code", editZipCode.getText());
                    jsonData.put ("city", editCityAddress.getText());
                    // The country is a fixed code, not read from the form or from the country
                    // spinner.
                    jsonData.put ("country", "fr");

                    // Example: a stored [{"id":"42",...}] gives id "42", so the payload gains "id"
                    // and is sent as addresses.update; a stored [] sends addresses.create.
                    if (id.length() > 0) {
                        jsonData.put("id", id);
                        App.sockets.get("profile").emit("addresses.update", jsonData);
                    }
                    else
                        App.sockets.get("profile").emit("addresses.create", jsonData);

                    Analytics.sendEvent(Analytics.Events.ADRESS_EDIT, Analytics.Actions.EDIT);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        Button validatePwd = (Button) findViewById(R.id.confirmPasswordEdit);
        validatePwd.setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Use TextViews
                    TextView oldPass = (TextView) findViewById(R.id.oldPasswordEdit);
                    TextView newPass = (TextView) findViewById(R.id.newPasswordEdit);
                    TextView cnfPass = (TextView) findViewById(R.id.newPasswordConfirmEdit);
                    // Rejects a new password that is empty or differs from its confirmation, such
                    // as "abc" against "abd"; an empty old password is rejected next with the same
                    // message.
                    if (!newPass.getText().toString().equals(cnfPass.getText().toString()) || newPass.getText().toString().length() <= 0) {
                        showMsg(R.string.error_passmatch);
                    }
                    else if (oldPass.getText().toString().length() <= 0) {
                        showMsg(R.string.error_passmatch);
                    }
                    else {
                        // The confirmation value is sent too, under "test", alongside the old and
                        // new passwords.
                        JSONObject jsonData = new JSONObject();
                        jsonData.put ("password", oldPass.getText());
                        jsonData.put ("replacement", newPass.getText());
                        jsonData.put ("test", cnfPass.getText());
                        App.sockets.get("profile").emit("profile.password", jsonData);
                        // The confirmation dialog appears right after emitting, without waiting
                        // for any server reply.
                        showMsg(R.string.profile_edit_pass_confirmed);

                        Analytics.sendEvent(Analytics.Events.PASSWORD_CHANGED, Analytics.Actions.EDIT);

                        // Fields are cleared only on the sending path; after a rejected input the
                        // typed values stay for correction.
                        oldPass.setText(null);
                        newPass.setText(null);
                        cnfPass.setText(null);
                        cnfPass.clearFocus();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        Button rate_btn = (Button) findViewById(R.id.rate_btn);
        rate_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI hands off to the installed store app's listing for this package
                // id.
                intent.setData(Uri.parse("market://details?id=com.mirodor.watchdogs2"));
                startActivity(intent);
            }
        });
    }

    /**
     * Pops the back stack. Example: summary (index 0), then edit pushes 0, then password pushes
     * the edit index; two presses return to the edit panel and then to the summary with the cross
     * icon, and a third press finishes the activity.
     */
    private void goBackToGame() {
        if (navHistory.size() > 0) {
            // The reverse slides are set only for this change and restored right after, because
            // the flipper applies the animations at the moment setDisplayedChild is called.
            profileFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_left);
            profileFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_right);
            profileFlipper.setDisplayedChild(navHistory.get(navHistory.size() - 1));
            profileFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_right);
            profileFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_left);
            // Removing the same last index that was just shown keeps the stack in step with the
            // panels.
            navHistory.remove(navHistory.size() - 1);

            if (navHistory.size() <= 0)
                backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_cross));
        } else {
            finish();
        }
    }



    @Override
    public void onAddressesCreated(JSONObject data) {
        // After the dialog is queued, the address list is requested again so onAddressesListed
        // stores the new data for the next fill of the edit panel.
        super.onAddressesCreated(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMsg(R.string.profile_update_success);
            }
        });

        App.sockets.get("profile").emit("addresses.list");
    }
    @Override
    public void onAddressesUpdated() {
        // Same flow as onAddressesCreated, for a change to an existing address.
        super.onAddressesUpdated();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMsg(R.string.profile_update_success);
            }
        });

        App.sockets.get("profile").emit("addresses.list");
    }

    private void showMsg(int resource_id) {
        // The text is resolved at once on the caller's thread and the dialog is built on the UI
        // thread; the isFinishing check skips it while the activity is closing, for example right
        // after finish() from the back button.
        final String text = getResources().getText(resource_id).toString();
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    new DialogWD2(ProfileActivity.this)
                    .SetDescription(text)
                    .SetTitle(R.string.common_success_ttl)
                    .show();
                }
            }
        });
    }

    /**
     * Reads storage again on each call, so the panels show whatever the socket callbacks last
     * stored.
     */
    private void updateUI(final Views v) {
        runOnUiThread(new Runnable() {
            public void run() {

                // Get current Storage
                JSONObject usrObj = StorageController.get(StorageController.Stores.user);
                JSONObject setObj = StorageController.get(StorageController.Stores.settings);

                // Profile View
                if (v.equals(Views.ALL) || v.equals(Views.PROFILE)) {
                    TextView usrName = (TextView) findViewById(R.id.profile_username);
                    TextView usrCrd = (TextView) findViewById(R.id.profile_credits);
                    TextView usrRName = (TextView) findViewById(R.id.profile_realname);
                    TextView usrCountry = (TextView) findViewById(R.id.profile_country);

                    try {
                        // JSONObject.NULL prints as "null", so a null nickname falls back to the
                        // profile title text. A missing key makes get throw instead, which jumps
                        // to the catch and leaves the rest of this panel unset.
                        if (usrObj.get("nick_name").toString().equals("null")) usrName.setText(getResources().getText(R.string.profile_ttl));
                        else usrName.setText(usrObj.get("nick_name").toString());
                        
                        // Use only "ubisoft" credit
                        if (usrObj.has("scopes")) {
                           // Credits come only from scopes, then that one scope key, then
                           // "credits"; if any level is missing, "0" is shown.
                           if (usrObj.getJSONObject("scopes").has("ubisoft0001")) {
                               if (usrObj.getJSONObject("scopes").getJSONObject("ubisoft0001").has("credits")) {
                                   usrCrd.setText(usrObj.getJSONObject("scopes").getJSONObject("ubisoft0001").getString("credits"));
                               }
                               else {
                                   usrCrd.setText("0");
                               }
                           }
                           else {
                               usrCrd.setText("0");
                           }
                        }
                        else {
                            usrCrd.setText("0");
                        }


                        // If either name part is null the view is hidden; INVISIBLE keeps its
                        // layout space, so the items below do not shift.
                        if (usrObj.get("first_name").toString().equals("null") || usrObj.get("last_name").toString().equals("null")) {
                            usrRName.setVisibility(View.INVISIBLE);
                        }
                        else {
                            usrRName.setText(usrObj.get("first_name").toString() + " " + usrObj.get("last_name").toString());    
                        }
                        

                        // The country is shown as stored, with no mapping to a display name.
                        usrCountry.setText(usrObj.get("country").toString());

                        ImageView img = (ImageView) findViewById(R.id.profile_pic);
                        // A non-empty id picks the user's own image; a missing or empty id falls
                        // back to a random profile image.
                        if (usrObj.has("id")) {
                            if (!WD2Utils.isEmptyOrNullstr(usrObj.getString("id"))) {
                                img.setImageBitmap(WD2Utils.getImageFromUserId(usrObj.getString("id")));
                            } else {
                                img.setImageBitmap(WD2Utils.getRandomProfileImage());
                            }
                        } else {
                            img.setImageBitmap(WD2Utils.getRandomProfileImage());
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Profile Edit View
                if (v.equals(Views.ALL) || v.equals(Views.PROFILEEDIT)) {
                    // Bound again on every edit-panel refresh; the handlers read the current text
                    // through these references when they are clicked.
                    editusername = (TextView) findViewById(R.id.usernameEdit);
                    editfirstname = (TextView) findViewById(R.id.firstnameEdit);
                    editlastname = (TextView) findViewById(R.id.lastnameEdit);
                    editemail = (TextView) findViewById(R.id.emailEdit);
                    usrPicEdit = (ImageView) findViewById(R.id.profile_pic_edit);

                    editFirstNameAddress = (TextView) findViewById(R.id.firstnameAddressEdit);
                    editLastNameAddress = (TextView) findViewById(R.id.lastnameAddressEdit);
                    editAddress = (TextView) findViewById(R.id.addressAddressEdit);
                    editAdditionalAddress = (TextView) findViewById(R.id.additionalAddressEdit);
                    editZipCode = (TextView) findViewById(R.id.zipcodeAddressEdit);
                    editCityAddress = (TextView) findViewById(R.id.cityAddressEdit);

                    try {
                        // A null value leaves the field untouched instead of writing "null", so
                        // text from an earlier fill or from typing remains.
                        if(!usrObj.get("nick_name").toString().equals("null")){
                            editusername.setText(usrObj.get("nick_name").toString());
                        }
                       
                        if(!usrObj.get("first_name").toString().equals("null")){
                            editfirstname.setText(usrObj.get("first_name").toString());
                        }
                      
                        if(!usrObj.get("last_name").toString().equals("null")){
                            editlastname.setText(usrObj.get("last_name").toString());
                        }
                        
                        // hide email if user is from fb or gp
                        if(!usrObj.get("email").toString().equals("null") && !usrObj.get("email").toString().contains(".fb@studio.example") && !usrObj.get("email").toString().contains(".gp@studio.example") ){
                           editemail.setText(usrObj.get("email").toString());
                        }
                       

                        // Only the first address fills the form, the same entry validateAddress
                        // updates; an empty array leaves the address fields as they were.
                        JSONArray addresses = StorageController.getArray(StorageController.Stores.address);
                        if (addresses.length() > 0) {
                            JSONObject address = addresses.getJSONObject(0);
                            // Each address key must exist; a missing one throws and skips the
                            // remaining address fields.
                            if(!address.get("first_name").toString().equals("null")){
                                editFirstNameAddress.setText(address.get("first_name").toString());
                            }
                            if(!address.get("last_name").toString().equals("null")){
                                editLastNameAddress.setText(address.get("last_name").toString());
                            }
                            if(!address.get("street").toString().equals("null")){
                                editAddress.setText(address.get("street").toString());
                            }
                            if(!address.get("details").toString().equals("null")){
                                editAdditionalAddress.setText(address.get("details").toString());
                            }
                            if(!address.get("zip_code").toString().equals("null")){
                                editZipCode.setText(address.get("zip_code").toString());
                            }
                            if(!address.get("city").toString().equals("null")){
                                editCityAddress.setText(address.get("city").toString());
                            }
                        }

                    } catch(Throwable e) {
                        e.printStackTrace();
                    }

                    // The picture has its own try, so a failure in the fields above does not stop
                    // it; a missing id uses a random image.
                    if (usrObj.has("id")) {
                        try {
                            if (!WD2Utils.isEmptyOrNullstr(usrObj.getString("id"))) usrPicEdit.setImageBitmap(WD2Utils.getImageFromUserId(usrObj.getString("id")));
                            else usrPicEdit.setImageBitmap(WD2Utils.getRandomProfileImage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        usrPicEdit.setImageBitmap(WD2Utils.getRandomProfileImage());
                    }
                }

                // Profile Settings View
                if (v.equals(Views.ALL) || v.equals(Views.SETTINGS)) {
                    try {
                        CheckBox vibrate_check = (CheckBox) findViewById(R.id.vibratecheck);
                        // getBoolean throws when "vibrate" is missing or cannot be read as a
                        // boolean, which leaves the checkbox in its current state.
                        vibrate_check.setChecked(setObj.getBoolean("vibrate"));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Runs for every Views value, outside the panel checks; the label is a fixed
                // string.
                TextView version = (TextView) findViewById(R.id.settings_version);
                version.setText("WD2 v1.0 build 4");

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAddressesListed(JSONArray data) {
        super.onAddressesListed(data);
        // Replaces the stored address array with the server's list; validateAddress reads this
        // data for the id, and the edit panel reads it to fill the form.
        StorageController.setJSONArr(data, StorageController.Stores.address);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, including right after onCreate
        // on a fresh start.
        Analytics.sendView(Analytics.Screens.PROFILE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the settings item without any further action; other items go to the superclass.
        return item.getItemId() == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getContentDescription().toString().equals("country")) { }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checkboxes are told apart by their content description, so the layout's description must
        // match "vibrate" exactly for the setting to be saved.
        String check_desc = compoundButton.getContentDescription().toString();

        JSONObject settings = StorageController.get(StorageController.Stores.settings);

        if (check_desc.equals("vibrate")) {
            try {
                Log.d(TAG, "settings.remove");
                settings.remove("vibrate");
                // The new value replaces the old one and the whole settings object is written
                // back, so the next settings refresh in updateUI shows it.
                settings.put("vibrate", b);
                StorageController.setJSONObj(settings, StorageController.Stores.settings);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

}
