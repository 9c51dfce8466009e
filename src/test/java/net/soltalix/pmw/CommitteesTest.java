/*
 * Checks the committee list, a single committee's page and its members, on a normal screen and in
 * a large landscape two-pane layout, against the local server. Two helpers help read the screen:
 * one reads what a WebView was last given, the other tells whether a list row carries the
 * selection drawable. Several tests compare timers() before and after opening a screen to see that
 * its Timer thread has ended, so the thread cannot run into a later test. The error test stops the
 * server and then removes the network to reach each alert in turn.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static net.soltalix.pmw.MembersTest.alert;
import static net.soltalix.pmw.MembersTest.network;
import static net.soltalix.pmw.MembersTest.open;
import static net.soltalix.pmw.MembersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommitteesTest extends Host {

    static String page(WebView web) {
        // Returns an empty string when nothing was loaded with a base URL, so callers can use
        // contains without a null check.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Whether the row carries the two-pane selection mark. */
    static boolean marked(ListView list, int row) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; a fresh row from the adapter
        // reflects the current selection.
        return ((TextView) list.getAdapter().getView(row, null, list)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void listOpensCommitteePageAndMember() throws Exception {
        // Counted before the screen opens, so the wait below can tell when the screen's own timer
        // has stopped.
        long before = timers();
        Committees committees = open(Committees.class, new Intent());
        ListView list = committees.findViewById(R.id.list1);
        waitFor(() -> list.getAdapter() != null);
        // The list's timer ends here, so it does not read the screen size during the next test.
        waitFor(() -> timers() <= before);
        // Three committees, with Health Committee in row 1.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // The row text joins the committee's name and type with a blank line between them.
        assertEquals("Health Committee\n\nSelect", ((TextView) row).getText().toString().trim());
        // In this one-pane layout a tap starts CommitteeSmall with the committee's id as the
        // action, "2" for row 1.
        list.performItemClick(row, 1, 1);
        Intent opened = started(committees);
        assertEquals(CommitteeSmall.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getAction());

        CommitteeSmall small = open(CommitteeSmall.class, opened);
        GridView grid = small.findViewById(R.id.grid1);
        waitFor(() -> grid.getAdapter() != null);
        // The description's heading joins the name and type, e.g. Health Committee (Select).
        assertTrue(page(small.findViewById(R.id.web)).contains("<h2>Health Committee (Select)</h2><p>Oversees the health ministry"));
        assertEquals("Health Committee", small.getSupportActionBar().getSubtitle());
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Kwesi Adjei Mensah", text(cell, R.id.mp_name).trim());
        assertEquals("Chairman", text(cell, R.id.mp_details));
        // A member tap starts MP with the member's id as the action.
        grid.performItemClick(cell, 0, 0);
        Intent mp = started(small);
        assertEquals(MP.class.getName(), mp.getComponent().getClassName());
        assertEquals("2", mp.getAction());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void twoPanesOpenTheLinkedCommittee() throws Exception {
        // The com=2 query of the link selects that committee when the screen opens in two panes.
        Committees committees = open(Committees.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pmw://committees?com=2")));
        ListView list = committees.findViewById(R.id.list1);
        WebView web = committees.findViewById(R.id.web);
        GridView grid = committees.findViewById(R.id.grid1);
        // The wait is on the page, not the list, because the linked committee's details load after
        // the list does.
        waitFor(() -> page(web).contains("Health Committee (Select)"));
        // Row 1 holds the mark and row 0 does not, which matches committee id 2 being in row 1.
        assertTrue(marked(list, 1) && !marked(list, 0));
        assertEquals(3, grid.getAdapter().getCount());

        // In two panes a row tap refills this screen's web view and member grid.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor(() -> page(web).contains("<h2>Public Accounts Committee (Standing)</h2>"));
        // The mark moves with the choice and leaves the old row.
        assertTrue(marked(list, 2) && !marked(list, 1));
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Kwesi Adjei Mensah", text(cell, R.id.mp_name).trim());
        assertEquals("Vice Chairman", text(cell, R.id.mp_details));
        // The same member shown with another role in this committee; the tap still starts MP with
        // that member's id.
        grid.performItemClick(cell, 1, 0);
        Intent mp = started(committees);
        assertEquals(MP.class.getName(), mp.getComponent().getClassName());
        assertEquals("2", mp.getAction());
    }

    @Test
    public void errorsShowAlerts() throws Exception {
        // Committee "9" yields the "Nothing was found" alert.
        open(CommitteeSmall.class, new Intent("9"));
        waitFor(() -> "Nothing was found".equals(alert()));

        // With the server stopped, both the list and a single committee report a timeout.
        server.stop();
        open(Committees.class, new Intent());
        waitFor(() -> "Connection timeout".equals(alert()));
        open(CommitteeSmall.class, new Intent("1"));
        waitFor(() -> "Connection timeout".equals(alert()));

        // With no network set, the alert is already showing when setup returns.
        network(null);
        long polling = timers();
        ActivityController<Committees> offline = Robolectric.buildActivity(Committees.class).setup();
        assertEquals("No Internet", alert());
        offline.destroy();
        // Destroying the offline screen must end its polling timer, so the Timer thread count
        // falls back to where it was.
        waitFor(() -> timers() <= polling);
    }

    @Test
    public void linkWithBadCommitteeOpensNothingAndTimerEnds() throws Exception {
        long before = timers();
        // com=x does not name a committee; the list still loads, the timer ends and no screen is
        // started.
        Committees committees = open(Committees.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pmw://committees?com=x")));
        waitFor(() -> timers() <= before);
        // One more idle pass lets any posted work run before checking that no intent was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) committees.findViewById(R.id.list1)).getAdapter().getCount());
        assertNull(started(committees));
    }
}
