/*
 * Borderless, full-width modal dialog built on modal_layout, with a title, a description, an
 * optional image, an optional share button and a close button that dismisses it. The constructor
 * inflates the layout and looks up every view, so the setters can be used right after
 * construction. Each setter returns the dialog, so calls chain. The image and share button stay
 * hidden until SetImage or SetShareTxt makes them visible.
 */
package com.mirodor.watchdogs2.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.utils.Bitmap.RoundImage;

public class DialogWatchDogs2 extends Dialog{
    private ImageView modal_img;
    private TextView modal_ttl;
    private TextView modal_desc;
    private Button shareButton;
    private Button closeButton;

    public DialogWatchDogs2(Context context) {
        super(context);

        // The no-title feature must be requested before setContentView, or Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps everything except the width, which then fills
        // the screen.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        setContentView(R.layout.modal_layout);

        // These lookups depend on setContentView having already run; before it they return null.
        this.modal_ttl = (TextView)findViewById(R.id.modal_ttl);
        this.shareButton = (Button)findViewById(R.id.modal_btn2);
        this.modal_img = (ImageView)findViewById(R.id.modal_img);
        this.closeButton = (Button)this.findViewById(R.id.modal_btn1);
        this.modal_desc = (TextView)this.findViewById(R.id.modal_desc);

        // GONE takes both views out of the layout, so dialogs without an image or share action
        // leave no gap.
        this.shareButton.setVisibility(View.GONE);
        this.modal_img.setVisibility(View.GONE);

        this.closeButton.setText(context.getString(R.string.common_close));
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public DialogWatchDogs2 SetTitle(int title_res_id){
        this.modal_ttl.setText(this.getContext().getResources().getText(title_res_id));
        return this;
    }

    public DialogWatchDogs2 SetImage(int img_res_id){
        this.modal_img.setImageResource(img_res_id);
        this.modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogWatchDogs2 SetImage(Bitmap bmp){
        // The bitmap is wrapped in a RoundImage drawable rather than set directly.
        this.modal_img.setImageDrawable(new RoundImage(bmp));
        this.modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogWatchDogs2 SetDescription(int res_desc_id){
        this.modal_desc.setText(this.getContext().getResources().getText(res_desc_id));
        return this;
    }

    public DialogWatchDogs2 SetDescription(String description){
        this.modal_desc.setText(description);
        return this;
    }

    /**
     * Only this setter shows the share button; SetShareListener alone leaves it hidden.
     */
    public DialogWatchDogs2 SetShareTxt(int share_res_id){
        this.shareButton.setVisibility(View.VISIBLE);
        this.shareButton.setText(this.getContext().getString(share_res_id));
        return this;
    }

    public DialogWatchDogs2 SetShareListener(android.view.View.OnClickListener listener){
        this.shareButton.setOnClickListener(listener);
        return this;
    }

    public DialogWatchDogs2 SetOnDismissListener(DialogInterface.OnDismissListener listener){
        super.setOnDismissListener(listener);
        return this;
    }

    /**
     * Replaces the common_close label set in the constructor; a click still just dismisses.
     */
    public DialogWatchDogs2 SetClose(int share_res_id){
        this.closeButton.setText(this.getContext().getString(share_res_id));
        return this;
    }

}
