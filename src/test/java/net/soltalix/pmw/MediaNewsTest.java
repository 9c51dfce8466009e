/*
 * Robolectric tests for the media grid, the audio player screen and the news screens, each built
 * against the local test server that the Host base class runs. Each test builds a screen, then
 * uses waitFor to poll until the asynchronous load has filled a view. It then checks what a click
 * starts, using the intent that started returns. After the happy path, most tests stop the server
 * or swap its reply and check which alert text the same screen shows. The last test counts live
 * Volley dispatcher threads to show that news screens reuse one request queue.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static net.soltalix.pmw.BusinessTest.SERVER;
import static net.soltalix.pmw.BusinessTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaNewsTest extends Host {

    @Test
    public void videoCardOpensItsPageAndServerDownSaysTimeout() throws Exception {
        Media media = Robolectric.buildActivity(Media.class).setup().get();
        StaggeredGridView grid = media.findViewById(R.id.sgrid);
        // The grid's adapter is set only after the asynchronous request answers, so the count
        // check must wait for it.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        // The card is built straight from the adapter at position 1 rather than found on screen,
        // so its click listener can be fired without a laid-out grid.
        View card = grid.getAdapter().getView(1, null, grid);
        card.performClick();
        Intent intent = started(media);
        YouTubeLiveCast page = Robolectric.buildActivity(YouTubeLiveCast.class, intent).setup().get();
        // The page writes its HTML with loadDataWithBaseURL instead of loading a URL, so the
        // shadow's record of that last call holds the markup to check.
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
        String html = load.data;
        assertEquals("utf-8", load.encoding);
        assertTrue(html, html.contains("<h3>Sitting of 2 April 2024</h3>") && html.contains("src=\"vid-2024-04-02\""));

        // With the server down, a new Media screen must end in the timeout alert rather than an
        // empty grid.
        server.stop();
        Robolectric.buildActivity(Media.class).setup();
        waitFor(() -> "Connection timeout".equals(alert()));
    }

    @Test
    public void audioPlaysPausesSeeksAndEnds() throws Exception {
        // Registering the data source gives the shadow player a 60 000 ms duration for this exact
        // URL, which the seek bar maximum below must match.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER + "epanel/audio/sitting-2024-03-12.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaDetails.class)
                .putExtra("file", "sitting-2024-03-12.wav").putExtra("title", "Sitting of 12 March 2024");
        MediaDetails details = Robolectric.buildActivity(MediaDetails.class, intent).setup().get();
        View play = details.findViewById(R.id.audioplay);
        SeekBar seek = details.findViewById(R.id.audioseek);
        // The play button only turns visible once the player is prepared, which marks the point
        // where playback state can be checked.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals("Sitting of 12 March 2024", ((TextView) details.findViewById(R.id.title1)).getText().toString());
        // Playback starts by itself after prepare, so the first click pauses and the second
        // resumes.
        assertTrue(details.audioplayer.isPlaying());
        assertEquals(60000, seek.getMax());
        play.performClick();
        assertFalse(details.audioplayer.isPlaying());
        play.performClick();
        assertTrue(details.audioplayer.isPlaying());

        // Touch x is 75% along the usable track, between the two paddings, so on a 60 000 ms bar
        // the expected progress is 0.75 × 60 000 = 45 000.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.75f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            seek.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, seek.getHeight() / 2f, 0));
        }
        // Running the main looper lets the seek listener's posted work reach the player before
        // positions are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45000, seek.getProgress(), 1000);
        // The player position must follow the bar to within 100 ms, which shows that the drop on
        // the bar sought the player.
        assertEquals(seek.getProgress(), details.audioplayer.getCurrentPosition(), 100);

        // Advancing 20 s from about 45 s passes the 60 s end, so completion must have released the
        // player to null and reset the bar to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(details.audioplayer);
        assertEquals(0, seek.getProgress());

        // Completion while a position update is queued.
        MediaDetails again = Robolectric.buildActivity(MediaDetails.class, intent).setup().get();
        waitFor(() -> again.audioplayer.isPlaying());
        Thread.sleep(2100); // the position is polled every 2 s
        // Calling onCompletion directly after a poll is due releases the player under a pending
        // update, and the test passes only if idling the looper throws nothing.
        again.onCompletion(again.audioplayer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsItemOpensOnPhoneAndServerDownIsReported() throws Exception {
        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView list = news.findViewById(R.id.list1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the third item, and its child at index 1 is the TextView that holds the
        // headline.
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString().startsWith("Speaker opens second meeting"));
        list.performItemClick(row, 2, 2);
        Intent intent = started(news);
        // The clicked item's id travels as the intent action: position 2 carries id "3", which
        // NewsSmall reads back to fetch that item.
        assertEquals("3", intent.getAction());
        NewsSmall small = Robolectric.buildActivity(NewsSmall.class, intent).setup().get();
        waitFor(() -> ((TextView) small.findViewById(R.id.title)).length() > 0);
        assertEquals("Speaker opens second meeting", ((TextView) small.findViewById(R.id.title)).getText().toString());
        assertEquals("2024-05-20", ((TextView) small.findViewById(R.id.date)).getText().toString());
        assertTrue(((TextView) small.findViewById(R.id.extra)).getText().toString().startsWith("The Speaker opened the second meeting"));
        assertEquals("Comments (0)", ((Button) small.findViewById(R.id.comment)).getText().toString());
        // This item has no picture, so the picture view is hidden with GONE rather than left
        // empty.
        assertEquals(View.GONE, small.findViewById(R.id.pic).getVisibility());
        up(small);
        up(news);
        assertTrue(small.isFinishing() && news.isFinishing());

        // With one stopped server the two screens report differently: the single item shows a
        // timeout while the list reports no Internet.
        server.stop();
        Robolectric.buildActivity(NewsSmall.class, intent).setup();
        waitFor(() -> "Connection timeout".equals(alert()));
        Robolectric.buildActivity(News.class).setup();
        waitFor(() -> "No Internet".equals(alert()));

        // A reply that is not a list of news.
        answer("{\"error\":\"busy\"}");
        Robolectric.buildActivity(News.class).setup();
        waitFor(() -> "Unanticipated error".equals(alert()));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void newsLinkOpensThatItemBesideTheList() throws Exception {
        // On a large landscape screen, a link with CO=2 fills the detail pane beside the list and
        // records "2" as the selection in General.sel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), News.class).setData(Uri.parse("pmw://news?CO=2"));
        News news = Robolectric.buildActivity(News.class, intent).setup().get();
        TextView title = news.findViewById(R.id.title);
        waitFor(() -> title.length() > 0);
        assertEquals("Health Committee tours highland clinics", title.getText().toString());
        assertEquals("Members of the Health Committee visited four clinics in the Highland Region.",
                ((TextView) news.findViewById(R.id.extra)).getText().toString().trim());
        assertEquals(View.VISIBLE, news.findViewById(R.id.pic).getVisibility());
        assertEquals("2", General.sel);

        // A link whose item is not a number opens nothing.
        News other = Robolectric.buildActivity(News.class, intent.setData(Uri.parse("pmw://news?CO=x"))).setup().get();
        waitFor(() -> ((ListView) other.findViewById(R.id.list1)).getAdapter() != null);
        Thread.sleep(3000); // the list's timer acts 2 s after the list is filled
        shadowOf(Looper.getMainLooper()).idle();
        // The title stays empty because the non-numeric item id selects nothing, even after the
        // list's delayed timer has run.
        assertEquals(0, ((TextView) other.findViewById(R.id.title)).length());
    }

    @Test
    public void newsScreensShareTheOneRequestQueue() throws Exception {
        // The baseline is taken after the first screen, once the shared queue's threads exist, so
        // later screens can only match it or add threads.
        long before = 0;
        for (String id : new String[]{"1", "2", "3"}) {
            NewsSmall small = Robolectric.buildActivity(NewsSmall.class, new Intent(id)).setup().get();
            waitFor(() -> ((TextView) small.findViewById(R.id.title)).length() > 0);
            if (before == 0) before = volleyThreads();
        }
        // If each screen made its own queue, every new screen would add dispatcher threads and the
        // count would rise above the baseline.
        assertTrue(volleyThreads() <= before);
    }

    /** Threads that run a Volley dispatcher. */
    static long volleyThreads() {
        // A thread is counted when any frame of its current stack belongs to a class under
        // com.android.volley, so idle dispatchers waiting inside Volley are included.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.android.volley"))).count();
    }
}
