/*
 * Starts the app: on first run it copies two databases and a zipped data set out of the assets
 * into app storage and unpacks the zip, then builds the menu grid and the page flipper that other
 * classes reach through General.flipper. Every page change goes through showPage, which moves the
 * flipper, sets the action-bar subtitle from TITLES and fills the page only when it needs to. The
 * titbits page gets its contents from the server with a Volley POST and keeps them in the list's
 * adapter, so later visits reuse them. The talk helper started in onCreate is torn down in
 * onDestroy.
 */
package net.soltalix.pmw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * The launcher. General.flipper holds four pages: 0 the six-entry menu (ImageApt), 1 Overview,
 * 2 Messages, 3 the titbits feed. The options menu switches pages; the extra noti=2010 (a
 * message notification) opens page 2.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * These values are flipper child indexes and also indexes into TITLES, so both must stay in
     * the same order as the pages in the layout.
     */
    static final int MENU = 0, OVERVIEW = 1, MESSAGES = 2, TITBITS = 3;
    /**
     * Indexed by page number in showPage; for example, MESSAGES (2) gives the subtitle "Messages".
     */
    static final String[] TITLES = {"Parliament of Ghana", "Overview", "Messages", "Titbits"};
    /**
     * Its adapter stays null until a server reply parses, and showPage uses that null as its "not
     * loaded yet" test.
     */
    ListView titbits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First run, or local data lost: any of the three files missing sets everything up again.
        if (!new File(getExternalFilesDir(null), "xls1.db").exists()
                || !new File(getExternalFilesDir(null), "standing.db").exists()
                || !new File(General.getPath(this), "main").exists()) {
            // The copies must come before the unzip, because the archive is read from the external
            // files dir it was just copied into.
            General.copyAssetToAppDir("xls1.db", this);
            General.copyAssetToAppDir("standing.db", this);
            General.copyAssetToAppDir("data.zip", this);
            // Unpacks into General.getPath, where the check above looks for "main"; the copied zip
            // is then deleted because only its contents are needed.
            new Decompress(getExternalFilesDir(null) + "/data.zip", General.getPath(this) + "/").unzip();
            new File(getExternalFilesDir(null), "data.zip").delete();
        }
        // Paired with destroyTalk in onDestroy.
        General.Talkative.initTalk(this);

        General.setSystemTheme(getWindow());
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Parliamentary Watch");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        // Stored statically so showPage, onBackPressed and other classes can switch pages; it must
        // be set before the showPage calls at the end of onCreate.
        General.flipper = findViewById(R.id.flipper);
        titbits = findViewById(R.id.titbits);
        GridView grid = findViewById(R.id.main_grid);
        grid.setAdapter(new ImageApt(this));
        // The positions follow ImageApt's items; the submenu buttons of rows 2 and 3 start their
        // own screens.
        grid.setOnItemClickListener((parent, view, i, l) -> {
            switch (i) {
                case 0:
                    startActivity(new Intent(this, Constitution.class));
                    break;
                case 1:
                    startActivity(new Intent(this, StandingOrders.class));
                    break;
                case 2:
                    startActivity(new Intent(this, Legislators.class));
                    break;
                case 3:
                    startActivity(new Intent(this, Agenda.class));
                    break;
                case 4:
                    startActivity(new Intent(this, News.class));
                    break;
                case 5:
                    startActivity(new Intent(this, Business.class).putExtra("choice", 10));
                    break;
            }
        });

        if (getIntent().getIntExtra("noti", 0) == 2010) {
            // The notification is cancelled by the same id 2010 so it goes away; any failure here
            // is swallowed so the page still opens.
            try {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2010);
            } catch (Throwable ignored) {}
            showPage(MESSAGES);
        } else {
            showPage(MENU);
        }
    }

    /**
     * Shows a page and fills it: Overview is added once, Messages is rebuilt each time so it shows
     * the latest stored message, and the titbits are fetched until a reply has filled the list.
     */
    void showPage(int page) {
        General.flipper.setDisplayedChild(page);
        getSupportActionBar().setSubtitle(TITLES[page]);
        FragmentManager fm = getSupportFragmentManager();
        // Overview is added only while its frame holds no fragment, so repeat visits keep the
        // first instance and its state.
        if (page == OVERVIEW && fm.findFragmentById(R.id.overview_frame) == null) {
            fm.beginTransaction().add(R.id.overview_frame, new Overview()).commit();
        } else if (page == MESSAGES) {
            // replace discards any earlier Messages fragment in the frame.
            fm.beginTransaction().replace(R.id.messages_frame, new Messages()).commit();
        } else if (page == TITBITS && titbits.getAdapter() == null) {
            loadTitbits();
        }
    }

    /**
     * POSTs action 150; the reply is a JSON array of titbits for the TitBits adapter.
     */
    void loadTitbits() {
        // Without a network nothing is queued and the adapter stays null, so the next visit
        // retries.
        if (!General.isNetworkAvailable(this)) {
            Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, General.getServerPath(this) + "pmwapi/infoloader.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must parse to a JSON array; malformed text, an object or a bare
                    // value throws (JSONException or ClassCastException), leaves the adapter null
                    // and shows the message below instead.
                    titbits.setAdapter(new TitBits(MainActivity.this, (JSONArray) new JSONTokener(response).nextValue()));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Nothing was found", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error reaches this listener, not only timeouts, and all of them
                // show the same text.
                Toast.makeText(MainActivity.this, "Ooops! Connection timeout", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("apikey", getString(R.string.api_key));
                params.put("action", "150");
                return params;
            }
        };
        // Volley runs the request on its own threads and delivers the callbacks above on the main
        // thread, where they touch titbits.
        General.getQueue(this).add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so nothing else acts on it; unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.show_menu:
                showPage(MENU);
                return true;
            case R.id.show_overview:
                showPage(OVERVIEW);
                return true;
            case R.id.show_messages:
                showPage(MESSAGES);
                return true;
            case R.id.show_titbits:
                showPage(TITBITS);
                return true;
            case R.id.open_settings:
                startActivity(new Intent(this, Settings.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns to the menu page first, and only leaves from there.
     */
    @Override
    public void onBackPressed() {
        if (General.flipper.getDisplayedChild() != MENU) showPage(MENU);
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initTalk set up in onCreate.
        General.Talkative.destroyTalk();
    }
}
