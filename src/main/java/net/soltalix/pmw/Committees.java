/*
 * Hosts the committees layout, themes the window and action bar, and locks orientation on each
 * resume: landscape on large screens, portrait on others.
 */
package net.soltalix.pmw;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class Committees extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.committees);

        General.setSystemTheme(this.getWindow());
        if (General.isScreenLarge(this))
        {
            // Clearing the shared selection before any row is drawn means no committee starts
            // highlighted, because CommitteesList compares each row's tag with General.sel.
            General.sel = null;
        }

        final ActionBar bar = getSupportActionBar();

        bar.setTitle("Committees");
        bar.setSubtitle("Parliament of Ghana");
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        bar.setHomeButtonEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only an item with no title closes the activity; every other item is reported as handled
        // and does nothing.
        if (item.getTitle() == null) {
            finish();
        }

        return  true;
    }
}
