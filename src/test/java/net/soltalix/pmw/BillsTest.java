/*
 * Robolectric tests of the bills screens against files the stub server serves from its data
 * folder, reusing BusinessTest's helpers through a static import. The phone test covers the list
 * icons, a search with a hit and a miss, opening the chosen bill in BillsSmall, and a refused
 * storage permission. The large-land test expects a bill to be shown beside the list without a
 * tap, exports the selected bill and checks the no-network alert. The last test checks that a
 * missing document ends in an error toast with the progress closed.
 */
package net.soltalix.pmw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static net.soltalix.pmw.BusinessTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BillsTest extends Host {

    @Test
    public void phoneBillsSearchOpenThePdfAndExportWaitsForPermission() throws Exception {
        Bills bills = Robolectric.buildActivity(Bills.class).setup().get();
        ListView list = bills.findViewById(R.id.list1);
        // Loading is asynchronous, so the test waits for the adapter before asserting.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Rows 0 and 1 expect different icon resources, so the adapter must choose the drawable
        // for each bill rather than use one for all.
        assertEquals(R.drawable.file, icon(list, 0));
        assertEquals(R.drawable.file_outline, icon(list, 1));

        SearchView search = (SearchView) item(bills, "Search").getActionView();
        search.setQuery("health", true);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Public Health (Amendment) Bill, 2024", text(list, 0));
        // A search with no hits shows the popup and keeps the previous result, which is why the
        // count is still 1.
        search.setQuery("tobacco", true);
        waitFor(() -> "Nothing found".equals(alert()));
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The bill's file name travels as the Intent action, and BillsSmall is started with that
        // same Intent.
        Intent intent = started(bills);
        assertEquals("public-health-bill.pdf", intent.getAction());
        BillsSmall small = Robolectric.buildActivity(BillsSmall.class, intent).setup().get();
        PDFView pdf = small.findViewById(R.id.pdfView);
        waitFor(() -> pdf(pdf) != null);
        // Compared byte for byte with the file on disk, so the view must hold exactly what the
        // server sent.
        assertArrayEquals(served("bills/public-health-bill.pdf"), pdf(pdf));

        // Export asks first; a refusal downloads nothing.
        tap(small, "Export");
        // Accepting the rationale dialog leads to the system permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(small).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(small).getLastRequestedPermission();
        // The request is answered by hand as denied, so no download may be queued.
        small.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads(small).getRequestCount());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largeBillsShowBesideTheListExportAndNeedTheNetwork() throws Exception {
        Bills bills = Robolectric.buildActivity(Bills.class).setup().get();
        ListView list = bills.findViewById(R.id.list1);
        PDFView pdf = bills.findViewById(R.id.leader2);
        // On a large screen a bill loads with no tap, and the first one shown must be the water
        // resources bill.
        waitFor(() -> pdf(pdf) != null);
        assertArrayEquals(served("bills/water-resources-bill.pdf"), pdf(pdf));

        byte[] road = served("bills/road-safety-bill.pdf");
        // Clicking row 2 must replace the shown document with that row's bill.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> Arrays.equals(road, pdf(pdf)));
        // Granted beforehand, so Export downloads at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(bills, "Export");
        assertDownload(bills, SERVER + "/epanel/docs/bills/road-safety-bill.pdf", "road-safety-bill.pdf");

        // The network is removed after the page has loaded, so the next search has to notice it
        // and show the alert.
        offline();
        ((SearchView) item(bills, "Search").getActionView()).setQuery("road", true);
        waitFor(() -> "No Internet".equals(alert()));
    }

    @Test
    public void aBillThatFailsToDownloadClosesTheProgressAndSaysSo() throws Exception {
        // An action naming a file the server does not have drives the download failure path.
        BillsSmall small = Robolectric.buildActivity(BillsSmall.class, new Intent("missing.pdf")).setup().get();
        waitFor(() -> "Unanticipated error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(small.progress.isShowing());
    }

    /**
     * Returns the resource id that a row's left compound drawable was created from.
     */
    static int icon(ListView list, int i) {
        TextView row = (TextView) list.getAdapter().getView(i, null, list);
        return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
