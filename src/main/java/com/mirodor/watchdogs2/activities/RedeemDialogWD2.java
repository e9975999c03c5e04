/*
 * Shows a full-screen, untitled reward dialog with the stored user's profile picture and an
 * optional credits line. The constructor loads the picture, finds the views, shows the reward
 * panel and wires both buttons. Callers then set its content through the chained setters, each
 * returning the dialog. SetCredits returns nothing, so it has to come last in a chain. The
 * continue button does not dismiss the dialog; it hides the reward panel and reveals the scroll
 * view, while only the second button dismisses.
 */
package com.mirodor.watchdogs2.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.WD2Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full screen dialog showing a reward together with the user's profile picture
 * and credits.
 */
public class RedeemDialogWD2 extends Dialog {

    private Button closeButton;
    private Button continueButton;
    private TextView modal_desc;
    private ImageView modal_img;
    private LinearLayout llReward;
    private ScrollView scrollview;
    private final TextView usrCrd;
    /**
     * Filled in the constructor from the stored user record and not changed afterwards.
     */
    private ImageView ivProfilePic;

    public RedeemDialogWD2(final Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();

        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full screen
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAttributes(lp);
        setContentView(R.layout.redeem_modal_layout);

        /*
            set profile data on reward dialog
         */
        ivProfilePic = (ImageView)findViewById(R.id.profile_pic);
        JSONObject usrData = StorageController.get(StorageController.Stores.user);
        // With a non-empty id the picture comes from that id; with no id or an empty one a random
        // profile image is used. If reading the id throws, the error is printed and the picture
        // stays unset.
        if(usrData.has("id")) {
            try {
                if (!WD2Utils.isEmptyOrNullstr(usrData.getString("id")))
                    ivProfilePic.setImageBitmap(WD2Utils.getImageFromUserId(usrData.getString("id")));
                else{
                    Bitmap default_avatar = WD2Utils.getRandomProfileImage();
                    ivProfilePic.setImageBitmap(default_avatar);
                }
            } catch (JSONException E) {
                E.printStackTrace();
            }
        }else {
            Bitmap default_avatar = WD2Utils.getRandomProfileImage();
            ivProfilePic.setImageBitmap(default_avatar);
        }

        closeButton = (Button) findViewById(R.id.modal_btn2);
        modal_img = (ImageView) findViewById(R.id.modal_img);
        continueButton = (Button) findViewById(R.id.modal_btn1);
        modal_desc = (TextView) findViewById(R.id.txGiftText);
        llReward = (LinearLayout)findViewById(R.id.llReward);
        llReward.setVisibility(View.VISIBLE);

        scrollview = (ScrollView)findViewById(R.id.scrollView4);

        usrCrd = (TextView) findViewById(R.id.profile_credits);

        // The dismissing button starts hidden; SetShareTxt is the only method here that shows it.
        closeButton.setVisibility(View.GONE);
        modal_img.setVisibility(View.VISIBLE);
        // The continue button starts with the common close label; SetClose can replace it.
        continueButton.setText(context.getString(R.string.common_close));

        continueButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches from the reward panel to the scroll view in place, leaving the dialog
                // open.
                llReward.setVisibility(View.GONE);
                scrollview.setVisibility(View.VISIBLE);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemDialogWD2.this.dismiss();
            }
        });

    }

    public RedeemDialogWD2 SetTitle(int title_res_id) {
        return this;
    }

    public RedeemDialogWD2 SetImage(int img_res_id) {
        // The image is made visible again as well, so the call works even if it had been hidden.
        modal_img.setImageResource(img_res_id);
        modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    public RedeemDialogWD2 SetImage(Bitmap bmp) {
        modal_img.setImageBitmap(bmp);
        modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    public RedeemDialogWD2 SetDescription(int res_desc_id) {
        // The text is read as a CharSequence, so any styling in the resource is kept.
        modal_desc.setText(getContext().getResources().getText(res_desc_id));
        return this;
    }

    public RedeemDialogWD2 SetDescription(String description) {
        modal_desc.setText(description);
        return this;
    }
    public RedeemDialogWD2 SetShareTxt(int share_res_id) {
        closeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public RedeemDialogWD2 SetShareListener(View.OnClickListener listener) {
        return this;
    }

    /**
     * Wraps Dialog.setOnDismissListener so it can be used in a chain.
     */
    public RedeemDialogWD2 SetOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    /**
     * Takes a string resource id and puts its text on the continue button.
     */
    public RedeemDialogWD2 SetClose(int share_res_id) {
        continueButton.setText(getContext().getString(share_res_id));
        return this;
    }

    /**
     * Shows the credits text when it is non-empty; a null or empty string hides the view entirely
     * instead of showing a blank.
     */
    public void SetCredits(String credits) {
        if (!WD2Utils.isEmptyOrNullstr(credits)) {
            usrCrd.setVisibility(View.VISIBLE);
            usrCrd.setText(credits);
        }
        else
            usrCrd.setVisibility(View.GONE);
    }




}
