/*
 * Drives the news comment screen and the mood picker against the local server that Host starts on
 * port 8085 before each test. The comment test follows one intent from a news item to NewsComments
 * and then checks three posts in turn. A refused text sends no request. A good text is posted and
 * the page reloaded. After the server is stopped, the text stays so the user can try again. The
 * two mood tests start Mood with the counts in MOODS and check how a single vote moves between
 * moods and what closing the screen returns.
 */
package net.soltalix.pmw;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static net.soltalix.pmw.MainPagesTest.shows;
import static net.soltalix.pmw.MainPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsMoodTest extends Host {
    /**
     * Starting counts passed to Mood as its "data" extra; the tests check each shown count against
     * these, e.g. lol at 2 drops to 1 when the vote moves to another mood.
     */
    static final String MOODS = "{\"Mood\":{\"lol\":2,\"cool\":1,\"surprise\":0,\"confused\":0,\"angry\":1,\"choice\":1}}";

    @Test
    public void newsCommentsRejectAShortCommentAndPostAGoodOne() throws Exception {
        // Action "1" picks the news item; the title arrives from the server, and waiting for it
        // matters because the comment intent carries that title.
        NewsSmall news = Robolectric.buildActivity(NewsSmall.class, new Intent("1")).setup().get();
        waitFor(() -> !text(news, R.id.title).isEmpty());
        news.findViewById(R.id.comment).performClick();
        // started gives the intent the tap would launch, so it can be fed straight to NewsComments
        // below.
        Intent intent = started(news);
        assertEquals("1", intent.getAction());
        assertEquals("1", intent.getStringExtra("ID"));
        assertEquals("House passes Water Resources Bill", intent.getStringExtra("Title"));

        NewsComments comments = Robolectric.buildActivity(NewsComments.class, intent).setup().get();
        WebView web = comments.findViewById(R.id.web1);
        // The comments page is loaded by URL, and the assertion matches the exact string the
        // activity builds, doubled slash included.
        assertEquals("http://127.0.0.1:8085//news.php?item=14&ID=1", shadowOf(web).getLastLoadedUrl());
        EditText box = comments.findViewById(R.id.text);
        box.setText("  Too short  ");
        comments.findViewById(R.id.comment).performClick();
        waitFor(() -> shows(comments, "Type an appropriate comment"));
        // A count of zero shows the text is refused before any request reaches /news.php.
        assertEquals(0, server.count("/news.php"));

        web.loadUrl("about:blank"); // a marker, so that the reload shows
        box.setText("The board must publish its accounts.");
        comments.findViewById(R.id.comment).performClick();
        // The emptied box is the sign the post succeeded; waitFor keeps the looper running until
        // the response is handled.
        waitFor(() -> box.getText().length() == 0);
        assertEquals(1, server.count("/news.php"));
        assertEquals("http://127.0.0.1:8085//news.php?item=14&ID=1", shadowOf(web).getLastLoadedUrl());
        // page fetches the reloaded URL itself, since Robolectric's WebView records the URL but
        // renders nothing; the new comment appears under the name Anonymous.
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("<b>Anonymous</b><br>The board must publish its accounts."));

        // A failed post keeps the text and lets the user try again.
        server.stop();
        box.setText("The bill was passed too quickly.");
        comments.findViewById(R.id.comment).performClick();
        waitFor(() -> shows(comments, "Unanticipated error. Comment could not be posted."));
        // Keeping the text and leaving the button enabled after the error is what allows a retry.
        assertEquals("The bill was passed too quickly.", box.getText().toString());
        assertTrue(comments.findViewById(R.id.comment).isEnabled());
    }

    /** The page at this URL, fetched as it is written, as the WebView would. */
    static String page(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void moodMovesOneVoteAndAcceptSendsItAndReturnsTheCounts() throws Exception {
        // Mood reads the counts from "data" and the item from "NewsID".
        Mood mood = Robolectric.buildActivity(Mood.class, new Intent().putExtra("data", MOODS).putExtra("NewsID", "1")).setup().get();
        // commit writes synchronously, so the stored mail is in place before the vote is sent; the
        // server then records the vote under it.
        mood.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("mail", "ama@example.org").commit();
        mood.findViewById(R.id.angry_button).performClick();
        // One tap moves a single vote: lol falls from 2 to 1 and angry rises from 1 to 2.
        assertEquals("1", text(mood, R.id.lol_per));
        assertEquals("2", text(mood, R.id.angry_per));
        mood.findViewById(R.id.close).performClick();
        // Closing sends the vote over the network, so the looper runs until the activity finishes.
        waitFor(mood::isFinishing);
        assertEquals("angry", server.mood("1", "ama@example.org"));
        // With a vote to send, the result is code 1000 and a "data" extra holding the new counts
        // in the same shape as MOODS.
        assertEquals(1000, shadowOf(mood).getResultCode());
        JSONObject counts = new JSONObject(shadowOf(mood).getResultIntent().getStringExtra("data")).getJSONObject("Mood");
        assertEquals(1, counts.getInt("lol"));
        assertEquals(1, counts.getInt("cool"));
        assertEquals(2, counts.getInt("angry"));
        assertEquals(5, counts.getInt("choice"));
    }

    @Test
    public void moodBackToTheFirstPickCancelsWithoutSending() {
        Mood mood = Robolectric.buildActivity(Mood.class, new Intent().putExtra("data", MOODS).putExtra("NewsID", "1")).setup().get();
        // A container tap moves the vote as a button tap does: first lol goes to 1, then the vote
        // passes on to cool.
        mood.findViewById(R.id.lol_container).performClick();
        mood.findViewById(R.id.cool_container).performClick();
        assertEquals("1", text(mood, R.id.lol_per));
        assertEquals("2", text(mood, R.id.cool_per));
        mood.findViewById(R.id.lol_button).performClick();
        // Going back to lol restores the starting counts, 2 and 1.
        assertEquals("2", text(mood, R.id.lol_per));
        assertEquals("1", text(mood, R.id.cool_per));
        mood.findViewById(R.id.close).performClick();
        // Closing finishes at once with RESULT_CANCELED and no result intent, and a count of zero
        // shows no vote was sent.
        assertTrue(mood.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mood).getResultCode());
        assertNull(shadowOf(mood).getResultIntent());
        assertEquals(0, server.count("/mood.php"));
    }
}
