/*
 * Shows the Standing Orders held in the database file standing.db in the app's external files
 * folder, after checking that the file holds enough orders and parts. In the single-pane layout, a
 * list of parts flips to a gallery of that part's orders. The selected order is rendered as HTML
 * in a web view, and horizontal flings move between neighbouring order ids. In the other layout,
 * fragments do the display, and the menu actions take the current order id from General.temp
 * instead of the order field. Read-aloud, copy and search all use the same title and content
 * queries, and search results come back through onActivityResult to reposition whichever view is
 * active.
 */
package net.soltalix.pmw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class StandingOrders extends AppCompatActivity {
    DB db;
    /**
     * Ids of the order being shown and of its part in the single-pane layout; search results also
     * set both.
     */
    int order,part;
    Gallery gal;
    /**
     * 0 for the single-pane layout, otherwise 1. Many branches below use this value to choose
     * where the order id comes from and whether db stays open.
     */
    int size=1;
    ListView list;
    MenuItem readItem;
    ViewFlipper flipper;
    WebView web1,web2;
    private GestureDetector gestureDetector;
    View stub;
    /**
     * Fling limits in pixels and pixels per second: a swipe must move more than 60 px sideways,
     * drift no more than 200 px vertically, and go faster than 100 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_MAX_OFF_PATH = 200;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state on a screen that is not large, it closes
        // instead of rebuilding; onSaveInstanceState always puts a value, so the restored bundle
        // is non-null.
        if(savedInstanceState!=null && !General.isScreenLarge(this)){finish(); return;}
        General.selChild=null;
        General.sel=null;
        boolean broken = true;
        overridePendingTransition(R.anim.push_up_in, R.anim.slide_left);
        db = new DB();
        // The file counts as usable only if it opens and has at least 100 orders and 15 parts; for
        // example, 120 orders with 10 parts leaves broken true. A failed query or a non-numeric
        // count is swallowed and also leaves broken true.
        if(db.openDatabase(this.getExternalFilesDir(null) + "/standing.db", this)){
            try {
                if (Integer.parseInt(db.fetchSingle("select count(id) from orders")) >= 100 && Integer.parseInt(db.fetchSingle("select count(id) from parts")) >= 15) {
                    broken = false;
                }
            } catch (Exception ignored) {

            }
        }
        // An unusable file is deleted and the screen closes before any layout is set.
        if(broken){
                Toast.makeText(this,"Data access error. Try again",Toast.LENGTH_LONG).show();
                try{
                    new File(StandingOrders.this.getExternalFilesDir(null) + "/standing.db").delete();
                } catch(Exception ignored){

                }
                finish();
                return;
        }
        // Closes the checking connection; only the single-pane branch reopens db and keeps it
        // open, while the other layout opens and closes it around each action.
        db.closeDatabase();
        db = null;
        setContentView(R.layout.standing_orders);

        General.setSystemTheme(getWindow());
        ActionBar bar = getSupportActionBar();
        bar.setTitle("Standing Orders");
        bar.setSubtitle("Parliament of Ghana");
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        bar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        // On screens that are not large, the layout's own toolbar carries the menu, and its clicks
        // go through onOptionsItemSelected, so both menus share one handler.
        if(!General.isScreenLarge(this)){
        Toolbar toolbar = findViewById(R.id.tool);

        toolbar.inflateMenu(R.menu.so_menu);

        toolbar.setLogo(R.drawable.logo);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return true;
            }
        });
        }
        LinearLayout master = findViewById(R.id.layout);
        // The root layout's tag shows which layout was inflated: "0" is the single-pane layout
        // with flipper, gallery and list; any other tag leaves size at 1.
        if (master.getTag().toString().equals("0")) {
            size = 0;
            gestureDetector = new GestureDetector(new MyGestureDetector());
            flipper = findViewById(R.id.flipper);
            web1 = findViewById(R.id.web1);
            web1.setBackgroundColor(Color.WHITE);
            web1.getSettings().setBuiltInZoomControls(true);
            web1.getSettings().setJavaScriptEnabled(true);
            web1.addJavascriptInterface(new SOJavaScript(this), "SO");
            web1.setVerticalScrollbarOverlay(true);
            web1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The ViewStub is inflated once so that web2 exists, then hidden until showStub makes
            // it visible.
            stub = ((ViewStub)findViewById(R.id.inline)).inflate();
            web2 = stub.findViewById(R.id.web2);
            web2.getSettings().setJavaScriptEnabled(true);
            web2.addJavascriptInterface(new SOJavaScript(this,stub), "SO");
            // web1 is registered again under "SO" with the stub-aware object, so script in either
            // page can reach the inline panel.
            web1.addJavascriptInterface(new SOJavaScript(this,stub), "SO");
            web2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web2.setVerticalScrollbarOverlay(true);
            stub.setVisibility(View.GONE);
            gal = findViewById(R.id.orders);
            gal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressLint("NewApi")
                public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                    // Each gallery row's tag holds an order id; the title and content are fetched
                    // with two queries and placed between the header string and the closing tags.
                    order = Integer.parseInt(v.getTag().toString());
                    String title = db.fetchSingle("select title from orders where id=" + String.valueOf(order));
                    String content = db.fetchSingle("select content from orders where id=" + String.valueOf(order));
                    web1.loadDataWithBaseURL("https://docs.example",getString(R.string.header) +
                            "<h3>" + title + "</h3>" +
                            content + "</body></html>", "text/html", "utf-8", null);
                    v.setAlpha(1f);
                }

                public void onNothingSelected(AdapterView<?> p) {

                }
            });

            list = findViewById(R.id.list1);
            // From here db stays open for the rest of the single-pane session, and onDestroy
            // closes it.
            db = new DB();
            db.openDatabase(StandingOrders.this.getExternalFilesDir(null) + "/standing.db", StandingOrders.this);
            Master1List adapter = new Master1List(this);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> p, View v, int i, long id) {
                    // A part row's tag holds the part id, and its second child is the TextView
                    // whose text becomes the subtitle.
                    part = Integer.parseInt(v.getTag().toString());
                    flipper.setDisplayedChild(1);
                    StandingOrders.this.getSupportActionBar().show();
                    StandingOrders.this.getSupportActionBar().setSubtitle(((TextView) ((LinearLayout) v).getChildAt(1)).getText());
                    gal.setAdapter(new Master2List(StandingOrders.this, part, 2));
                    // The gallery moves to its last item first; the timer below then brings it
                    // back to position 0, so the final selection is the part's first order.
                    gal.setSelection(gal.getAdapter().getCount() - 1);
                    gal.invalidate();
                    // jump back to the first order of the part shortly after the gallery is filled
                    new CountDownTimer(500, 250) {
                        public void onTick(long millisUntilFinished) {
                            // Each tick within the 500 ms repeats the move to position 0.
                            gal.setSelection(0);
                        }

                        public void onFinish() {
                            gal.invalidate();
                        }
                    }.start();
                }
            });
        }

    }
    /**
     * stub is set only in the single-pane layout, so this applies only there.
     */
    public void showStub(boolean visible){
        if(visible){
            stub.setVisibility(View.VISIBLE);
        }
        else{
            stub.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ensures a non-null bundle on restore, which onCreate uses to close the activity on
        // smaller screens.
        outState.putBoolean("large",true);
    }

    /**
     * Builds plain text for the current order: "Order N (" and then the title and content, passed
     * through Html.fromHtml with every "cf." removed. In the two-pane layout, db is opened and
     * closed around the queries. Any failure returns null.
     */
    private String info(){
        String data = null;
        try{
            if(db == null){
                db = new DB();
                db.openDatabase(this.getExternalFilesDir(null) + "/standing.db",this);
            }
            data = "Standing Orders of Parliament\n" +
                    "\n" +
                    "Order "+(size==0? String.valueOf(order):General.temp)+" (" + Html.fromHtml(db.fetchSingle("select title from orders where id=" + (size==0? String.valueOf(order):General.temp)) + ")<br/><br/> "+db.fetchSingle("select content from orders where id=" + (size==0? String.valueOf(order):General.temp))).toString().replace("cf.","");
            if(size!=0){
                db.closeDatabase();
                db = null;
            }
        }catch(Exception ignored){}
        return data;
    }
    @Override
    public void onBackPressed() {
       // flipper exists only in the single-pane layout; from an order (child 1), back returns to
       // the parts list instead of closing.
       if(!General.isScreenLarge(this) && flipper.getDisplayedChild()==1) {
           flipper.setDisplayedChild(0);
       }
        else{
           this.finish();
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Large screens are held in landscape and others in portrait each time the screen resumes.
        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db may already be null or closed, so any error from closing is ignored.
        try{db.closeDatabase();}catch (Throwable ignored){}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only large screens use the action bar menu; smaller ones got the same menu on the
        // toolbar in onCreate.
        if(General.isScreenLarge(this)){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.so_menu, menu);
        }
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item without a title is treated as navigation: it closes the screen on large layouts
        // and acts as back otherwise.
        if (item.getTitle() == null) {
            if (General.isScreenLarge(this)) {
                this.finish();
            } else {
                onBackPressed();
            }
        } else if (item.getTitle().equals("read")) {
            // The numeric shortcut stores the read-aloud state: '1' while speaking, '0' when idle.
            // readItem keeps the item so the timer can reset it.
            if (item.getNumericShortcut() == '0') {
                item.setNumericShortcut('1');
                item.setIcon(R.drawable.muted);
                readItem = item;
                // The spoken text is "Order N, " followed by the title and content run through
                // Html.fromHtml, with "cf." removed. In the two-pane layout, db is opened only for
                // these queries and then closed.
                try {
                    if (db == null) {
                        db = new DB();
                        db.openDatabase(StandingOrders.this.getExternalFilesDir(null) + "/standing.db", StandingOrders.this);
                    }
                    General.Talkative.startTalking("Order " + (size == 0 ? String.valueOf(order) : General.temp) + ", " + Html.fromHtml(db.fetchSingle("select title from orders where id=" + (size == 0 ? String.valueOf(order) : General.temp)) + "<br/>. " + db.fetchSingle("select content from orders where id=" + (size == 0 ? String.valueOf(order) : General.temp))).toString().replace("cf.", ""));
                    if (size != 0) {
                        db.closeDatabase();
                        db = null;
                    }
                } catch (Throwable ignored) {}
                // poll until speech ends, then reset the menu icon
                final Timer timer = new Timer();
                // Starts after 1 s and then runs every second on the UI thread. It also cancels
                // itself, with no icon change, when a second tap has already set the shortcut back
                // to '0'.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        StandingOrders.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (readItem.getNumericShortcut() == '1') {
                                    if (!General.Talkative.isTalking()) {
                                        readItem.setNumericShortcut('0');
                                        readItem.setIcon(R.drawable.mic);
                                        timer.cancel();
                                    }
                                } else {
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            } else {
                // A second tap resets the icon and stops speech; at its next run, the polling
                // timer sees '0' and cancels.
                item.setNumericShortcut('0');
                item.setIcon(R.drawable.mic);
                if (General.Talkative.isTalking()) {
                    General.Talkative.stopTalking();
                }
            }
        } else if (item.getTitle().equals("copy")) {
            if (db == null) {
                StandingOrders.this.db = new DB();
                StandingOrders.this.db.openDatabase(StandingOrders.this.getExternalFilesDir(null) + "/standing.db", StandingOrders.this);
            }
            android.text.ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the same text as read-aloud, except that any "cf." is kept.
            clip.setText("Order " + (size == 0 ? String.valueOf(order) : General.temp) + ", " + Html.fromHtml(db.fetchSingle("select title from orders where id=" + (size == 0 ? String.valueOf(order) : General.temp)) + "<br/>. " + db.fetchSingle("select content from orders where id=" + (size == 0 ? String.valueOf(order) : General.temp))).toString());
            if (size != 0) {
                db.closeDatabase();
                db = null;
            }
        } else if (item.getTitle().equals("search")) {
            Intent intent = new Intent(this, Search.class);
            intent.putExtra("ui", size);
            // The reply is handled in onActivityResult, which tests the result code, not this
            // request code; "ui" tells Search which layout is active.
            startActivityForResult(intent, 10);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestcode, final int resultcode, final Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        // Only result code 10 is handled. The "type" extra says whether a part ("0") or an order
        // was picked, and "id" carries its id.
        if (resultcode == 10) {
            order = 0;
            part = 0;
            if (intent.getStringExtra("type").equals("0")) {
                part = Integer.parseInt(intent.getStringExtra("id"));
                if (db == null) {
                    db = new DB();
                    db.openDatabase(StandingOrders.this.getExternalFilesDir(null) + "/standing.db", StandingOrders.this);
                }
                // A part hit resolves to the first order row the query returns for that part, so
                // both ids end up set.
                order = Integer.parseInt(db.fetchSingle("select id from orders where part=" + String.valueOf(part) + " limit 1 "));
            } else {
                order = Integer.parseInt(intent.getStringExtra("id"));
                if (db == null) {
                    db = new DB();
                    db.openDatabase(StandingOrders.this.getExternalFilesDir(null) + "/standing.db", StandingOrders.this);
                }
                // An order hit looks up its part, so both ids end up set either way.
                part = Integer.parseInt(db.fetchSingle("select part from orders where id=" + String.valueOf(order)));
            }
            // In the two-pane layout db is closed here; in single-pane it stays open for the
            // subtitle query below.
            if (size != 0) {
                if (db != null) {
                    db.closeDatabase();
                    db = null;
                }
            }
            if (size == 0) {
                flipper.setDisplayedChild(1);
                getSupportActionBar().setSubtitle(db.fetchSingle("select title from parts where id=" + String.valueOf(part)));
                gal.setAdapter(new Master2List(StandingOrders.this, part, 2));
                Master2List adapter = (Master2List) gal.getAdapter();
                // Builds each row of the new adapter to find the one tagged with the order id and
                // selects it; if no row matches, the gallery keeps its default position.
                for (int i = 0; i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, null);
                    if (Integer.parseInt(row.getTag().toString()) == order) {
                        gal.invalidate();
                        gal.setSelection(i);
                        break;
                    }
                }
            }else {
                // In the two-pane layout the ids go to the master fragment, which must be present
                // under R.id.somaster1.
                StandingOrderMaster1 fr = (StandingOrderMaster1) getSupportFragmentManager().findFragmentById(R.id.somaster1);
                fr.searchResult(part,order);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The superclass always dispatches the event to the views first. In single-pane the
        // gesture detector also sees it and its result is returned; the other layout always
        // reports the event as handled.
        super.dispatchTouchEvent(event);
        if(size==0){
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements View.OnClickListener {
        Dialog popup;
        @Override
        public void onLongPress(MotionEvent e) {
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            try {
                // A swipe that drifts more than 200 px vertically is not treated as a fling; for
                // example, moving from y=100 to y=350 is rejected.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Moves to the next order id, not the next position: with order 37 it looks
                    // for the row tagged 38. If the part has no such row, the selection stays the
                    // same but the fling is still consumed.
                    int target=order+1;
                    for(int i=0;i<gal.getCount();i++){
                        View row=gal.getAdapter().getView(i,null,null);
                        if(Integer.parseInt(row.getTag().toString())==target){
                            gal.invalidate();
                            gal.setSelection(i);
                            return true;
                        }
                    }
                    return true;
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // The same search as above for the previous id; with order 37, the row tagged
                    // 36.
                    int target=order-1;
                    for(int i=0;i<gal.getCount();i++){
                        View row=gal.getAdapter().getView(i,null,null);
                        if(Integer.parseInt(row.getTag().toString())==target){
                            gal.invalidate();
                            gal.setSelection(i);
                            return true;
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
            }
            // Reached for short or slow flings, and after any exception such as a null start event
            // or a row tag that is not a number.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
