/*
 * Robolectric tests for the standing-orders screen. They build the StandingOrders activity on the
 * standing.db file, tap parts, call the "SO" JavaScript bridge the WebViews expose, and check the
 * HTML each WebView loads. They also cover the toolbar read and copy actions and search picks
 * handed back through receiveResult. Phone tests follow a ViewFlipper to an order Gallery; the
 * large-land tests check side-by-side lists and poll with waitFor, since content there arrives
 * later. Two tests edit standing.db before the activity starts, so it reads the changed rows.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static net.soltalix.pmw.ConstitutionTest.clipboard;
import static net.soltalix.pmw.ConstitutionTest.menu;
import static net.soltalix.pmw.ConstitutionTest.search;
import static net.soltalix.pmw.ConstitutionTest.spoken;
import static net.soltalix.pmw.ConstitutionTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StandingOrdersTest extends Host {
    /**
     * Reads the HTML last handed to loadDataWithBaseURL, which is how every test sees what a
     * WebView shows; before any load the shadow gives null, so the large-layout test waits for a
     * load before calling this.
     */
    static String data(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a toolbar action as the phone layout shows it. */
    static void action(StandingOrders s, int id) {
        ((Toolbar) s.findViewById(R.id.tool)).getMenu().performIdentifierAction(id, 0);
    }

    /** The referenced clause text Reference shows for the intent. */
    static String reference(Intent intent) {
        // setup() takes Reference through create, start and resume, so its text view is filled
        // when it is read back.
        Reference ref = Robolectric.buildActivity(Reference.class, intent).setup().get();
        return ((TextView) ref.findViewById(R.id.text)).getText().toString().trim();
    }

    @Test
    public void partThenOrderShowsTextPopupReferenceReadAndCopy() throws Exception {
        StandingOrders s = Robolectric.buildActivity(StandingOrders.class).setup().get();
        ListView parts = s.findViewById(R.id.list1);
        assertEquals(16, parts.getCount());
        // Row 2 is the part subtitled The Speaker, whose first order is 15, as the next assertions
        // show.
        tap(parts, 2);
        // Tapping a part moves the flipper from its first child to the order page at index 1.
        assertEquals(1, ((ViewFlipper) s.findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals("The Speaker", s.getSupportActionBar().getSubtitle().toString());
        assertEquals("15", ((Gallery) s.findViewById(R.id.orders)).getSelectedItem());
        WebView web1 = s.findViewById(R.id.web1);
        assertTrue(data(web1).contains("<h3>Election of the Speaker</h3><p>The Speaker is elected"));
        // Links in the order text call the Java bridge named SO: showPopup for another order,
        // showRef for a referenced clause.
        assertTrue(data(web1).contains("javascript:SO.showPopup(16)"));
        assertTrue(data(web1).contains("javascript:SO.showRef(7,3)"));

        // Calling the bridge object directly does what a tap on the link in the page would.
        SOJavaScript so = (SOJavaScript) shadowOf(web1).getJavascriptInterface("SO");
        so.showPopup(16);
        WebView web2 = s.findViewById(R.id.web2);
        // The popup order is shown in the second WebView, and its close link hides it again.
        assertTrue(web2.isShown());
        assertTrue(data(web2).contains("ORDER 16<br>Deputy Speaker</center></h4><p>The Deputy Speaker presides"));
        assertTrue(data(web2).contains("javascript:SO.close()"));
        ((SOJavaScript) shadowOf(web2).getJavascriptInterface("SO")).close();
        assertFalse(web2.isShown());
        so.showRef(7, 3);
        assertEquals("Parliament is presided over by the Speaker.", reference(started(s)));
        so.showRef(9, 0);
        assertTrue(reference(started(s)).startsWith("Each session of Parliament"));

        action(s, R.id.so_read);
        assertTrue(spoken().startsWith("order 15, election of the speaker"));
        assertTrue(spoken().contains("the speaker is elected at the first sitting"));
        MenuItem read = ((Toolbar) s.findViewById(R.id.tool)).getMenu().findItem(R.id.so_read);
        // The read item's numeric shortcut is '1' right after reading starts; the test then waits
        // until it is back at '0' before copying.
        assertEquals('1', read.getNumericShortcut());
        waitFor(() -> read.getNumericShortcut() == '0');
        action(s, R.id.so_copy);
        assertTrue(clipboard().startsWith("Order 15, Election of the Speaker"));
        assertTrue(clipboard().contains("The Speaker is elected at the first sitting"));
    }

    @Test
    public void searchPickOpensTheOrderOrThePartsFirstOrder() throws Exception {
        StandingOrders s = Robolectric.buildActivity(StandingOrders.class).setup().get();
        action(s, R.id.so_search);
        Intent start = started(s);
        // The first pick names order 9 of part "Sittings of Parliament" and opens that order; the
        // second pick, with no hit list, opens order 15, the first order of the part it names.
        shadowOf(s).receiveResult(start, 10, shadowOf(search(start, "quorum", "1;8,1;9", "1;9")).getResultIntent());
        assertEquals("Sittings of Parliament", s.getSupportActionBar().getSubtitle().toString());
        // The subtitle is already set when the result returns, but the flipper and gallery are
        // checked only after settle().
        ConstitutionTest.settle();
        assertEquals(1, ((ViewFlipper) s.findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals("9", ((Gallery) s.findViewById(R.id.orders)).getSelectedItem());
        assertTrue(data(s.findViewById(R.id.web1)).contains("<h3>Adjournment for want of quorum</h3>"));

        action(s, R.id.so_search);
        start = started(s);
        shadowOf(s).receiveResult(start, 10, shadowOf(search(start, "Speaker", null, "0;3")).getResultIntent());
        ConstitutionTest.settle();
        assertEquals("15", ((Gallery) s.findViewById(R.id.orders)).getSelectedItem());
        assertTrue(data(s.findViewById(R.id.web1)).contains("<h3>Election of the Speaker</h3>"));
    }

    @Test
    public void standingDbWithTooFewPartsIsRefused() {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "standing.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Deleting every part above id 14 leaves the activity too few parts, so on start it must
        // toast the error, finish, and leave no standing.db behind.
        db.delete("parts", "id > ?", new String[]{"14"});
        db.close();
        StandingOrders s = Robolectric.buildActivity(StandingOrders.class).setup().get();
        assertTrue(s.isFinishing());
        assertEquals("Data access error. Try again", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largePanesFollowPartOrderPopupCopyAndSearch() throws Exception {
        StandingOrders s = Robolectric.buildActivity(StandingOrders.class).setup().get();
        WebView web1 = s.findViewById(R.id.web1);
        // In the large layout the first order, Interpretation, is shown without a tap, but not at
        // once, so the test polls until a load exists.
        waitFor(() -> shadowOf(web1).getLastLoadDataWithBaseURL() != null);
        assertTrue(data(web1).contains("<h3>Interpretation</h3>"));

        tap((ListView) s.findViewById(R.id.list1), 2);
        waitFor(() -> data(web1).contains("<h3>Election of the Speaker</h3>"));
        ListView orders = s.findViewById(R.id.list2);
        // Large screens list the part's orders in list2, each row an order number and a title,
        // read here through text().
        assertEquals("ORDER 15\nElection of the Speaker", text(orders, 0));
        SOJavaScript so = (SOJavaScript) shadowOf(web1).getJavascriptInterface("SO");
        so.showPopup(16);
        WebView web2 = s.findViewById(R.id.web2);
        waitFor(web2::isShown);
        assertTrue(data(web2).contains("ORDER 16<br>Deputy Speaker"));
        assertTrue(data(web2).contains("javascript:SO.close()"));
        ((SOJavaScript) shadowOf(web2).getJavascriptInterface("SO")).close();
        waitFor(() -> !web2.isShown());
        menu(s, "copy");
        assertTrue(clipboard().startsWith("Order 15, Election of the Speaker"));

        menu(s, "search");
        Intent start = started(s);
        // The search intent carries ui=1 on this layout.
        assertEquals(1, start.getIntExtra("ui", 0));
        shadowOf(s).receiveResult(start, 10, shadowOf(search(start, "quorum", "1;8,1;9", "1;9")).getResultIntent());
        // General.sel and General.selChild are static fields the screen sets; after the pick they
        // hold "2" and "9", and list2 then starts with order 8.
        waitFor(() -> data(web1).contains("<h3>Adjournment for want of quorum</h3>") && "9".equals(General.selChild));
        assertEquals("2", General.sel);
        assertEquals("ORDER 8\nQuorum", text(orders, 0));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void searchHitWithEmptyTextThenLeavingAtOnceLeavesNoTimer() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "standing.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Order 9 gets empty content, so the search pick below lands on an order with no text.
        db.execSQL("update orders set content='' where id=9");
        db.close();
        // The timer count is taken before the activity exists; after it is destroyed the count
        // must fall back to this level, and no thread may have thrown into uncaught.
        long before = timers();
        ActivityController<StandingOrders> c = Robolectric.buildActivity(StandingOrders.class).setup();
        menu(c.get(), "search");
        Intent start = started(c.get());
        shadowOf(c.get()).receiveResult(start, 10, shadowOf(search(start, "quorum", "1;8,1;9", "1;9")).getResultIntent());
        // The activity is left right after the result arrives, while the work that result started
        // may still be pending.
        c.pause().stop().destroy();
        waitFor(() -> timers() <= before);
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    static String text(ListView list, int pos) {
        // Child 0 of the row is the order number and child 1 its title; joining them with a
        // newline matches the strings the tests assert.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(pos, null, list);
        return ((TextView) row.getChildAt(0)).getText() + "\n" + ((TextView) row.getChildAt(1)).getText();
    }
}
