/*
 * Callback that receives a status code, a bitmap and error text.
 */
package com.mirodor.watchdogs2.utils.Bitmap;

import android.graphics.Bitmap;

public interface GetBitmapFromUrlListener {

    public void postResult(int status, Bitmap bmp, String error);
}
