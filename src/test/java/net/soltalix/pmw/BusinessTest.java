/*
 * Robolectric tests of the Agenda menu, the Business paper lists, the small-screen paper view,
 * PDFMaster and the failure paths, run against a stub server at SERVER; the served files are also
 * read from disk to compare bytes. The static helpers at the end are shared with BillsTest: they
 * read private fields by reflection, find action-bar items by title, call the date picker's
 * listener directly, inspect the shadow DownloadManager and turn off the shadow network. The tests
 * wait for asynchronous loads before asserting. A failed load must both show a message and stop
 * the progress indicator.
 */
package net.soltalix.pmw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.github.barteksc.pdfviewer.PDFView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BusinessTest extends Host {
    /**
     * Loopback port of the stub server; download URLs are checked as this value joined with paths
     * such as "epanel/docs/pb/...", so the trailing slash belongs to it.
     */
    static final String SERVER = "http://127.0.0.1:8085/";

    @Test
    public void agendaOpensEachSectionAndEachChoiceListsItsPapers() throws Exception {
        Agenda agenda = Robolectric.buildActivity(Agenda.class).setup().get();
        ListView menu = agenda.findViewById(R.id.flipper);
        assertEquals(6, menu.getAdapter().getCount());
        // All three arrays are indexed by menu position.
        String[] titles = {"Order Papers", "Votes & Proceedings", "Official Report (Hansard)", "Bills", "Proceedings (Video)", "Business Statement"};
        String[] firstPaper = {"Order Paper, 12 March 2024", "Votes and Proceedings, 12 March 2024", "Official Report, 12 March 2024",
                null, null, "Business Statement, week of 11 March 2024"};
        Class<?>[] opens = {Business.class, Business.class, Business.class, Bills.class, Media.class, Business.class};
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((TextView) row(menu, i).findViewWithTag("txt")).getText().toString());
            menu.performItemClick(row(menu, i), i, i);
            Intent intent = started(agenda);
            assertEquals(opens[i].getName(), intent.getComponent().getClassName());
            if (firstPaper[i] == null) continue;
            // The choice extra equals the position for the first three entries, but the Business
            // Statement at position 5 passes 3: i=2 expects 2, i=5 expects 3.
            assertEquals(i == 5 ? 3 : i, intent.getIntExtra("choice", -1));
            Business business = Robolectric.buildActivity(Business.class, intent).setup().get();
            ListView list = business.findViewById(R.id.list1);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(firstPaper[i], text(list, 0));
        }
    }

    @Test
    public void phonePapersSearchByDatesOpenThePdfAndExportAfterPermission() throws Exception {
        Business business = Robolectric.buildActivity(Business.class, new Intent().putExtra("choice", 0)).setup().get();
        ListView list = business.findViewById(R.id.list1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The phone list screen has no Export item; it appears on the paper screen.
        assertNull(item(business, "Export"));

        // Months are zero-based as in the picker's listener, so 2 is March; 1 to 31 March keeps
        // only the 12 March paper out of the two.
        pickDates(business, 2024, 2, 1, 2024, 2, 31);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Order Paper, 12 March 2024", text(list, 0));
        // A range over 2023 finds nothing, so the popup appears and the earlier single result
        // stays.
        pickDates(business, 2023, 0, 1, 2023, 11, 31);
        waitFor(() -> "Nothing found".equals(alert()));
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = started(business);
        assertEquals("op-2024-03-12.pdf", intent.getAction());
        BusinessSmall small = Robolectric.buildActivity(BusinessSmall.class, intent).setup().get();
        PDFView pdf = small.findViewById(R.id.pdfView);
        waitFor(() -> pdf(pdf) != null);
        assertArrayEquals(served("pb/op-2024-03-12.pdf"), pdf(pdf));
        // Child 1 of the paper screen's flipper is expected once the PDF has loaded.
        assertEquals(1, ((ViewFlipper) small.findViewById(R.id.flipper)).getDisplayedChild());

        tap(small, "Export");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission required", shadowOf(ask).getTitle().toString());
        // Until the dialog is accepted, Export has queued no download.
        assertEquals(0, downloads(small).getRequestCount());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(small).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(small).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded in the shadow application so later permission checks pass, and is
        // also delivered as the callback result so the activity goes on to download.
        small.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertDownload(small, SERVER + "epanel/docs/pb/op-2024-03-12.pdf", "op-2024-03-12.pdf");
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largePublicationsShowBesideTheListAndExport() throws Exception {
        // choice 10 is the publications list, the same extra MainActivity passes for its sixth
        // menu entry.
        Business business = Robolectric.buildActivity(Business.class, new Intent().putExtra("choice", 10)).setup().get();
        ListView list = business.findViewById(R.id.list1);
        PDFView pdf = business.findViewById(R.id.pdfView);
        waitFor(() -> pdf(pdf) != null);
        // A publication row joins title, authors and date into one text.
        assertEquals("Budget Brief 2024\n\nAuthor(s): Research Department - 2024-02-10", text(list, 0));
        assertArrayEquals(served("pub/budget-brief-2024.pdf"), pdf(pdf));

        byte[] guide = served("pub/committee-guide.pdf");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> Arrays.equals(guide, pdf(pdf)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(business, "Export");
        assertDownload(business, SERVER + "epanel/docs/pub/committee-guide.pdf", "committee-guide.pdf");
    }

    @Test
    public void pdfMasterShowsTheDocumentOrTheError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFMaster.class)
                .putExtra("tit", "Order Paper").putExtra("path", "or-2024-03-12.pdf").putExtra("type", "0");
        PDFMaster master = Robolectric.buildActivity(PDFMaster.class, intent).setup().get();
        PDFView pdf = master.findViewById(R.id.pdfView);
        waitFor(() -> pdf(pdf) != null);
        assertArrayEquals(served("pb/or-2024-03-12.pdf"), pdf(pdf));
        // Reads PDFView's private pageCount; the served order paper has two pages.
        assertEquals(2, field(pdf, "pageCount"));
        assertEquals("Order Paper", master.getSupportActionBar().getSubtitle());

        PDFMaster pub = Robolectric.buildActivity(PDFMaster.class, new Intent(intent).putExtra("path", "budget-brief-2024.pdf").putExtra("type", "10")).setup().get();
        waitFor(() -> pdf(pub.findViewById(R.id.pdfView)) != null);
        assertArrayEquals(served("pub/budget-brief-2024.pdf"), pdf(pub.findViewById(R.id.pdfView)));

        // The same intent is reused with a path the server lacks; the error popup must appear and
        // the progress dialog must be closed.
        PDFMaster missing = Robolectric.buildActivity(PDFMaster.class, intent.putExtra("path", "missing.pdf")).setup().get();
        waitFor(() -> "Unanticipated error".equals(alert()));
        assertFalse(missing.progress.isShowing());
    }

    @Test
    public void papersThatCannotLoadStopTheProgressAndSayWhy() throws Exception {
        // server comes from Host; stopping it makes the list request fail, so the error path runs.
        server.stop();
        Business business = Robolectric.buildActivity(Business.class, new Intent().putExtra("choice", 0)).setup().get();
        waitFor(() -> "Unanticipated error".equals(alert()));
        assertFalse(spinning(business));

        // With no active network the screen shows its alert at once, so no wait is needed before
        // asserting.
        offline();
        Business off = Robolectric.buildActivity(Business.class, new Intent().putExtra("choice", 0)).setup().get();
        assertEquals("No Internet", alert());
        assertFalse(spinning(off));
    }

    /** Whether the screen's progress bar is running and not asked to stop. */
    static boolean spinning(Activity activity) {
        SmoothProgressDrawable bar = (SmoothProgressDrawable) ((ProgressBar) activity.findViewById(R.id.prog)).getIndeterminateDrawable();
        // A bar that has been asked to stop can still run while it finishes, so it counts as not
        // spinning.
        return bar.isRunning() && !bar.isFinishing();
    }

    static ViewGroup row(ListView list, int i) {
        return (ViewGroup) list.getAdapter().getView(i, null, list);
    }

    static String text(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    /** The message of the latest popup (CDialog), or null. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a stale popup from an earlier step cannot match.
        if (dialog == null || !dialog.isShowing()) return null;
        // The message is expected as the first child of the dialog's content view; any other
        // layout gives null.
        Object view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class and not its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The document bytes the PDF view holds. */
    static byte[] pdf(PDFView view) {
        try {
            return (byte[]) field(view, "bytes");
        } catch (Exception e) {
            // Reflection failures become AssertionError so the helper can be called inside waitFor
            // lambdas without declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    static byte[] served(String doc) throws Exception {
        // The path is relative, so it is resolved against the working directory of the test run.
        return Files.readAllBytes(Paths.get("stubs/server/data/epanel/docs/" + doc));
    }

    static MenuItem item(Activity activity, String title) {
        // Items are searched on the Toolbar that serves as the action bar, by their visible title;
        // null is returned when no item has that title.
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i);
        }
        return null;
    }

    static void tap(Activity activity, String title) {
        // Goes through onMenuItemSelected so the activity's own menu handling runs, as it would
        // for a real tap.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(activity, title));
    }

    static void pickDates(Business business, int y, int m, int d, int y2, int m2, int d2) throws Exception {
        tap(business, "Search");
        // The picker is shown through a fragment transaction; running the pending transactions
        // makes it findable by its tag "j".
        business.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) business.getFragmentManager().findFragmentByTag("j");
        ((DatePickerDialog.OnDateSetListener) field(picker, "listener")).onDateSet(picker, y, m, d, y2, m2, d2);
        picker.dismiss();
    }

    static org.robolectric.shadows.ShadowDownloadManager downloads(Activity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    static void assertDownload(Activity activity, String url, String title) {
        // Exactly one request must be queued, and its URI and title must match.
        assertEquals(1, downloads(activity).getRequestCount());
        DownloadManager.Request request = downloads(activity).getRequest(0);
        assertNotNull(request);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(title, shadowOf(request).getTitle().toString());
    }

    static void offline() {
        // With the active network info cleared, the shadow ConnectivityManager reports no active
        // network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
