/*
 * Host activity for two fragments, R.id.leader1 (the master list) and R.id.leader2 (the details
 * pane), which browse one category of documents. The category comes from the intent's "choice"
 * extra. onCreate titles the action bar by choice, cancels a notification and sets the
 * orientation, and on large screens it also clears General.sel. Search opens a date-range picker
 * whose result reloads the master fragment's list. Export, and onRequestPermissionsResult after a
 * grant, pass the details fragment's path and file to General.exportFile. Export is added to the
 * menu only when the details fragment exists.
 */
package net.soltalix.pmw;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Calendar;

public class Business extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        General.setSystemTheme(getWindow());
        setContentView(R.layout.business);
        ActionBar actionBar = getSupportActionBar();
        // -1 when the extra is absent; only 0, 1, 2, 3 and 10 set a title, so any other value
        // leaves it unset.
        int choice = getIntent().getIntExtra("choice", -1);

        switch (choice) {
            case 0:
                actionBar.setTitle("Order Papers");
                break;
            case 1:
                actionBar.setTitle("Votes & Proceedings");
                break;
            case 2:
                actionBar.setTitle("Official Report (Hansard)");
                break;
            case 3:
                actionBar.setTitle("Business Statements");
                break;
            case 10:
                actionBar.setTitle("Research & Publications");
                break;
        }

        actionBar.setSubtitle("Parliament of Ghana");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setHomeButtonEnabled(true);

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        try {

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification whose id is in the "noti" extra, or 2002 when that extra is
            // absent; any failure here is ignored.
            notificationManager.cancel(getIntent().getIntExtra("noti", 2002));
        } catch (Throwable ignored) {

        }
        if (General.isScreenLarge(Business.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // General.sel holds the selected file tag, which BusinessList highlights on large
            // screens; clearing it leaves no row highlighted until a new pick.
            General.sel = null;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Crouton.cancelAllCroutons();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded; this method decides the return value itself.
        super.onOptionsItemSelected(item);

        // A null title ends the activity.
        if (item.getTitle() == null) {
            finish();
        } else if (item.getTitle().equals("Search")) {
            // Today seeds the picker's start date and the upper bound of its year range.
            Calendar now = Calendar.getInstance();
            DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

                    BusinessMaster master = (BusinessMaster) getSupportFragmentManager().findFragmentById(R.id.leader1);
                    // Picker months are zero-based, hence +1, and no field is zero-padded. For
                    // example, 3 Feb 2019 to 15 Mar 2019 gives "2019-2-3" and "2019-3-15".
                    master.load(String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth), String.valueOf(yearEnd) + "-" + String.valueOf(monthOfYearEnd + 1) + "-" + String.valueOf(dayOfMonthEnd));

                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            picker.setStartTitle("Search from");
            picker.setEndTitle("Search to");
            // No date after today can be picked.
            picker.setMaxDate(Calendar.getInstance());
            // Years run from 1993 up to the current year.
            picker.setYearRange(1993, now.get(Calendar.YEAR));
            picker.setThemeDark(true);
            picker.show(getFragmentManager(), "j");
        } else {
            // Any other title without "Export" returns false, so the item is left unhandled here.
            if (!item.getTitle().toString().contains("Export")) {
                return false;
            }
            // Cast without a null check; onCreateOptionsMenu adds Export only when this fragment
            // exists.
            BusinessDetails details = (BusinessDetails) getSupportFragmentManager().findFragmentById(R.id.leader2);
            General.exportFile(details.getPath(),
                    details.getFile(), "Downloading business document", details.getFile(), Business.this);

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If leader2 is absent, the calls on details throw; an empty grant array also throws, and
        // both land in the catch.
        try {   BusinessDetails details = (BusinessDetails) getSupportFragmentManager().findFragmentById(R.id.leader2);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                General.exportFile(details.getPath(),
                        details.getFile(), "Downloading business document", details.getFile(), Business.this);
            }
        }catch (Exception s){


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search is always present.
        MenuItem add = menu.add("Search");
        add.setIcon(R.drawable.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Whether leader2 exists decides whether Export is offered.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.leader2);
        if (frag != null) {
            add = menu.add("Export");
            add.setIcon(R.drawable.ic_action_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }


        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }


}
