/*
 * Shows a tabbed reader for constitution text held in a SQLite file named xls1.db in the app's
 * external files directory. The tabs are Preamble, Content, Second Schedule, Glossary and Notes,
 * and the position of each tab selects the flipper child with the same index. The options menu is
 * rebuilt whenever the tab changes, based on the flipper's displayed child. Its items read text
 * aloud, copy it, or open a search screen, and results come back through onActivityResult. On
 * screens that General.isScreenLarge reports as not large, prepareSmall wires list-to-detail
 * navigation inside nested flippers, Back steps out of those detail views, and every touch also
 * goes to a GestureDetector so horizontal flings page through the article gallery. Each database
 * access in this class opens a new DB on the same path and closes it when done.
 */
package net.soltalix.pmw;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Constitution extends AppCompatActivity implements
        ActionBar.TabListener {

    /**
     * Top-level flipper with one child per tab, in tab order. onCreateOptionsMenu,
     * onOptionsItemSelected and onBackPressed all branch on its displayed child, so the child
     * indices used there must match the tab order.
     */
    ViewFlipper flipper;
    /**
     * Grid of note cards on the Notes tab. Its NoteCards adapter is replaced when result code 10
     * comes back, and destroyed in onDestroy.
     */
    GridView noteList;

    /**
     * Fling limits in pixels and pixels per second. A fling counts as horizontal only if it moves
     * more than 60 along X, drifts no more than 200 along Y, and its X speed is above 100.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_MAX_OFF_PATH = 200;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * Created in onCreate only when the screen is not large, which matches the check in
     * dispatchTouchEvent, its only user.
     */
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clear the shared selections before any view is built, so state kept in General from an
        // earlier visit does not carry into this one.
        General.selSchedule = "";
        General.selChild = "";
        General.sel = "";

        setContentView(R.layout.constitution);
        General.setSystemTheme(getWindow());
        // The same solid colour is applied to the main, split and stacked action bar backgrounds.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#8b0000")));
        getSupportActionBar().setNavigationMode(
                ActionBar.NAVIGATION_MODE_TABS);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Constitution");
        getSupportActionBar().setSubtitle("Republic of Ghana");

        getSupportActionBar().setSplitBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#8b0000")));
        getSupportActionBar().setStackedBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#8b0000")));

        // Tabs are added in the order Preamble, Content, Second Schedule, Glossary, Notes.
        // onTabSelected uses the tab position directly as the flipper child index, so this order
        // must match the order of the flipper's children in the layout.
        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText("Preamble");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setText("Content");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setText("Second Schedule");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setText("Glossary");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setText("Notes");
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        flipper = findViewById(R.id.flipper);
        // Zoom animations play on every tab switch, because setDisplayedChild animates between the
        // outgoing and incoming children.
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.zoom_enter));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.zoom_exit));
        flipper.setFlipInterval(3000);

        DB con = new DB();
        // If the data file cannot be opened, only a toast is shown and the rest of the screen is
        // still built, with the preamble left empty.
        if (!con
                .openDatabase(
                        getExternalFilesDir(null) + "/xls1.db",
                        this)) {
            Toast.makeText(this, "Unanticipated error", Toast.LENGTH_LONG)
                    .show();
        } else {
            WebView preamble = findViewById(R.id.preamble);
            try {
                // The preamble HTML is framed by the html_header string resource, inline
                // line-height CSS and closing tags, with newlines turned into spaces before
                // loading.
                preamble.loadData(
                        getString(R.string.html_header)
                                + " <style>body{line-height:25px} </style> <br/>"
                                + con.fetchSingle(
                                "select content from others where item='Preamble'")
                                .replace("\n", " ") + "</body></html>",
                        "text/html", "utf-8");
                preamble.getSettings().setBuiltInZoomControls(true);
                con.closeDatabase();
            } catch (Exception e) {
                // Any exception while loading the preamble deletes the data file and ends the
                // activity. The return skips the grid and listener setup below, so noteList stays
                // null.
                con.closeDatabase();
                try {
                    new File(getExternalFilesDir(null)
                            + "/xls1.db").delete();
                } catch (Exception e2) {
                }
                Toast.makeText(this, "Data access error. Trya again later",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        noteList = findViewById(R.id.note_details);
        // The Notes grid is set up on every screen size, unlike the small-screen wiring below.
        noteList.setAdapter(new NoteCards(this));

        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        // Small screens get the single-pane list/detail wiring and swipe handling. Large screens
        // are locked to landscape instead and, as onActivityResult shows, rely on the CM1 fragment
        // for content.
        if (!General.isScreenLarge(this)) {
            prepareSmall();
            gestureDetector = new GestureDetector(
                    new MyGestureDetector());
        }

        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Result code 10 rebuilds the notes grid. Result code 20 carries a clause id in the "id" extra
     * and moves the Content tab to that clause.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            noteList.setAdapter(new NoteCards(this));
        } else if (resultCode == 20) {
            DB con = new DB();
            con.openDatabase(
                    getExternalFilesDir(null) + "/xls1.db",
                    this);
            // sel gets the chapter of the clause's article, and selChild gets the article itself.
            General.sel = con.fetchSingle("Select chapter from articles where id=(select article from clauses where id="
                    + data.getStringExtra("id") + ")");
            General.selChild = con.fetchSingle("select article from clauses where id="
                    + data.getStringExtra("id"));

            con.closeDatabase();

            // On small screens the chapter's article gallery is built and shown, and the article
            // matching selChild is selected. That selection fires the gallery listener set in
            // prepareSmall, which fills the clause grid.
            if (!General.isScreenLarge(this)) {
                Gallery gallery = findViewById(R.id.gal);

                // Stored in General.temp because the delayed task below reads the clause id from
                // there after this method has returned.
                General.temp = data.getStringExtra("id");

                gallery.setAdapter(new ArticleList(this, General.sel));
                ((ViewFlipper) findViewById(R.id.contFlipper)).setDisplayedChild(1);

                // If no gallery item matches selChild, the gallery keeps its default selection.
                for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
                    if (String
                            .valueOf(
                                    gallery.getAdapter().getItem(i))
                            .equals(General.selChild)) {
                        gallery.setSelection(i);
                        break;
                    }
                }
                // Give the clause grid time to fill before scrolling to the found clause
                final Timer timer = new Timer();
                // One-shot task that runs after 3000 ms.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Cancelling its own Timer lets the timer thread end after this single
                        // run.
                        timer.cancel();
                        // The grid is a view, so the search for the clause runs on the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Any failure, such as the grid having no adapter yet, is ignored
                                // and leaves the grid's selection unchanged.
                                try {
                                    GridView detail = findViewById(R.id.details);
                                    for (int z = 0; z < detail.getAdapter().getCount(); z++) {
                                        if (String.valueOf(
                                                detail.getAdapter().getItem(
                                                        z)).equals(General.temp)) {
                                            detail.setSelection(z);
                                            break;
                                        }
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                }, 3000);

            } else {
                // On large screens the clause id is handed to the fragment with id CM1 instead of
                // driving the gallery here.
                CMaster1 b = (CMaster1) getSupportFragmentManager().findFragmentById(R.id.CM1);
                b.searchResult(data.getStringExtra("id"));
            }

        }

    }

    /**
     * Shows the flipper child at the tab's position, then rebuilds the options menu, whose items
     * depend on that child.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction ft) {

        try {
            // The first addTab in onCreate selects its tab before flipper is assigned, so this
            // call can throw then. The catch absorbs that, and the flipper starts on child 0
            // anyway.
            flipper.setDisplayedChild(tab.getPosition());
            supportInvalidateOptionsMenu();
        } catch (Exception e) {
        }

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction ft) {

    }

    /**
     * Items are told apart only by their titles, so onOptionsItemSelected must compare against
     * these exact strings. For example, with the Second Schedule tab shown (child 2) the bar gets
     * Read and Copy, while Notes (child 4) gets only New.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        switch (flipper.getDisplayedChild()) {
            case 0:
                menu.add("Read").setIcon(R.drawable.mic).setNumericShortcut('0')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case 1:
                menu.add("Search1").setIcon(R.drawable.search).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case 2:
                menu.add("Read").setIcon(R.drawable.mic).setNumericShortcut('0')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add("Copy").setIcon(R.drawable.copy).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case 3:
                menu.add("Read").setIcon(R.drawable.mic).setNumericShortcut('0')
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add("Copy").setIcon(R.drawable.copy).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case 4:
                menu.add("New").setIcon(R.drawable.ic_action_new)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item without a title is treated as a back press.
        if (item.getTitle() == null) {
            onBackPressed();
            return true;
        }

        if (item.getTitle().equals("Read")) {
            // Read works as a toggle: pressing it while speech is running stops the speech instead
            // of starting new text.
            if (General.Talkative.isTalking()) {
                General.Talkative.stopTalking();
                return true;
            }

            switch (flipper.getDisplayedChild()) {
                case 0:
                    DB con = new DB();
                    con.openDatabase(
                            getExternalFilesDir(null)
                                    + "/xls1.db", this);
                    // The preamble is read again from the database, and
                    // Html.fromHtml(...).toString() removes the markup so only plain text is
                    // spoken.
                    General.Talkative.startTalking(Html
                            .fromHtml(
                                    con.fetchSingle(
                                            "select content from others where item='Preamble'")
                                            .replace("\n", " ")).toString());
                    con.closeDatabase();
                    break;
                case 1:

                    break;
                case 2:
                    try {
                        // The schedule title comes from list3's tag, which its click handler sets.
                        // Before any schedule has been opened the tag is null, so toString throws
                        // and the catch leaves the tab silent.
                        General.Talkative.startTalking(((ListView) findViewById(R.id.list3))
                                .getTag()
                                .toString()
                                .trim()
                                + "; "
                                + ((TextView) findViewById(R.id.details2))
                                .getText().toString()
                                .replace("..", ""));
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    // The glossary detail text already begins with the term, because the list4
                    // click handler puts it there as a heading.
                    General.Talkative.startTalking(((TextView) findViewById(R.id.details3))
                            .getText().toString());
                    break;
                default:
                    break;
            }
        } else if (item.getTitle().equals("Copy")) {
            switch (flipper.getDisplayedChild()) {
                case 1:
                    break;
                // Copy puts the tag title, "; " and the detail text on the clipboard. As with
                // Read, a missing tag throws, the catch swallows it, and no toast appears.
                case 2:
                    try {
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                                .setText(((ListView) findViewById(R.id.list3))
                                        .getTag()
                                        .toString()
                                        .trim()
                                        + "; "
                                        + ((TextView) findViewById(R.id.details2))
                                        .getText().toString());
                        Toast.makeText(this, "Copied to clipboard",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                                .setText(((ListView) findViewById(R.id.list4))
                                        .getTag()
                                        .toString()
                                        .trim()
                                        + "; "
                                        + ((TextView) findViewById(R.id.details3))
                                        .getText().toString());
                        Toast.makeText(this, "Copied to clipboard",
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        } else if (item.getTitle().equals("New")) {

        } else if (item.getTitle().toString().toLowerCase().contains("consti")) {
            // The action bar title set in onCreate, "Constitution", contains this text, so any
            // item with that title leads back.
            onBackPressed();
        } else if (item.getTitle().toString().toLowerCase().contains("apps")
                || item.getTitle().toString().toLowerCase().contains("feedback")
                || item.getTitle().toString().toLowerCase().contains("about")) {

        } else if (item.getTitle().toString().equals("Search1")) {
            // Opens the search screen with request code 10. Its outcome returns through
            // onActivityResult, which branches on the result code rather than the request code.
            this.startActivityForResult(new Intent(this,
                    Search_Constitution.class), 10);
        }
        return true;
    }

    /**
     * On small screens, Back first returns the nested flipper of the current tab (content,
     * schedule or glossary) from its detail child 1 to its list child 0, and finishes only when
     * that list is already shown. For example, on the Content tab with an article gallery open,
     * one Back shows the chapter list and a second Back closes the screen. Large screens, and the
     * Preamble and Notes tabs, finish at once.
     */
    @Override
    public void onBackPressed() {

        if (flipper.getDisplayedChild() == 1 && !General.isScreenLarge(this)) {
            if (((ViewFlipper) findViewById(R.id.contFlipper))
                    .getDisplayedChild() == 1) {
                ((ViewFlipper) findViewById(R.id.contFlipper))
                        .setDisplayedChild(0);
            } else {
                finish();
            }
        } else if (flipper.getDisplayedChild() == 2 && !General.isScreenLarge(this)) {
            if (((ViewFlipper) findViewById(R.id.schedule))
                    .getDisplayedChild() == 1) {
                ((ViewFlipper) findViewById(R.id.schedule))
                        .setDisplayedChild(0);
            } else {
                finish();
            }
        } else if (flipper.getDisplayedChild() == 3 && !General.isScreenLarge(this)) {
            if (((ViewFlipper) findViewById(R.id.glosary))
                    .getDisplayedChild() == 1) {
                ((ViewFlipper) findViewById(R.id.glosary))
                        .setDisplayedChild(0);
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Wires the small-screen navigation. On the Content tab, a chapter list leads to an article
     * gallery, which leads to a clause grid. On the schedule and glossary tabs, a list leads to a
     * detail view, and each click stores the chosen title as the list's tag for the menu actions.
     */
    private void prepareSmall() {
        ListView chapterList = findViewById(R.id.list1);
        chapterList.setAdapter(new ChaptersList(this));
        chapterList.setBackgroundColor(Color.parseColor("#8b0000"));
        ((ViewFlipper) findViewById(R.id.contFlipper))
                .setInAnimation(this, R.anim.slide_right);
        ((ViewFlipper) findViewById(R.id.schedule))
                .setInAnimation(this, R.anim.slide_left);
        // The tapped chapter row's tag string goes to a new ArticleList for the gallery, and then
        // the gallery child of contFlipper is shown.
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((Gallery) findViewById(R.id.gal))
                        .setAdapter(new ArticleList(
                                Constitution.this, view.getTag()
                                .toString()));
                ((ViewFlipper) findViewById(R.id.contFlipper)).setDisplayedChild(1);
            }
        });

        ((Gallery) findViewById(R.id.gal))
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Runs whenever a gallery article becomes selected, whether by tap, fling or
                    // setSelection. It rebuilds the clause grid from that article view's tag and
                    // passes the title view to ClauseList. Errors are ignored, so the old grid
                    // stays.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        try {
                            ((GridView) findViewById(R.id.details))
                                    .setAdapter(new ClauseList(
                                            Constitution.this, view
                                            .getTag().toString(),
                                            findViewById(R.id.title)));

                            view.setAlpha(1);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        ((ListView) findViewById(R.id.list3))
                .setAdapter(new ScheduleList(this));

        ((ListView) findViewById(R.id.list3))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Finds the schedule body by its shown title. The title is trimmed, its
                        // newlines removed and its single quotes doubled so it fits inside the
                        // quoted SQL literal; for example, Chief's becomes 'Chief''s'.
                        DB con = new DB();
                        con.openDatabase(
                                getExternalFilesDir(null)
                                        + "/xls1.db",
                                Constitution.this);
                        ((TextView) findViewById(R.id.details2))
                                .setText(Html
                                        .fromHtml(con
                                                .fetchSingle("select content from schedules where title='"
                                                        + ((TextView) view)
                                                        .getText()
                                                        .toString()
                                                        .trim()
                                                        .replace("\n",
                                                                "")
                                                        .replace("'", "''")
                                                        + "'")));
                        ((ViewFlipper) findViewById(R.id.schedule))
                                .setDisplayedChild(1);
                        // The connection is closed only after the text has been set. The tapped
                        // title is then saved as list3's tag, which Read and Copy read back.
                        con.closeDatabase();

                        ((ListView) findViewById(R.id.list3)).setTag(((TextView) view)
                                .getText());
                    }
                });
        ((ListView) findViewById(R.id.list4))
                .setAdapter(new GlossaryList(this));

        ((ListView) findViewById(R.id.list4))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Shows the term as an h4 heading above its explanation. The lookup trims
                        // the term and doubles single quotes for the SQL literal, but unlike the
                        // schedule lookup it keeps inner newlines.
                        DB con = new DB();
                        con.openDatabase(
                                getExternalFilesDir(null)
                                        + "/xls1.db",
                                Constitution.this);
                        ((TextView) findViewById(R.id.details3))
                                .setText(Html
                                        .fromHtml("<h4>"
                                                + ((TextView) view)
                                                .getText()
                                                + "</h4>"
                                                + con.fetchSingle("select explanation from glossary where term='"
                                                + ((TextView) view)
                                                .getText()
                                                .toString()
                                                .trim()
                                                .replace("'", "''")
                                                + "'")));
                        ((ViewFlipper) findViewById(R.id.glosary))
                                .setDisplayedChild(1);
                        // The term saved as list4's tag afterwards is what Copy puts in front of
                        // the explanation.
                        con.closeDatabase();

                        ((ListView) findViewById(R.id.list4)).setTag(((TextView) view)
                                .getText());
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the screen-size flag under the key "large".
        outState.putBoolean("large", General.isScreenLarge(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // noteList is null when onCreate ended early, for example after a failed preamble load
        // calls finish before the grid is looked up.
        if (noteList != null) ((NoteCards) noteList.getAdapter()).destroy();

    }

    /**
     * Gesture listener fed by dispatchTouchEvent on small screens. Horizontal flings step the
     * article gallery one item forward or back.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements
            View.OnClickListener {
        Dialog popup;
        Gallery gal;

        /**
         * Returns false for flings that are too vertical, too short or too slow, or that throw. At
         * either end of the gallery it returns true without moving. For example, a fling from
         * x=300 to x=200 at 150 px/s with 40 px of vertical drift moves from item 2 to item 3,
         * provided the gallery has at least four items.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                int forward = 0, reverse = 0;
                gal = findViewById(R.id.gal);

                // Too much vertical drift means a scroll rather than a swipe, so the gallery is
                // left alone.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    forward = gal.getSelectedItemPosition() + 1;
                    if (gal.getCount() > forward) {
                        gal.setSelection(forward);
                        gal.forceLayout();
                    } else {
                        return true;
                    }

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    reverse = gal.getSelectedItemPosition() - 1;
                    // reverse >= 0 stops a left-to-right fling on the first item from selecting
                    // position -1.
                    if (gal.getCount() > reverse && reverse >= 0) {
                        gal.setSelection(reverse);
                        gal.forceLayout();
                    } else {
                        return true;
                    }

                } else {
                    return false;
                }
                // The direction is tested again to find which position was just selected, and the
                // adapter item there is made opaque. Any exception in this step, including a
                // failed cast, is ignored.
                try {
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        ((View) gal.getItemAtPosition(forward)).setAlpha(1);
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        ((View) gal.getItemAtPosition(reverse)).setAlpha(1);
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Every touch first reaches the views normally through super, whose return value is dropped.
     * On small screens the gesture detector also sees the touch, and its answer becomes the return
     * value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if (!General.isScreenLarge(this)) {
            return gestureDetector.onTouchEvent(ev);
        }
        return true;
    }
}
