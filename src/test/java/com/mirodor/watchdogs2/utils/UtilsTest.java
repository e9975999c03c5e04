/*
 * Robolectric tests of shared helpers: the two dialog classes, which share layout ids and a
 * chained setter API, the JSON array helpers, and the font helper. Each dialog is checked both
 * before and after its title, description, image and share text are set.
 */
package com.mirodor.watchdogs2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.activities.DialogWD2;
import com.mirodor.watchdogs2.utils.Bitmap.RoundImage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * A dialog with nothing set shows only the close button; the share button and the image are
     * gone.
     */
    private static void assertHiddenExtras(Dialog dialog) {
        assertEquals(View.GONE, dialog.findViewById(R.id.modal_btn2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.modal_img).getVisibility());
        assertEquals("Close", ((Button) dialog.findViewById(R.id.modal_btn1)).getText().toString());
    }

    private static void assertShown(Dialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals("Success", ((TextView) dialog.findViewById(R.id.modal_ttl)).getText().toString());
        assertEquals("Done", ((TextView) dialog.findViewById(R.id.modal_desc)).getText().toString());
        ImageView image = (ImageView) dialog.findViewById(R.id.modal_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The given bitmap is shown wrapped in a RoundImage drawable rather than set as it is.
        assertTrue(image.getDrawable() instanceof RoundImage);
        Button share = (Button) dialog.findViewById(R.id.modal_btn2);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("Share", share.getText().toString());
    }

    @Test
    public void bothDialogs_showTitleDescriptionRoundImageAndShare_onlyWhenSet() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        DialogWD2 wd2 = new DialogWD2(activity);
        assertHiddenExtras(wd2);
        // Each setter returns the dialog, so the chain can end with show.
        wd2.SetTitle(R.string.common_success_ttl).SetDescription("Done").SetImage(avatar).SetShareTxt(R.string.common_share).show();
        assertShown(wd2);

        // DialogWatchDogs2 must behave exactly like DialogWD2 for the same calls.
        DialogWatchDogs2 dialog = new DialogWatchDogs2(activity);
        assertHiddenExtras(dialog);
        dialog.SetTitle(R.string.common_success_ttl).SetDescription("Done").SetImage(avatar).SetShareTxt(R.string.common_share).show();
        assertShown(dialog);
    }

    @Test
    public void isInArray_matchesStringEntriesOnly() {
        JSONUtils utils = new JSONUtils();
        assertTrue(utils.isInArray(new JSONArray().put("a").put("b"), "b"));
        // Matching is on whole strings: "ab" is no match for "b", and the number 1 does not equal
        // the string "1".
        assertFalse(utils.isInArray(new JSONArray().put("ab"), "b"));
        assertFalse(utils.isInArray(new JSONArray().put(1), "1"));
    }

    @Test
    public void removeStringFromArray_removesTheFirstMiddleLastOrOnlyEntry() {
        JSONUtils utils = new JSONUtils();
        JSONArray array = new JSONArray().put("a").put("b").put("c");
        // The first three calls use the same three-element array, and each result still reflects
        // all three entries. So the passed array is left unchanged.
        assertEquals("[\"b\",\"c\"]", utils.removeStringFromArray(array, "a").toString());
        assertEquals("[\"a\",\"c\"]", utils.removeStringFromArray(array, "b").toString());
        assertEquals("[\"a\",\"b\"]", utils.removeStringFromArray(array, "c").toString());
        // Removing the only entry gives an empty array, not null.
        assertEquals("[]", utils.removeStringFromArray(new JSONArray().put("a"), "a").toString());
    }

    @Test
    public void applyFontToText_setsTheAssetFont() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        new FontUtils().applyFontToText(text, "WD_tech_Plain");
        // The font is loaded from the assets fonts folder, as the given name plus ".ttf".
        assertEquals("fonts/WD_tech_Plain.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }
}
