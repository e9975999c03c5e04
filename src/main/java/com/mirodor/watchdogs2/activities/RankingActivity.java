/*
 * Shows a two-tab ranking screen, one tab for the top 50 and one for the user's own position,
 * filled from replies on the "profile" socket. On creation it builds the tabs, sends two
 * "stats.rank" requests, and registers a "stats.ranked" listener. Each reply is routed by its
 * "type" into one of two static lists and shown through MySimpleArrayAdapter. Rows first show a
 * local avatar, then start an async picture load whose result updateListRow writes into every
 * visible row with the same URL. onDestroy removes the listener from the socket.
 */
package com.mirodor.watchdogs2.activities;

import android.app.TabActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;
import com.mirodor.watchdogs2.utils.WD2Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private String TAG = "WD2 / Rank";
    private static ListView top50list;
    private static ListView poslist;
    private static ArrayList<JSONObject> ranklist_top50;
    private static ArrayList<JSONObject> ranklist_pos;

    private ImageButton backBtn;
    private Emitter.Listener rankedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Tab order matters: "tab1" (top 50) is added first, so it is the tab shown at start and
        // the one updateTabs highlights.
        TabHost tabHost = getTabHost();

        // Tab for top50 ranking
        setNewTab(this, tabHost, "tab1", R.string.ranking_top50_tab_ttl, R.id.tab_top50);
        // Tab for the user's position
        setNewTab(this, tabHost, "tab2", R.string.ranking_position_tab_ttl, R.id.tab_rank);

        // The requests go out before the reply listener is attached; any reply is handled by
        // prepare_list, whichever order the two replies arrive in.
        init_data();
        init_socket_listeners();
        init_handlers();
        tabHost.setOnTabChangedListener(this);
        updateTabs();
    }

    private void init_socket_listeners() {

        Socket socket = App.sockets.get("profile");

        // The listener is kept in a field because onDestroy must pass this same instance to off()
        // to detach it.
        socket.on("stats.ranked", rankedListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // The reply is expected to be a single JSONObject carrying "type" and a "ranking"
                // array; prepare_list parses it.
                JSONObject obj = (JSONObject) args[0];
                Log.e(TAG, obj.toString());

                prepare_list(obj);
            }
        });
    }

    private void init_handlers() {

        backBtn = (ImageButton) findViewById(R.id.back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init_data() {

        try {
            // prepare the top50 request and the myPosition
            JSONObject jsonData = new JSONObject();
            JSONObject positionData = new JSONObject();

            // Both requests name the same campaign and differ only in "type", which the reply
            // echoes so prepare_list can tell them apart.
            jsonData.put("type", "top50");
            jsonData.put("campaign", "ubisoft0001");

            App.sockets.get("profile").emit("stats.rank", jsonData);

            positionData.put("campaign", "ubisoft0001");
            positionData.put("type", "position");

            App.sockets.get("profile").emit("stats.rank", positionData);
        }catch (Throwable T){}
    }

    /**
     * Copies the reply's "ranking" array into a fresh list and gives the matching ListView a new
     * adapter. A reply whose type is "top50" fills the first tab; any other type, such as
     * "position", fills the second. If "ranking" or "type" is missing, the exception is swallowed
     * and neither list changes.
     */
    private void prepare_list(JSONObject ranks){

        try {
            JSONArray rankdata = ranks.getJSONArray("ranking");

            if(ranks.getString("type").equals("top50")){

                ranklist_top50 = new ArrayList<JSONObject>();
                for(int i=0;i<rankdata.length();i++)
                    ranklist_top50.add(rankdata.getJSONObject(i));

                top50list = (ListView) findViewById(R.id.listView_top50);
                final MySimpleArrayAdapter adaptertop = new MySimpleArrayAdapter(this, ranklist_top50);
                // The socket listener calls this off the UI thread, so the adapter is set through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        top50list.setAdapter(adaptertop);
                    }
                });

            }else{
                // Replacing the whole list, not appending, means a repeated reply shows only its
                // newest rows.
                ranklist_pos = new ArrayList<JSONObject>();
                for(int i=0;i<rankdata.length();i++)
                    ranklist_pos.add(rankdata.getJSONObject(i));

                poslist = (ListView) findViewById(R.id.listView_rank);
                final MySimpleArrayAdapter adapterpos = new MySimpleArrayAdapter(this, ranklist_pos);
                runOnUiThread(new Runnable() {
                    public void run() {
                        poslist.setAdapter(adapterpos);
                    }
                });
            }
        }catch (Throwable T){}
    }

    /**
     * Builds one tab from a tag, a string resource for its label, and the layout id of its content
     * view, then adds it to the host.
     */
    private void setNewTab(Context context, TabHost tabHost, String tag, int title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(context, title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    /**
     * Inflates the shared tab layout and puts the title text in it; the view is later dimmed or
     * highlighted by updateTabs.
     */
    private View getTabIndicator(final Context context, final int title) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout_classic, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    /**
     * Turns each ranking JSONObject into a row with avatar, rank, name and follower count.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<ArrayList> {
        private final Context context;
        private final ArrayList<JSONObject> values;

        public MySimpleArrayAdapter(Context context, ArrayList values) {
            super(context, R.layout.list_rank, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each row
            // starts with no image and no highlight.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.list_rank, parent, false);

            ImageView rank_img = (ImageView) rowView.findViewById(R.id.rank_img);
            TextView rank_label = (TextView) rowView.findViewById(R.id.rank_label);
            TextView rank_name = (TextView) rowView.findViewById(R.id.rank_name);
            TextView rank_xp = (TextView) rowView.findViewById(R.id.rank_xp);

            // retrieve the item info
            JSONObject rank = values.get(position);
            JSONObject usrData = StorageController.get(StorageController.Stores.user);
            try {
                if (rank.has("id")) {
                    if (!WD2Utils.isEmptyOrNullstr(rank.getString("id")))
                        rank_img.setImageBitmap(WD2Utils.getImageFromUserId(rank.getString("id")));
                    else{
                        Bitmap default_avatar = WD2Utils.getRandomProfileImage();
                        rank_img.setImageBitmap(default_avatar);
                    }
                }
                else{
                    Bitmap default_avatar = WD2Utils.getRandomProfileImage();
                    rank_img.setImageBitmap(default_avatar);
                }
                // For an entry with rank 3 and xp 120 this shows "3. " and "120 FOLLOWERS". If
                // "rank", "name" or "xp" is missing, the catch logs it and the later steps,
                // including the picture load and highlight, are skipped.
                rank_label.setText(Integer.toString(rank.getInt("rank")) + ". ");
                rank_name.setText(rank.getString("name"));
                rank_xp.setText(Integer.toString(rank.getInt("xp")) + " FOLLOWERS");
                // load the profile picture and update the row once it is ready
                ImageLoader.getInstance().loadImage(rank.getJSONObject("picture").getString("300"), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try{
                            updateListRow(imageUri, loadedImage);
                        }catch (Throwable T){}
                    }});

                // The row whose id equals the stored user's id gets the ranking background,
                // marking the user in either list.
                if(usrData.has("id") && rank.has("id") && usrData.getString("id").equals(rank.getString("id")))
                    rowView.setBackgroundColor(getResources().getColor(R.color.background_ranking));
            }catch (Throwable T){
                Log.e(TAG, "Rank row not filled in full", T);
            }
            return rowView;
        }
    }

    /**
     * Child index is the list index minus the first visible position. Item 12 with item 10 at the
     * top is child 2. A match whose row is off screen, or an entry without a picture, is skipped,
     * and a list whose reply has not come yet is left out.
     */
    private void updateListRow(String url, Bitmap bitmap){

        for(int i=0; ranklist_top50 != null && i<ranklist_top50.size(); i++){
            JSONObject object = ranklist_top50.get(i);
            try{
                // A URL can match several entries, and the user can appear in both lists, so every
                // match is updated and neither loop stops early.
                if(object.getJSONObject("picture").getString("300").equals(url)){
                    View v = top50list.getChildAt(i - top50list.getFirstVisiblePosition());
                    if(v == null)
                        continue;
                    ImageView img = (ImageView) v.findViewById(R.id.rank_img);
                    img.setImageBitmap(bitmap);
                }
            }catch (Throwable t){
                continue;
            }
        }

        // Same search over the position list, using its own first visible position.
        for(int i=0; ranklist_pos != null && i<ranklist_pos.size(); i++){
            JSONObject object = ranklist_pos.get(i);
            try{
                if(object.getJSONObject("picture").getString("300").equals(url)){
                    View v = poslist.getChildAt(i - poslist.getFirstVisiblePosition());
                    if(v == null)
                        continue;
                    ImageView img = (ImageView) v.findViewById(R.id.rank_img);
                    img.setImageBitmap(bitmap);
                }
            }catch (Throwable t){
                continue;
            }
        }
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
    public void onResume() {
        super.onResume();
        // A view is sent on every resume, so returning to this screen counts again.
        Analytics.sendView(Analytics.Screens.RANKING);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops the socket from calling prepare_list on a destroyed activity.
        App.sockets.get("profile").off("stats.ranked", rankedListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dims every tab to half opacity, then raises the current one to full. It runs once at
     * creation and again on each tab change.
     */
    private void updateTabs() {
        // dim all tabs and highlight the current one
        for (int i = 0; i < getTabHost().getTabWidget().getChildCount(); i++)
            getTabHost().getTabWidget().getChildAt(i).setAlpha(0.5f);
        getTabHost().getTabWidget().getChildAt(getTabHost().getCurrentTab()).setAlpha(1f);
    }

    public void onTabChanged(String tabId) {
        updateTabs();
    }
}
