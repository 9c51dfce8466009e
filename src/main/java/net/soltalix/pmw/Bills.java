/*
 * Hosts the bill list in fragment leader1 and, when the layout includes it, the bill viewer in
 * leader2. Submitting the search box reloads the list with the query. An "Export" menu item is
 * added only when the viewer is present. It exports the viewer's current path and file through
 * General.exportFile. A permission grant reruns the same export. On creation the activity fixes
 * orientation by screen size and cancels the notification it was launched from.
 */
package net.soltalix.pmw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class Bills extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills);
        General.setSystemTheme(getWindow());
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Bills/CI/LI/EI");
        actionbar.setSubtitle("Parliament of Ghana");
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));

        // Large screens clear General.sel, so no bill stays highlighted from an earlier visit.
        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            General.sel = null;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id comes from the "noti" extra, defaulting to 2002. Any failure
            // here is ignored.
            nm.cancel(getIntent().getIntExtra("noti", 2002));
        } catch (Throwable ignored) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.leg_menu, menu);

        // The action view of the search item must be the support SearchView for this cast to
        // succeed.
        SearchView sv = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                ((BillsMaster) getSupportFragmentManager().findFragmentById(R.id.leader1)).load(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not search.
                return true;
            }
        });

        // The viewer fragment exists only in the two-pane layout, so single-pane screens get no
        // Export item.
        if (getSupportFragmentManager().findFragmentById(R.id.leader2) != null) {
            menu.add("Export").setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BillsDetails details = (BillsDetails) getSupportFragmentManager().findFragmentById(R.id.leader2);
        // A null title is treated as the home/up button.
        if (item.getTitle() == null) {
            finish();
        } else {
            if (item.getTitle().equals("Export")) {
                // Before any bill has been loaded, the viewer's path and file are both null.
                General.exportFile(details.getPath(), details.getFile(), "Downloading business document", details.getFile(), this);
            } else {
                // Other titled items return false so that fragments get a chance to handle them.
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels croutons so none queued for this activity are shown after it is gone.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            BillsDetails details = (BillsDetails) getSupportFragmentManager().findFragmentById(R.id.leader2);
            // Only the first result is checked. An empty result array or a missing viewer throws
            // and is ignored.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                General.exportFile(details.getPath(), details.getFile(), "Downloading business document", details.getFile(), this);
            }
        } catch (Exception err) {

        }
    }

}
