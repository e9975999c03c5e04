/*
 * Builds a full-width, untitled dialog from the modal layout, with a title, a description, an
 * optional image and an optional share button beside a close button. The constructor finds the
 * views, hides the image and the share button, and makes close dismiss the dialog. Each Set method
 * changes one part and returns this, so calls can be chained before show. The image and the share
 * button appear only after SetImage or SetShareTxt is called.
 */
package com.mirodor.watchdogs2.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.utils.Bitmap.RoundImage;

public class DialogWD2 extends Dialog {

    private TextView modal_desc;
    private ImageView modal_img;
    private TextView modal_ttl;
    private Button closeButton;
    private Button shareButton;

    public DialogWD2(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Starts from the current window attributes, so only the width changes, to MATCH_PARENT.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setContentView(R.layout.modal_layout);
        modal_ttl = (TextView) this.findViewById(R.id.modal_ttl);
        shareButton = (Button) this.findViewById(R.id.modal_btn2);
        modal_img = (ImageView) this.findViewById(R.id.modal_img);
        closeButton = (Button) this.findViewById(R.id.modal_btn1);
        modal_desc = (TextView) this.findViewById(R.id.modal_desc);

        // Both stay hidden unless SetShareTxt or SetImage makes them visible.
        shareButton.setVisibility(View.GONE);
        modal_img.setVisibility(View.GONE);

        closeButton.setText(context.getString(R.string.common_close));

        // Close only dismisses the dialog; any listener set through SetOnDismissListener then
        // runs.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public DialogWD2 SetTitle(int title_res_id){
        this.modal_ttl.setText(getContext().getResources().getText(title_res_id));
        return this;
    }

    public DialogWD2 SetImage(int img_res_id){
        this.modal_img.setImageResource(img_res_id);
        this.modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The bitmap is shown through a RoundImage drawable, whereas the resource overload sets the
     * image as it is.
     */
    public DialogWD2 SetImage(Bitmap bmp){
        this.modal_img.setImageDrawable(new RoundImage(bmp));
        this.modal_img.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogWD2 SetDescription(int res_desc_id){
        modal_desc.setText(getContext().getResources().getText(res_desc_id));
        return this;
    }

    public DialogWD2 SetDescription(String description){
        modal_desc.setText(description);
        return this;
    }

    /**
     * Shows the share button; what it does on click comes only from SetShareListener.
     */
    public DialogWD2 SetShareTxt(int share_res_id){
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(getContext().getString(share_res_id));
        return this;
    }

    public DialogWD2 SetShareListener(View.OnClickListener listener){
        shareButton.setOnClickListener(listener);
        return this;
    }

    public DialogWD2 SetOnDismissListener(DialogInterface.OnDismissListener listener){
        super.setOnDismissListener(listener);
        return this;
    }

    /**
     * Sets the close button's text from the given string resource id, replacing the default
     * common_close text set in the constructor.
     */
    public DialogWD2 SetClose(int share_res_id){
        closeButton.setText(getContext().getString(share_res_id));
        return this;
    }

}
