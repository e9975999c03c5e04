/*
 * Shows the prizes read from StorageController as a list in a single tab, and lets the user open
 * one in a detail screen and share it. onCreate posts the setup to a Handler, which adds the tab,
 * fills the lists, wires the flipper and buttons, and switches to an empty-state panel if storage
 * held no prizes. A ViewFlipper holds the list and detail screens. show_details pushes the current
 * screen index onto navigationHistory, and the back button pops it, closing the activity when the
 * stack is empty. currentprize, the prize lists and the history stack are static and shared by the
 * list click handlers, the detail view, the share button and the asynchronous image callback.
 */
package com.mirodor.watchdogs2.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;
import com.mirodor.watchdogs2.utils.WD2Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizesActivity extends TabActivity implements TabHost.OnTabChangeListener{

    private String TAG = "IDENApp / Prizes";
    /**
     * Static, so every instance of this activity shares these lists; initPrizes replaces them each
     * time setup runs.
     */
    private static ArrayList<JSONObject> prizeslist_credits;
    private static ArrayList<JSONObject> prizeslist_gifts;
    private static ArrayList<JSONObject> prizeslist_cash;
    /**
     * The prize shown in the detail view. It is set by show_details and populate_detail_view, read
     * by the share button, and compared by identity in the image callback.
     */
    private static JSONObject currentprize;

    private RelativeLayout rlNoPrizes;
    private TextView tvNoPrizesTips;
    private ViewFlipper prizesFlipper;
    /**
     * Stack of flipper child indexes to return to. show_details pushes onto it and the back button
     * pops from the end.
     */
    private static ArrayList<Integer> navigationHistory;
    private ImageButton backBtn;

    /**
     * Set by initPrizes when the stored array is empty, and read at the end of the posted setup to
     * switch to the empty-state panel.
     */
    private boolean bNoPrizes = false;

    /********     init stuff     ******/
    public enum PrizeType {
        CREDITS, GIFT, CASH
    }

    /**
     * Matches on the whole serialized JSON text, so a key or a value anywhere in the object
     * counts, and "gift" wins over "cash". For example, {"gift":{"name":"Mug"}} gives GIFT. An
     * object whose text contains neither word, such as {"credits":"50"}, gives CREDITS.
     */
    public static PrizeType getType (JSONObject prize) {
        if(prize.toString().contains("gift")) {
            return PrizeType.GIFT;
        }
        else if(prize.toString().contains("cash")) {
            return PrizeType.CASH;
        }
        else {
            return PrizeType.CREDITS;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prizes);

        // The Handler is created on the main thread, so the posted setup runs on a later pass of
        // the main loop, after onCreate has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){

                TabHost tabHost = getTabHost();

                setNewTab(PrizesActivity.this, tabHost, "tab1", R.string.prizes_gift_tab_ttl, 0, R.id.tab_gifts);

                // displayNoPrizes uses the flipper and panel views that init_handlers looks up,
                // and the flag that initPrizes sets, so it has to run after both.
                initPrizes();
                init_handlers();

                tabHost.setOnTabChangedListener(PrizesActivity.this);
                // Sets the tab opacity once for the starting tab; later tab changes reach
                // updateTabs through onTabChanged.
                updateTabs();

                if(bNoPrizes) {
                    displayNoPrizes();
                }
            }
        });
    }

    private void initPrizes() {
        JSONArray prizesdata = StorageController.getArray(StorageController.Stores.prizes);
        // The array is compared by its serialized text, so only an array with no elements produces
        // "[]" and sets bNoPrizes.
        if(prizesdata.toString().equals("[]")) {
            bNoPrizes = true;
        }

        prizeslist_credits = new ArrayList<JSONObject>();
        prizeslist_gifts = new ArrayList<JSONObject>();
        prizeslist_cash = new ArrayList<JSONObject>();

        for(int i=0; i<prizesdata.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw; it is logged and
            // skipped, so the list can be shorter than the stored array.
            try {
                // Every prize goes to the gifts list
                prizeslist_gifts.add(prizesdata.getJSONObject(i));
            } catch(Throwable t) {
                Log.e(TAG, "Prize data add",t);
            }
        }

        // Both adapters wrap the static lists directly, and the click listeners index those same
        // lists with the row position, so each row position maps to the list entry at the same
        // index.
        MySimpleArrayAdapter adapter_credits = new MySimpleArrayAdapter(this, prizeslist_credits);
        ListView listview_credits = (ListView) findViewById(R.id.listView_credits);

        MySimpleArrayAdapter adapter_gifts = new MySimpleArrayAdapter(this, prizeslist_gifts);
        ListView listview_gifts = (ListView) findViewById(R.id.listView_gifts);

        listview_credits.setAdapter(adapter_credits);
        listview_credits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject prize = prizeslist_credits.get(position);
                show_details(prize);
            }
        });

        listview_gifts.setAdapter(adapter_gifts);
        listview_gifts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject prize = prizeslist_gifts.get(position);
                show_details(prize);
            }
        });
    }

    private void displayNoPrizes() {
        // Hides the whole flipper, list and detail screens alike, and shows the empty-state panel
        // in its place.
        prizesFlipper.setVisibility(View.GONE);
        rlNoPrizes.setVisibility(View.VISIBLE);
        String sNoPrizesTips = App.getAppContext().getResources().getString(R.string.no_prizes_tips);
        Spannable spanna = new SpannableString(sNoPrizesTips);
        // The span runs from index 0 to the text's length, so the entire tip text gets the solid
        // background colour.
        spanna.setSpan(new BackgroundColorSpan(0xFF06ABF0), 0, sNoPrizesTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNoPrizesTips.setText(spanna);
    }

    /********     flipper stuff    *******/
    private void init_handlers() {

        // A new empty stack on each setup; because the field is static, any history left by an
        // earlier instance is dropped here.
        navigationHistory = new ArrayList<Integer>();
        prizesFlipper = (ViewFlipper) findViewById(R.id.prizesFlipper);
        // The default animations slide forward from right to left; the back handler swaps them
        // only around its own flip.
        prizesFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_right);
        prizesFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_left);

        rlNoPrizes = (RelativeLayout) findViewById(R.id.rlNoPrizes);
        tvNoPrizesTips = (TextView) findViewById(R.id.tvNoPrizesTips);

        backBtn = (ImageButton) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stack means a detail screen is open, so back returns to the saved
                // screen instead of closing.
                if(PrizesActivity.navigationHistory.size() > 0) {
                    prizesFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_left);
                    prizesFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_right);
                    // Flips to the index saved by the latest show_details with reversed
                    // animations, then restores the forward pair so the next show_details slides
                    // the usual way.
                    prizesFlipper.setDisplayedChild(navigationHistory.get(navigationHistory.size() - 1));
                    prizesFlipper.setInAnimation(App.getAppContext(), R.anim.slide_in_from_right);
                    prizesFlipper.setOutAnimation(App.getAppContext(), R.anim.slide_out_to_left);
                    // The cross icon goes back once a saved screen has been popped, matching a
                    // next press that closes the activity when no history is left.
                    backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_cross));
                    navigationHistory.remove(navigationHistory.size() - 1);
                    reset_detail_view();
                }
                else {
                    // With no saved screen, back closes the activity.
                    PrizesActivity.this.finish();
                }
            }
        });

        Button share = (Button) findViewById(R.id.prizes_detail_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrizeType prizeType = getType(currentprize);
                String msg;
                try {
                    switch (prizeType) {
                        // Example: for {"credits":"50"} the text is the begin string, " 50", the
                        // credits word and the end string, joined by single spaces.
                        case CREDITS:
                        {
                            // getString throws if "credits" is missing. The catch below then
                            // swallows it, and no share intent is started.
                            msg = getResources().getText(R.string.prizes_share_begin) + " " + currentprize.getString("credits");

                            if(currentprize.has("credits") && !WD2Utils.isEmptyOrNullstr(currentprize.getString("credits"))) {
                                msg += " " + getResources().getText(R.string.common_credits);
                            }
                            msg += " " + getResources().getText(R.string.prizes_share_end);
                            break;
                        }
                        case GIFT:
                        {
                            // The gift's name takes the place of the credit amount; a missing
                            // "gift" or "name" key throws, and the catch below skips the share.
                            msg = getResources().getText(R.string.prizes_share_begin) + " " + currentprize.getJSONObject("gift").getString("name") + " " + getResources().getText(R.string.common_credits) + " " + getResources().getText(R.string.prizes_share_end);
                            break;
                        }
                        // For CASH and any other type the text is empty, and the share intent is
                        // still started with it.
                        default:
                        {
                            msg ="";
                            break;
                        }
                    }

                    // ACTION_SEND with plain text lets the system offer the apps that accept
                    // shared text. Any failure while building the text or starting the intent is
                    // printed and ignored.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the detail screen from one prize, choosing the fields by getType. For gifts it also
     * starts a picture download that may finish after the user has moved on.
     */
    private void populate_detail_view(final JSONObject prize) {
        TextView ttl = (TextView) findViewById(R.id.camp_detail_ttl);
        TextView subttl = (TextView) findViewById(R.id.prizes_detail_subttl);
        TextView date = (TextView) findViewById(R.id.prizes_detail_date);
        ImageView img = (ImageView) findViewById(R.id.prizes_detail_image);
        TextView desc = (TextView) findViewById(R.id.prizes_detail_desc);
        ImageView exp_icon = (ImageView) findViewById(R.id.prizes_details_exp_icon);
        TextView exp_status = (TextView) findViewById(R.id.prizes_detail_exp_status);
        TextView exp_details = (TextView) findViewById(R.id.prizes_details_exp_details);
        LinearLayout exp_layout = (LinearLayout) findViewById(R.id.prizes_detail_exp_layouth);

        // Set here as well, so the image callback below can compare against it even when this
        // method is called without show_details.
        currentprize = prize;
        PrizeType prizeType = getType(prize);

        try {
            // Any JSON lookup that throws ends the switch and also skips the date line. The views
            // then keep whatever they last showed, and the empty catch below hides the error.
            switch (prizeType) {
                case CREDITS: {
                    ttl.setText(getResources().getText(R.string.common_credits));
                    // The subtitle is built before the has check, so a missing "credits" key
                    // throws here and the rest of the CREDITS case does not run.
                    subttl.setText(prize.getString("credits") + " " + getResources().getText(R.string.common_credits));

                    if (prize.has("credits")) {
                        if (!WD2Utils.isEmptyOrNullstr(prize.getString("credits"))) {
                            // The credits value is passed to getFollowersImageFromUserId; an
                            // empty, null or missing value falls back to getRandomFollowersImage.
                            img.setImageBitmap(WD2Utils.getFollowersImageFromUserId(prize.getString("credits")));
                        } else {
                            img.setImageBitmap(WD2Utils.getRandomFollowersImage());
                        }
                    } else {
                        img.setImageBitmap(WD2Utils.getRandomFollowersImage());
                    }

                    subttl.setVisibility(View.VISIBLE);
                    desc.setText(getResources().getText(R.string.redeem_credits_win));
                    desc.setVisibility(View.VISIBLE);
                    // exp_details shows "+ " followed by the credits value, for example "+ 50",
                    // only when that value is present and non-empty; otherwise it is hidden.
                    if (prize.has("credits")) {
                        if (!WD2Utils.isEmptyOrNullstr(prize.getString("credits"))) {
                            exp_details.setVisibility(View.VISIBLE);
                            exp_details.setText("+ " + prize.getString("credits"));
                        } else {
                            exp_details.setVisibility(View.GONE);
                        }
                    } else {
                        exp_details.setVisibility(View.GONE);
                    }
                    break;
                }
                case GIFT: {
                    ttl.setText(prize.getJSONObject("gift").getString("name"));
                    // ico_gift is shown at once and stays until the downloaded picture replaces
                    // it.
                    img.setImageResource(R.drawable.ico_gift);
                    subttl.setVisibility(View.GONE);
                    desc.setText(prize.getJSONObject("gift").getString("description"));
                    desc.setVisibility(View.VISIBLE);
                    if (prize.has("credits")) {
                        if (!WD2Utils.isEmptyOrNullstr(prize.getString("credits"))) {
                            exp_details.setVisibility(View.VISIBLE);
                            exp_details.setText("+ " + prize.getString("credits"));
                        } else {
                            exp_details.setVisibility(View.GONE);
                        }
                    } else {
                        exp_details.setVisibility(View.GONE);
                    }
                    // The picture URL is read from the gift's "picture" object under the key
                    // "600"; a missing key throws before the load starts.
                    ImageLoader.getInstance().loadImage(prize.getJSONObject("gift").getJSONObject("picture").getString("600"), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                // The view is looked up again when loading completes, because this
                                // callback can run after the user has opened another prize; the
                                // picture is then left out.
                                ImageView img = (ImageView) findViewById(R.id.prizes_detail_image);
                                if (currentprize == prize) img.setImageBitmap(loadedImage);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                // CASH sets no fields, so only the date below changes and the other views keep the
                // previous prize's content.
                case CASH: {
                    break;
                }
            }
            // Runs only when the switch completed without an exception; an unparsable "since"
            // value gives an empty date.
            date.setText(convert_time_to_local(prize.getString("since")));

        }
        catch (Throwable e) {
        }
    }

    /**
     * Called after each back flip. exp_details is made INVISIBLE, which keeps its space, while the
     * layout holding it is made GONE.
     */
    private void reset_detail_view() {
        //Reset all previously set views
        TextView exp_details = (TextView) findViewById(R.id.prizes_details_exp_details);
        LinearLayout exp_lay = (LinearLayout) findViewById(R.id.prizes_detail_exp_layouth);
        exp_details.setVisibility(View.INVISIBLE);
        exp_lay.setVisibility(View.GONE);

    }

    /**
     * Fills the detail view before the flip so it appears populated. The current child index is
     * pushed before the flip so that back returns to it.
     */
    private void show_details(JSONObject prize) {
        currentprize = prize;
        populate_detail_view(prize);
        backBtn.setImageDrawable(getResources().getDrawable(R.drawable.ico_back));
        navigationHistory.add(prizesFlipper.getDisplayedChild());
        // The detail screen is found by its view id and turned into a flipper index, so this call
        // does not depend on the order of the flipper's children.
        prizesFlipper.setDisplayedChild(prizesFlipper.indexOfChild(findViewById(R.id.prizes_detail_view)));
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and writes it back in the same pattern in the
     * device time zone.
     */
    private String convert_time_to_local(String input) {
        String s;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateT = df.parse(input);
            // One formatter is reused: parsing in UTC and then formatting in the default zone
            // shifts the clock time. For example, 12:00:00 UTC shows as 14:00:00 on a UTC+2
            // device, and the day changes with it when the shift crosses midnight.
            df.setTimeZone(TimeZone.getDefault());
            s = df.format(dateT);
        }
        catch (Throwable t) {
            t.printStackTrace();
            s = "";
        }

        return s;
    }

    /******* std overrides ********/
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so coming back from another activity, such as the share chooser,
        // records the screen view again.
        Analytics.sendView(Analytics.Screens.PRIZES);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    /**
     * Each tab gets a custom indicator view and a content view that already exists in the layout,
     * chosen by contentID.
     */
    private void setNewTab(Context context, TabHost tabHost, String tag, int title, int icon, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(context, title, icon));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, int title, int icon) {
        // Inflated without a parent because the TabHost attaches it when the tab is added; only
        // the title text is set on it.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_classic, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateTabs() {
        // Every tab is dimmed to half opacity first, then the current one is raised to full, so
        // exactly one tab looks active.
        for (int i = 0; i < this.getTabHost().getTabWidget().getChildCount(); i++) {
            this.getTabHost().getTabWidget().getChildAt(i).setAlpha(0.5f);
        }
        this.getTabHost().getTabWidget().getChildAt(this.getTabHost().getCurrentTab()).setAlpha(1f);
    }

    @Override
    public void onTabChanged(String tabId) {
        updateTabs();
    }

    /********* List classes ************/

    public class MySimpleArrayAdapter extends ArrayAdapter<ArrayList> {
        /**
         * Builds one list row per prize from the same list the activity's click listeners index,
         * choosing the icon and text by getType.
         */
        private final Context context;
        private final ArrayList<JSONObject> values;

        public MySimpleArrayAdapter(Context context, ArrayList values) {
            super(context, R.layout.list_prizes, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call and then filled from the prize at this
            // position.
            View rowView = inflater.inflate(R.layout.list_prizes, parent, false);
            ImageView icon = (ImageView) rowView.findViewById(R.id.camp_list_img);
            TextView title = (TextView) rowView.findViewById(R.id.firstLine);
            TextView date = (TextView) rowView.findViewById(R.id.secondLine);

            JSONObject prize = values.get(position);
            PrizeType prizeType = getType(prize);

            try {
                switch (prizeType) {
                    case CREDITS:
                        // Example: {"credits":"50","since":…} gives a followers image, the title
                        // "50" plus the credits word, and the local time of "since".
                        if (prize.has("credits")) {
                            if (!WD2Utils.isEmptyOrNullstr(prize.getString("credits"))) {
                                icon.setImageBitmap(WD2Utils.getFollowersImageFromUserId(prize.getString("credits")));
                            } else {
                                icon.setImageBitmap(WD2Utils.getRandomFollowersImage());
                            }
                        } else {
                            icon.setImageBitmap(WD2Utils.getRandomFollowersImage());
                        }
                        title.setText(prize.getString("credits") + " " + getResources().getText(R.string.common_credits));
                        date.setText(convert_time_to_local(prize.getString("since")));
                        break;
                    case GIFT:
                        icon.setImageResource(R.drawable.ico_gift);
                        title.setText(prize.getJSONObject("gift").getString("name"));
                        date.setText(convert_time_to_local(prize.getString("since")));
                        break;
                    // CASH rows keep the layout's default content.
                    case CASH:
                        break;
                }
            }
            catch (Throwable e) {
                // A JSON error leaves the row partly filled, but it is still returned, so one
                // malformed prize does not stop the list from drawing.
                Log.e(TAG, "Prize row not filled in full", e);
            }

            return rowView;
        }
    }
}
