/*
 * Sets a TextView's typeface from the asset fonts/<name>.ttf, loading it again on every call.
 */
package com.mirodor.watchdogs2.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import com.mirodor.watchdogs2.App;

public class FontUtils {

    public FontUtils(){

    }

    public void applyFontToText(TextView txtView,String fontName){
        Typeface font = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/"+fontName+".ttf");
        txtView.setTypeface(font);
    }
}
