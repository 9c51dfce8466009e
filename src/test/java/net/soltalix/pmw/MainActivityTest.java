package net.soltalix.pmw;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends Host {

    @Test
    public void menuShowsTheSixSections() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.main_grid);
        assertEquals(6, grid.getAdapter().getCount());
        LinearLayout first = (LinearLayout) grid.getAdapter().getView(0, null, grid);
        assertEquals("Constitution", ((TextView) first.findViewById(R.id.title)).getText().toString());
    }
}
