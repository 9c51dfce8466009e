/*
 * Exercises the Constitution screen's tabs for preamble, content, schedules, glossary and notes,
 * on a phone and in a large landscape layout, with data from databases in the app's external files
 * folder. Static helpers do several jobs: settle the main looper, tap adapter rows, choose
 * options-menu items by title, and read back what text-to-speech spoke, what the clipboard holds
 * and what a WebView was given. The search helper opens the search activity the screen started,
 * checks the row tags and taps one. The test then feeds the finished activity's result back to the
 * screen with receiveResult. The last tests break the preamble or a database file and check that
 * the screen finishes and that DB opens again.
 */
package net.soltalix.pmw;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConstitutionTest extends Host {
    /** Lets layout passes and short timers run. */
    static void settle() {
        // idleFor advances the paused looper clock by 600 ms, running each task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the row at pos as the list's own adapter draws it. */
    static void tap(AdapterView<?> list, int pos) {
        // A fresh row from the adapter is passed as the clicked view, with both position and id
        // set to pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        settle();
    }

    /** Builds the activity's options menu as it stands and chooses the item titled title. */
    static void menu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is rebuilt first, so it holds the items for the tab now shown; findMenuItem
        // matches by title.
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findMenuItem(title));
    }

    static String spoken() {
        // Reads the last TextToSpeech created, that is, what the most recent speaking screen said.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static String clipboard() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this fails if nothing has been copied yet.
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String data(WebView web) {
        // Reads the HTML passed to loadData, not to loadDataWithBaseURL.
        return shadowOf(web).getLastLoadData().data;
    }

    /** Opens the search screen the app started, types query, checks the rows' tags, taps the row tagged pick. */
    static Activity search(Intent start, String query, String tags, String pick) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(start.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(screen, start).setup().get();
        ((EditText) search.findViewById(R.id.search)).setText(query);
        ListView list = search.findViewById(R.id.list);
        StringBuilder seen = new StringBuilder();
        // Row tags are joined with commas, e.g. "2,3,9" for three rows, so they can be compared as
        // one string.
        for (int i = 0; i < list.getCount(); i++) {
            seen.append(seen.length() > 0 ? "," : "").append(list.getAdapter().getView(i, null, list).getTag());
        }
        // A null tags argument skips the check when the exact rows do not matter.
        if (tags != null) assertEquals(tags, seen.toString());
        // The row tapped is the index of pick in that list; tapping it makes the search finish
        // with its result.
        tap(list, Arrays.asList(seen.toString().split(",")).indexOf(pick));
        assertTrue(search.isFinishing());
        return search;
    }

    /** Phone Content tab: opens a chapter and selects an article; returns the clause grid. */
    static GridView openArticle(Constitution c, int chapter, int article) {
        // Tab 1 is Content; choosing a chapter row fills the article gallery.
        c.getSupportActionBar().getTabAt(1).select();
        tap((ListView) c.findViewById(R.id.list1), chapter);
        ((Gallery) c.findViewById(R.id.gal)).setSelection(article);
        settle();
        return c.findViewById(R.id.details);
    }

    @Test
    public void notesTabShowsTheNotesNewestFirst() {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        assertEquals("Notes", c.getSupportActionBar().getTabAt(4).getText());
        c.getSupportActionBar().getTabAt(4).select();
        settle();
        // Choosing tab 4 switches the flipper to its fifth child.
        assertEquals(4, ((ViewFlipper) c.findViewById(R.id.flipper)).getDisplayedChild());
        GridView notes = c.findViewById(R.id.note_details);
        // Two notes, newest first.
        assertEquals(2, notes.getCount());
        ViewGroup card = (ViewGroup) notes.getAdapter().getView(0, null, notes);
        assertEquals("Sessions", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("Article 9 was amended in 2009.", ((TextView) card.getChildAt(1)).getText().toString());
    }

    @Test
    public void clausesOfAnArticleAreShownReadCopiedAndShared() {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        // Chapter 2, first article, which is article 7.
        GridView grid = openArticle(c, 2, 0);
        assertEquals("7", ((Gallery) c.findViewById(R.id.gal)).getSelectedItem());
        assertEquals("Establishment of Parliament", ((TextView) c.findViewById(R.id.title)).getText().toString().trim());
        assertEquals(3, grid.getCount());
        ViewGroup card = (ViewGroup) grid.getAdapter().getView(2, null, grid);
        assertTrue(data((WebView) card.getChildAt(2)).contains("Parliament is presided over by the Speaker."));
        // Card child 0 is the button bar and child 2 the clause WebView; in the bar, child 0 is
        // the label and children 1 to 3 read, copy and share.
        ViewGroup buttons = (ViewGroup) card.getChildAt(0);
        assertEquals("CLAUSE 3", ((TextView) buttons.getChildAt(0)).getText().toString().trim());
        String text = "Article 7, Clause 3: Parliament is presided over by the Speaker.";

        buttons.getChildAt(1).performClick();
        // The spoken text is lowercased, while the copy and the share keep its case.
        assertEquals(text.toLowerCase(), spoken());
        buttons.getChildAt(2).performClick();
        assertEquals(text, clipboard());
        buttons.getChildAt(3).performClick();
        Intent chooser = started(c);
        // Share starts a chooser that wraps the ACTION_SEND intent with the clause text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchPickSelectsTheArticleAndClause() throws Exception {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        c.getSupportActionBar().getTabAt(1).select();
        // The menu is built while the Content tab chosen above is shown.
        menu(c, "Search1");
        Intent start = started(c);
        // Searching Parliament lists eight articles by tag; picking tag 14 finishes with result
        // code 20.
        Activity search = search(start, "Parliament", "2,3,9,10,11,12,13,14", "14");
        assertEquals(20, shadowOf(search).getResultCode());

        // The result is handed back as the system would; tag 14 leads to article 9 with clause row
        // 1 chosen.
        shadowOf(c).receiveResult(start, 20, shadowOf(search).getResultIntent());
        settle();
        Gallery gal = c.findViewById(R.id.gal);
        assertEquals("9", gal.getSelectedItem());
        String title = ((TextView) c.findViewById(R.id.title)).getText().toString().trim();
        assertTrue(title.startsWith("Sessions of Parliament"));
        assertTrue(title.endsWith("As amended by the Constitution (Amendment) Act, 2009."));
        GridView grid = c.findViewById(R.id.details);
        // The clause selection comes later than the article, so it is waited for.
        waitFor(() -> grid.getSelectedItemPosition() == 1);
    }

    @Test
    public void clauseLinkOpensReferenceWithThatClause() {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        // Chapter 0, second article; its first clause links to article 7, clause 1.
        GridView grid = openArticle(c, 0, 1);
        WebView web = (WebView) ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(2);
        // The page's ref(7,1) link calls cx.showRef, the JavaScript interface the screen adds to
        // the WebView.
        assertTrue(data(web).contains("javascript:ref(7,1)"));
        assertTrue(data(web).contains("cx.showRef(article,clause)"));

        ((JavaLoad) shadowOf(web).getJavascriptInterface("cx")).showRef(7, 1);
        Intent intent = started(c);
        // The package manager resolves the intent to Reference.
        assertEquals(Reference.class.getName(),
                c.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Reference ref = Robolectric.buildActivity(Reference.class, intent).setup().get();
        assertEquals("Article 7, Clause 1", ref.getTitle().toString());
        assertEquals("The legislative power of Arvenia is vested in Parliament.",
                ((TextView) ref.findViewById(R.id.text)).getText().toString().trim());
    }

    @Test
    public void preambleSchedulesGlossaryAndNotes() {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        assertTrue(data(c.findViewById(R.id.preamble)).contains("We, the people of the Republic of Arvenia"));
        // On the preamble tab, Read speaks "preamble" and then the lowercased text.
        menu(c, "Read");
        assertTrue(spoken().startsWith("preamble"));
        assertTrue(spoken().contains("we, the people of the republic of arvenia"));

        c.getSupportActionBar().getTabAt(2).select();
        // Tab 2 lists schedules; row 2 shows its text in details2.
        tap((ListView) c.findViewById(R.id.list3), 2);
        String schedule = ((TextView) c.findViewById(R.id.details2)).getText().toString();
        assertTrue(schedule.startsWith("SPEAKER'S OATH"));
        menu(c, "Read");
        // Read speaks the schedule's name, a semicolon and then its text, all lowercased.
        assertEquals(("Speaker's Oath; " + schedule).toLowerCase(), spoken());

        c.getSupportActionBar().getTabAt(3).select();
        tap((ListView) c.findViewById(R.id.list4), 2);
        String term = ((TextView) c.findViewById(R.id.details3)).getText().toString();
        assertTrue(term.contains("The least number of members who must be present"));
        menu(c, "Copy");
        // Copy keeps the case and puts the term's name before the text.
        assertEquals("Quorum; " + term, clipboard());

        // The notes grid is already filled although its tab was never chosen in this test.
        GridView notes = c.findViewById(R.id.note_details);
        ViewGroup first = (ViewGroup) notes.getAdapter().getView(0, null, notes);
        assertEquals(2, notes.getCount());
        assertEquals("Sessions", ((TextView) first.getChildAt(0)).getText().toString());
        // Child 2 of a note card holds the note's date.
        assertEquals("2024-03-05", ((TextView) first.getChildAt(2)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largePanesFollowChapterArticleAndSearch() throws Exception {
        Constitution c = Robolectric.buildActivity(Constitution.class).setup().get();
        GridView clauses = c.findViewById(R.id.details);
        ListView articles = c.findViewById(R.id.list2);
        // The large layout fills every pane without taps; General.selChild holds the article the
        // screen has chosen, "1" at the start.
        waitFor(() -> clauses.getAdapter() != null && "1".equals(General.selChild));
        assertEquals("ARTICLE 1\nSovereignty of the people",
                ((TextView) articles.getAdapter().getView(0, null, articles)).getText().toString());
        assertTrue(data((WebView) ((ViewGroup) clauses.getAdapter().getView(0, null, clauses)).getChildAt(2))
                .contains("The sovereignty of Arvenia resides in the people"));
        // The schedule and glossary panes fill on their own with their first entries.
        waitFor(() -> ((TextView) c.findViewById(R.id.details2)).getText().toString().startsWith("OATH OF THE PRESIDENT"));
        waitFor(() -> ((TextView) c.findViewById(R.id.details3)).getText().toString()
                .equals("A law passed by Parliament and assented to by the President."));

        // Chapter row 2 chooses article 7, with three clauses as on the phone.
        tap((ListView) c.findViewById(R.id.list1), 2);
        waitFor(() -> "7".equals(General.selChild));
        assertEquals(3, clauses.getCount());

        c.getSupportActionBar().getTabAt(1).select();
        menu(c, "Search1");
        Intent start = started(c);
        // Searching "session" with no tag check; picking tag 14 and handing the result back
        // updates the panes.
        shadowOf(c).receiveResult(start, 20, shadowOf(search(start, "session", null, "14")).getResultIntent());
        // selChild is already "9" without any waiting; article 9 is the third row of the article
        // list.
        assertEquals("9", General.selChild);
        assertEquals("9", articles.getAdapter().getItem(2));
        assertTrue(((TextView) c.findViewById(R.id.title)).getText().toString()
                .contains("As amended by the Constitution (Amendment) Act, 2009."));
        assertTrue(data((WebView) ((ViewGroup) clauses.getAdapter().getView(1, null, clauses)).getChildAt(2))
                .contains("Clause substituted by the Constitution (Amendment) Act, 2009."));
        // The clause row selection arrives later than the article.
        waitFor(() -> clauses.getSelectedItemPosition() == 1);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void leavingTheLargeScreenSoonStopsItsTimers() throws Exception {
        // Timer threads are counted before, so a timer still running after destroy shows up in the
        // final count.
        long before = timers();
        ActivityController<Constitution> screen = Robolectric.buildActivity(Constitution.class).setup();
        Constitution c = screen.get();
        c.getSupportActionBar().getTabAt(1).select();
        menu(c, "Search1");
        // A search result is handed in and the screen is destroyed straight away, then a second
        // screen is stopped before it is used, so any delayed work finds its screen gone.
        shadowOf(c).receiveResult(started(c), 20, new Intent().putExtra("id", "14"));
        screen.pause().stop().destroy();
        Robolectric.buildActivity(Constitution.class).create().start().stop().destroy();
        // Real time, since Timer threads run on the wall clock, not on the looper.
        Thread.sleep(1500);
        // No background thread died with an exception, and no timer thread was left behind.
        assertEquals("[]", uncaught.toString());
        assertTrue(timers() <= before);
    }

    @Test
    public void unreadablePreambleClosesTheScreenWithoutACrash() {
        Context app = RuntimeEnvironment.getApplication();
        DB db = new DB();
        // Opens the same file the screen reads and sets the preamble's content to null.
        db.openDatabase(app.getExternalFilesDir(null) + "/xls1.db", app);
        db.send("update others set content=null where item='Preamble'");
        db.closeDatabase();
        ActivityController<Constitution> screen = Robolectric.buildActivity(Constitution.class).setup();
        // The screen finishes during setup instead of crashing.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void aDatabaseThatWillNotOpenIsDeletedSoTheNextOpenWorks() {
        Context app = RuntimeEnvironment.getApplication();
        String path = app.getExternalFilesDir(null) + "/notes.db";
        // A folder in the database's place makes the first open fail; that failed open deletes it,
        // so the second open succeeds.
        assertTrue(new File(path).mkdir());
        assertFalse(new DB().openDatabase(path, app));
        assertTrue(new DB().openDatabase(path, app));
    }
}
