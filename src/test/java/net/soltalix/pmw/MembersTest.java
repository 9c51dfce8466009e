/*
 * Robolectric tests for the members grid, the member detail screen and the leaders list, covering
 * search, deep links, the offline copy and the server errors each screen reports. The helpers
 * alert and network read the last dialog's text and swap the shadow connectivity state, and open
 * and text build screens and read views. In the offline tests the order matters: a screen first
 * fails with no network, then loads once online, then shows the same data offline without asking
 * the server again. Screen size qualifiers decide the orientation each screen requests.
 */
package net.soltalix.pmw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MembersTest extends Host {

    /** Text of the circular alert (CDialog) shown last, or null. */
    static String alert() {
        // Only the latest dialog is read, so an older alert is replaced by whichever dialog opened
        // last.
        Dialog d = ShadowDialog.getLatestDialog();
        // The message is taken as the first child of the dialog's content view, and the result is
        // null when there is no dialog or that child is not a TextView.
        View v = d == null ? null : ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Sets the active network (null: offline); returns the one it replaced. */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so that a test can restore it after going offline, as
        // the offline tests do with network(net).
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the given screen, so a bare intent such as new
        // Intent("1"), whose action carries the id, still targets it; setup runs the lifecycle
        // through resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void legislatorsGridSearchSessionAndOverview() throws Exception {
        Legislators leg = open(Legislators.class, new Intent());
        StaggeredGridView grid = leg.findViewById(R.id.sgrid);
        TextView session = leg.findViewById(R.id.session);
        // Both the grid and the session label are filled asynchronously, so the wait covers both
        // before checking six cards.
        waitFor(() -> grid.getAdapter() != null && session.length() > 0);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Second Meeting, Fourth Session", session.getText().toString());
        View card = grid.getAdapter().getView(2, null, grid);
        assertEquals("Efua Nyarko Owusu", text(card, R.id.mp_name).trim());
        // The details text stacks constituency, party and majority or minority side on separate
        // lines.
        assertTrue(text(card, R.id.mp_details).startsWith("Palm Coast Constituency\nUPP\n(Majority)"));
        card.performClick();
        Intent mp = started(leg);
        assertEquals(MP.class.getName(), mp.getComponent().getClassName());
        // The third card carries id "3" as the action of the MP intent, and on a small screen the
        // grid keeps portrait orientation.
        assertEquals("3", mp.getAction());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, leg.getRequestedOrientation());

        // The search view is taken from the options menu item, so submitting a query runs through
        // the screen's query listener.
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(leg).getOptionsMenu().findItem(R.id.search));
        search.setQuery("coast", true);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Efua Nyarko Owusu", text(grid.getAdapter().getView(0, null, grid), R.id.mp_name).trim());
        // A query that matches nobody shows the alert and leaves the last result, one card, in
        // place instead of emptying the grid.
        search.setQuery("nobody", true);
        waitFor(() -> "Nothing found".equals(alert()));
        assertEquals(1, grid.getAdapter().getCount());

        // The first back press closes the overview web view opened here, and only the second
        // finishes the screen.
        leg.findViewById(R.id.button1).performClick();
        WebView web = leg.findViewById(R.id.web);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>The House</h3><p>The House has six sample members"));
        leg.onBackPressed();
        assertNull(leg.findViewById(R.id.web));
        assertFalse(leg.isFinishing());
        leg.onBackPressed();
        assertTrue(leg.isFinishing());
    }

    @Test
    public void legislatorsOfflineCopy() throws Exception {
        NetworkInfo net = network(null);
        Legislators leg = open(Legislators.class, new Intent());
        // The offline alert is checked without waiting, because it appears during setup before any
        // request is made.
        assertEquals("No Internet", alert());
        leg.findViewById(R.id.button1).performClick();
        // With no stored copy yet, the overview has nothing to load while offline.
        assertNull(shadowOf((WebView) leg.findViewById(R.id.web)).getLastLoadDataWithBaseURL());

        network(net);
        // One online visit fills both the grid and the overview, which the offline visit below
        // then shows.
        Legislators online = open(Legislators.class, new Intent());
        waitFor(() -> ((StaggeredGridView) online.findViewById(R.id.sgrid)).getAdapter() != null);
        online.findViewById(R.id.button1).performClick();
        waitFor(() -> shadowOf((WebView) online.findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null);

        network(null);
        // The server's count for "40" is saved before the offline visit and must stay the same,
        // which shows that the grid and overview came from the stored copy.
        int asked = server.count("40");
        leg = open(Legislators.class, new Intent());
        StaggeredGridView grid = leg.findViewById(R.id.sgrid);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Kwesi Adjei Mensah", text(grid.getAdapter().getView(1, null, grid), R.id.mp_name).trim());
        leg.findViewById(R.id.button1).performClick();
        assertTrue(shadowOf((WebView) leg.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("The House has six"));
        assertEquals(asked, server.count("40"));
    }

    @Test
    public void legislatorsServerDownAndLinks() throws Exception {
        server.stop();
        // With both mp=4 and leadership=1, the member takes precedence: MP opens with action "4"
        // and the grid screen stays open even though the server is down.
        Legislators leg = open(Legislators.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pmw://mps?mp=4&leadership=1")));
        waitFor(() -> "Connection timeout".equals(alert()));
        Intent mp = started(leg);
        assertEquals(MP.class.getName(), mp.getComponent().getClassName());
        assertEquals("4", mp.getAction());
        assertFalse(leg.isFinishing());

        // leadership alone starts Leaders and finishes the grid screen, so the back press does not
        // return to it.
        leg = open(Legislators.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pmw://mps?leadership=1")));
        assertEquals(Leaders.class.getName(), started(leg).getComponent().getClassName());
        assertTrue(leg.isFinishing());

        // A reply that is not the expected JSON produces the generic error alert rather than a
        // timeout.
        answer("Service unavailable");
        open(Legislators.class, new Intent());
        waitFor(() -> "Unanticipated error".equals(alert()));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void mpDetailsAndCommittees() throws Exception {
        MP mp = open(MP.class, new Intent("1"));
        View root = mp.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.mp_name).length() > 0);
        assertEquals("Ama Serwaa Boateng", text(root, R.id.mp_name));
        assertEquals("Riverbend", text(root, R.id.mp_const));
        assertEquals("https://example.org/ama", text(root, R.id.site));
        assertEquals("BA Economics, Central University\n\nMA Public Policy, Lakeview Institute", text(root, R.id.edu));
        // Each committee is written as "name (kind) - role" followed by a blank line, including
        // the last one, so the text ends in two newlines.
        assertEquals("Finance Committee (Standing) - Chairman\n\nHealth Committee (Select) - Member\n\n", text(root, R.id.commit));
        // On a large landscape screen the member screen asks for landscape orientation, whereas
        // the grid on a default screen asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mp.getRequestedOrientation());
        // The member photo is fetched exactly once, from the path built from the member id.
        waitFor(() -> server.count("/epanel/mps/m1.png") == 1);
        mp.findViewById(R.id.twitter).performClick();
        Intent link = started(mp);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/micro/ama_boateng", link.getDataString());

        MP second = open(MP.class, new Intent("2"));
        waitFor(() -> text(second.getWindow().getDecorView(), R.id.site).length() > 0);
        // A member without a website shows "N/A" in place of the link.
        assertEquals("N/A", text(second.getWindow().getDecorView(), R.id.site));
        server.stop();
        open(MP.class, new Intent("2"));
        waitFor(() -> "Connection timeout".equals(alert()));

        network(null);
        MP offline = open(MP.class, new Intent("3"));
        // Offline, the alert appears at once and the name field stays empty, because no request is
        // made.
        assertEquals("No Internet", alert());
        assertEquals("", text(offline.getWindow().getDecorView(), R.id.mp_name));
    }

    @Test
    public void leadersCardsOpenMp() throws Exception {
        Leaders leaders = open(Leaders.class, new Intent());
        ListView list = leaders.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View card = list.getAdapter().getView(1, null, list);
        // The name view joins the member's name and leadership role on two lines.
        assertTrue(text(card, R.id.mp_name).startsWith("Kwesi Adjei Mensah\nMinority Leader"));
        assertEquals("Leads the opposition in the House.", text(card, R.id.mp_details).trim());
        card.performClick();
        Intent mp = started(leaders);
        assertEquals(MP.class.getName(), mp.getComponent().getClassName());
        // The second card opens MP with its member id "2" as the action.
        assertEquals("2", mp.getAction());
    }

    @Test
    public void leadersOfflineCopyAndErrors() throws Exception {
        NetworkInfo net = network(null);
        open(Leaders.class, new Intent());
        assertEquals("No Internet", alert());

        network(net);
        Leaders online = open(Leaders.class, new Intent());
        waitFor(() -> ((ListView) online.findViewById(R.id.list)).getAdapter() != null);
        network(null);
        // After one online load, the offline leaders screen fills its three cards from the stored
        // copy with no wait.
        ListView list = open(Leaders.class, new Intent()).findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(2, null, list), R.id.mp_name).startsWith("Akua Ofori Larbi\nMajority Chief Whip"));

        network(net);
        server.stop();
        // The server's stop must have ended the connections with a timeout before a changed reply
        // is tried, so the two errors are checked in this order.
        open(Leaders.class, new Intent());
        waitFor(() -> "Connection timeout".equals(alert()));
        answer("Service unavailable");
        open(Leaders.class, new Intent());
        waitFor(() -> "Unanticipated error".equals(alert()));
    }

    @Test
    public void upClosesTheMembers() {
        Legislators leg = open(Legislators.class, new Intent());
        up(leg);
        assertTrue(leg.isFinishing());
    }
}
