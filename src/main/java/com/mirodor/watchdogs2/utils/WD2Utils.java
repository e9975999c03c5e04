/*
 * Static helpers read the device's network state through the application context and pick bundled
 * avatar and followers images. An image is chosen either from a user id's hash or at random. Each
 * pick is decoded from resources on every call.
 */
package com.mirodor.watchdogs2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;

import java.util.Random;

public class WD2Utils {

    /**
     * Array order decides which image an id maps to. Adding or reordering entries changes the
     * picture shown for existing ids.
     */
    private static final int[] PROFILE_IMAGES = {R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3};
    private static final int[] FOLLOWERS_IMAGES = {R.drawable.followers_0, R.drawable.followers_1, R.drawable.followers_2};
    private static final Random random = new Random();

    /**
     * Whether the device's network is up.
     */
    public static boolean isConnected() {
        // App.getAppContext() must already be set, as it also must be for imageFor.
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for null, "" and the text "null" that a JSON null reads back as.
     */
    public static boolean isEmptyOrNullstr(String str) {
        return str == null || str.isEmpty() || str.equals("null");
    }

    /**
     * The same avatar for the same id.
     */
    public static Bitmap getImageFromUserId(String id) {
        // floorMod keeps the index within 0..length-1 even for a negative hash. For example, a
        // hash of -5 with 4 images gives 3, where -5 % 4 would give -1 and fail. A null id throws
        // here.
        return imageFor(PROFILE_IMAGES, Math.floorMod(id.hashCode(), PROFILE_IMAGES.length));
    }

    public static Bitmap getRandomProfileImage() {
        return imageFor(PROFILE_IMAGES, random.nextInt(PROFILE_IMAGES.length));
    }

    /**
     * The same credits picture for the same id.
     */
    public static Bitmap getFollowersImageFromUserId(String id) {
        return imageFor(FOLLOWERS_IMAGES, Math.floorMod(id.hashCode(), FOLLOWERS_IMAGES.length));
    }

    public static Bitmap getRandomFollowersImage() {
        return imageFor(FOLLOWERS_IMAGES, random.nextInt(FOLLOWERS_IMAGES.length));
    }

    private static Bitmap imageFor(int[] images, int index) {
        // A new Bitmap is decoded on each call. Nothing is cached, so repeated calls cost a full
        // decode each time.
        return BitmapFactory.decodeResource(App.getAppContext().getResources(), images[index]);
    }
}
