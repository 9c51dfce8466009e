/*
 * Covers the main screen and the pages it opens: the menu grid and its submenus, the overview
 * pager, messages, titbits, settings, WebMaster, the agenda's HTML or PDF view, and the unzip
 * helper. Most tests build MainActivity, switch the flipper held in General with clickMenuItem and
 * read the views then shown. Static helpers shared with other tests build options menus and read
 * text by id. Another helper searches a window's view tree for a text, moving the looper clock
 * first so a queued Crouton can appear.
 */
package net.soltalix.pmw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.PmwServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPagesTest extends Host {

    @Test
    public void menuAndSubmenuTapsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.main_grid);
        Class<?>[] screens = {Constitution.class, StandingOrders.class, Legislators.class, Agenda.class, News.class, Business.class};
        // Grid rows 0 to 5 start the six screens in order, and row 5 opens Business with choice
        // 10.
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent intent = started(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 5) assertEquals(10, intent.getIntExtra("choice", -1));
        }
        // The Members row's submenu holds Leaders and then Committees.
        ViewGroup members = grid.getAdapter().getView(2, null, grid).findViewById(R.id.submenu);
        members.getChildAt(0).performClick();
        assertEquals(Leaders.class.getName(), started(main).getComponent().getClassName());
        members.getChildAt(1).performClick();
        assertEquals(Committees.class.getName(), started(main).getComponent().getClassName());
        ViewGroup business = grid.getAdapter().getView(3, null, grid).findViewById(R.id.submenu);
        String[] labels = {"Order Papers", "Votes", "Hansard"};
        // Each Business submenu item passes its index, 0 to 2, as choice.
        for (int x = 0; x < 3; x++) {
            assertEquals(labels[x], ((TextView) business.getChildAt(x)).getText().toString());
            business.getChildAt(x).performClick();
            Intent intent = started(main);
            assertEquals(Business.class.getName(), intent.getComponent().getClassName());
            assertEquals(x, intent.getIntExtra("choice", -1));
        }
        // A row that showed a submenu, reused for another entry, shows none.
        View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(3, null, grid), grid);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.submenu)).getChildCount());
    }

    @Test
    public void overviewShowsTheStoredPagesLightenedAndTheSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.show_overview);
        // The flipper switch is posted, so the looper runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.OVERVIEW, General.flipper.getDisplayedChild());
        assertEquals("Third Meeting of the Second Session of the Fifth Parliament", text(main, R.id.session1));
        Overview.OverviewPager pager = (Overview.OverviewPager) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertEquals(6, pager.getCount());
        assertEquals("Contact", pager.getPageTitle(5));
        // The stored pages come restyled: grey text, a white background and green are present,
        // while yellow and black are gone.
        String first = shadowOf(pager.pages[0]).getLastLoadDataWithBaseURL().data;
        assertTrue(first.contains("color:#505050;line") && first.contains("background-color:white") && first.contains("color:green"));
        assertFalse(first.contains("yellow") || first.contains("black"));
        assertTrue(shadowOf(pager.pages[5]).getLastLoadDataWithBaseURL().data.contains("1 Assembly Road"));
        assertEquals("utf-8", shadowOf(pager.pages[0]).getLastLoadDataWithBaseURL().encoding);

        // A session text of ten characters or fewer leaves the layout's own text.
        General.getMainDB(main).send("update others set val='Fifth' where item='par'");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.show_overview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.main_session), text(main, R.id.session1));
    }

    @Test
    public void messageNotificationShowsTheStoredMessageOrTheNotice() throws Exception {
        // The noti extra set to 2010 opens the flipper on MESSAGES at start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("noti", 2010)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.MESSAGES, General.flipper.getDisplayedChild());
        // The title shows the date in brackets on a second line.
        assertEquals("Sitting suspended\n(2024-03-12)", text(main, R.id.title1));
        assertEquals("The House will resume on Tuesday at 10 a.m.", text(main, R.id.text));

        // With messages deleted, the notice replaces them and the title empties.
        General.getMainDB(main).send("delete from messages");
        shadowOf(main).clickMenuItem(R.id.show_messages);
        waitFor(() -> shows(main, "There is no message to display"));
        assertEquals("", text(main, R.id.title1));
    }

    @Test
    public void titbitsAreFetchedUntilTheyArriveAndADocumentOpensTheViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.titbits);
        server.stop();
        shadowOf(main).clickMenuItem(R.id.show_titbits);
        // With the server down, the fetch ends in a toast and the list gets no adapter.
        waitFor(() -> "Ooops! Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());

        server = PmwServer.start(8085);
        // Moving to the menu and back to titbits fetches again now that the server is back.
        shadowOf(main).clickMenuItem(R.id.show_menu);
        shadowOf(main).clickMenuItem(R.id.show_titbits);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(MainActivity.TITBITS, General.flipper.getDisplayedChild());
        // Five entries; the last is a document card.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Order Paper, 12 March 2024", text(row, R.id.title_text_view));
        row.findViewById(R.id.tit_action).performClick();
        Intent pdf = started(main);
        assertEquals(PDFMaster.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Order Paper, 12 March 2024", pdf.getStringExtra("tit"));
        // The viewer gets the title, the file name and type "0".
        assertEquals("op-2024-03-12.pdf", pdf.getStringExtra("path"));
        assertEquals("0", pdf.getStringExtra("type"));
        // The document's card, reused for a titbit, shows its text and no download button.
        list.getAdapter().getView(0, row, list);
        // The adapter resets visibility when it reuses a card, so no button carries over.
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_content).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tit_action).getVisibility());
    }

    @Test
    public void unzipMakesTheFoldersOfFilesThatHaveNoFolderEntry() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile(), zip = new File(dir, "data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main/docs/a.txt"));
            out.write("Prayers".getBytes());
        }
        // The only entry has no folder entries before it, so unzip must create main/docs itself;
        // true reports success.
        assertTrue(new Decompress(zip.getPath(), dir + "/out/").unzip());
        assertEquals("Prayers", Files.readString(new File(dir, "out/main/docs/a.txt").toPath()));
    }

    @Test
    public void settingsShowsItsPagesAndItsButtonsOpenTheirLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.open_settings);
        Settings settings = Robolectric.buildActivity(Settings.class, started(main)).setup().get();
        Settings.Pager pager = (Settings.Pager) ((ViewPager) settings.findViewById(R.id.pager)).getAdapter();
        assertEquals("About App", pager.getPageTitle(0));
        assertEquals("Legal Information", pager.getPageTitle(1));
        // The About page's title starts with the app name and version.
        assertTrue(text(pager.pages[0], R.id.title).startsWith("PMW\nVersion 1.0"));
        assertEquals(settings.getString(R.string.legal), shadowOf((WebView) pager.pages[1]).getLastLoadDataWithBaseURL().data);
        int[] buttons = {R.id.b1, R.id.b2, R.id.b3};
        String[] links = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each button starts an ACTION_VIEW whose data string is kept for the checks below.
            pager.pages[0].findViewById(buttons[i]).performClick();
            Intent view = started(settings);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            links[i] = view.getDataString();
        }
        assertEquals("market://details?id=net.soltalix.pmw", links[0]);
        // The first link opens the store page, and the other two are different https pages.
        assertTrue(links[1].startsWith("https://") && links[2].startsWith("https://") && !links[1].equals(links[2]));
    }

    @Test
    public void webMasterShowsAUrlOrAnHtmlString() {
        String url = "http://127.0.0.1:8085/epanel/docs/pb/op-2024-03-12.pdf";
        // Action "1" loads the url extra and takes the title extra as the bar title.
        WebMaster page = Robolectric.buildActivity(WebMaster.class, new Intent("1").putExtra("url", url).putExtra("title", "Order Paper")).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("Order Paper", page.getSupportActionBar().getTitle());
        // Action "2" loads the data extra as HTML and keeps the default title.
        page = Robolectric.buildActivity(WebMaster.class, new Intent("2").putExtra("data", "<p>Prayers</p>")).setup().get();
        assertEquals("<p>Prayers</p>", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
        assertEquals("Parliament of Ghana", page.getSupportActionBar().getTitle());
    }

    @Test
    public void agendaEntryShowsItsFileAndADocumentOffersCommentAndView() throws Exception {
        Agenda agenda = Robolectric.buildActivity(Agenda.class, new Intent().putExtra("ID", "1")).setup().get();
        String av = General.getPath(agenda) + "/AV/";
        // Agenda 1 is an HTML file saved in the AV folder under the app path and loaded as a file
        // URL, without a comment item.
        assertTrue(new File(av, "agenda1.html").isFile());
        assertEquals("file://" + av + "agenda1.html", shadowOf((WebView) agenda.findViewById(R.id.web1)).getLastLoadedUrl());
        assertNull(menu(agenda).findItem(R.id.agenda_comment));

        agenda = Robolectric.buildActivity(Agenda.class, new Intent().putExtra("ID", "2")).setup().get();
        AgendaContent content = (AgendaContent) agenda.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Agenda 2 is a PDF: the fragment's flipper shows child 1, the PDF view.
        assertEquals(1, content.flipper.getDisplayedChild());
        File doc = new File(av, "orderpaper1.pdf");
        // A final copy for the lambda, since agenda is reassigned.
        Agenda shown = agenda;
        waitFor(() -> shows(shown, "Swipe left/right to see next/previous page"));
        assertArrayEquals(Files.readAllBytes(doc.toPath()), BusinessTest.pdf((PDFView) content.flipper.getChildAt(1)));
        Menu menu = menu(agenda);
        // onMenuItemSelected with the options panel reaches the fragment's handler.
        agenda.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.agenda_comment));
        Intent comment = started(agenda);
        assertEquals(NewsComments.class.getName(), comment.getComponent().getClassName());
        // The comment screen gets action "3", the agenda id and the title Agenda.
        assertEquals("3", comment.getAction());
        assertEquals("2", comment.getStringExtra("ID"));
        assertEquals("Agenda", comment.getStringExtra("Title"));
        agenda.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.agenda_view));
        Intent view = started(agenda);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The file is shared through a content URI with read permission, and the bytes read back
        // match it.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = agenda.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(doc.toPath()), in.readAllBytes());
        }
        assertFalse(agenda.isFinishing());

        // A broken document: tapping the notice deletes it and leaves the page, so it is fetched again.
        Files.write(doc.toPath(), "not a document".getBytes());
        Agenda broken = Robolectric.buildActivity(Agenda.class, new Intent().putExtra("ID", "2")).setup().get();
        waitFor(() -> shows(broken, "The document is corrupted! Tap to reload."));
        View notice = find(broken.getWindow().getDecorView(), "The document is corrupted! Tap to reload.");
        while (!notice.hasOnClickListeners()) notice = (View) notice.getParent();
        notice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap deletes the file and removes the fragment.
        assertFalse(doc.exists());
        assertNull(broken.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /** The options menu as the activity and its fragments build it. */
    static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // onCreatePanelMenu on the activity also lets its fragments add their items.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Whether a view of the activity's window shows this text (a Crouton adds its own view). Moves
     * the clock on first: a Crouton waits until the one before it has timed out.
     */
    static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The view under this one that shows the text, or null. */
    static View find(View view, String text) {
        // The whole text must match; the search is depth-first, so the first match in child order
        // is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
