/*
 * Checks the test app's image list: each of four rows shows a URL from the urllist array and the
 * image served for it. That image is decoded from the same file the local server serves. A second
 * activity's first row is checked at once, without waiting, which shows its image came from the
 * memory cache.
 */
package net.soltalix.pmw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testapp.activity.R;
import testapp.activity.TestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageListTest extends Host {

    /** Whether the row shows the image the server stand-in serves for its URL. */
    private static boolean showsServedImage(View row) {
        String url = ((TextView) row.findViewById(R.id.url)).getText().toString();
        Drawable d = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        // The path after "/epanel/", whose 8 characters are skipped, names the file under
        // stubs/server/data/epanel/.
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/epanel/" + url.substring(url.indexOf("/epanel/") + 8));
        // sameAs compares dimensions and pixels, so a placeholder drawable or another image fails.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(served);
    }

    @Test
    public void listShowsEachUrlWithItsImage() throws Exception {
        ListView list = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.listView);
        // Images load asynchronously, so the looper keeps running until all four rows show theirs.
        waitFor(() -> list.getChildCount() == 4 && showsServedImage(list.getChildAt(0)) && showsServedImage(list.getChildAt(1))
                && showsServedImage(list.getChildAt(2)) && showsServedImage(list.getChildAt(3)));
        String[] urls = list.getResources().getStringArray(R.array.urllist);
        for (int i = 0; i < 4; i++) {
            assertEquals(urls[i], ((TextView) list.getChildAt(i).findViewById(R.id.url)).getText().toString());
        }

        // Opened again, the rows take the images from the memory cache at once.
        ListView again = Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.listView);
        // No waitFor here: an image still being loaded from the network would not be showing yet.
        assertTrue(showsServedImage(again.getChildAt(0)));
    }
}
