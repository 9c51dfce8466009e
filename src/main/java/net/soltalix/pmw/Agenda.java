/*
 * Shows a fixed menu of parliamentary business categories and opens the screen for the row the
 * user taps. When the launching intent carries an "ID" extra, an AgendaContent fragment for that
 * agenda entry is stacked over the menu. The screen orientation is locked by screen size each time
 * the activity resumes. The up button pops that fragment or closes the activity, and the
 * fragment's own "Comment" and "View" items are passed through to it.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

public class Agenda extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the action bar and content are set up, so the zoom animation applies to this
        // activity's entrance.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Parliamentary Business");
        actionBar.setSubtitle("Parliament of Ghana");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
        General.setSystemTheme(getWindow());
        setContentView(R.layout.articles);

        ListView list = findViewById(R.id.flipper);
        list.setAdapter(new PBList(Agenda.this));

        // Positions 0 to 2 pass their own index as "choice" to Business. 3 opens Bills and 4 opens
        // Media. 5 opens Business with choice 3. Any other position does nothing.
        list.setOnItemClickListener((parent, view, i, l) -> {
            switch (i) {
                case 0:
                case 1:
                case 2:
                    startActivity(new Intent(view.getContext(), Business.class).putExtra("choice", i));
                    break;
                case 3:
                    startActivity(new Intent(view.getContext(), Bills.class));
                    break;
                case 4:
                    startActivity(new Intent(view.getContext(), Media.class));
                    break;
                case 5:
                    startActivity(new Intent(view.getContext(), Business.class).putExtra("choice", 3));
                    break;
            }
        });

        // An agenda entry named by the intent opens on top of the menu.
        if (getIntent().getStringExtra("ID") != null) {
            AgendaContent content = new AgendaContent();
            Bundle args = new Bundle();
            args.putString("ID", getIntent().getStringExtra("ID"));
            content.setArguments(args);
            // addToBackStack(null) lets the fragment be popped instead of the whole activity
            // closing.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, content).addToBackStack(null).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume, so the lock is applied again every time the activity comes back to the
        // front.
        if (General.isScreenLarge(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Items with no title are handled here as home/up. "Comment" and "View" return false so
        // the fragment's handler gets them. Any other titled item is consumed without doing
        // anything.
        if (item.getTitle() != null) {
            if (item.getTitle().equals("Comment") || item.getTitle().equals("View")) {
                return false;
            }
        } else {
            // With more than one back stack entry, only the top one is popped. With 0 or 1, the
            // activity finishes, so up from the single fragment added in onCreate closes the whole
            // screen.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                finish();
            }
        }
        return true;
    }
}
