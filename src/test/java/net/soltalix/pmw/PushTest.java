/*
 * Robolectric tests for the Firebase messaging service: it turns each data message into a
 * notification whose tap intent depends on the numeric code, and it stores and uploads new push
 * tokens. push builds a RemoteMessage from key-value pairs and reads back the notification posted
 * under that code, and tap opens the PendingIntent to get its saved intent. A preference in the
 * "data" store switches posting on and off. The token test stops and restarts the server to check
 * that only uploads that succeed are recorded.
 */
package net.soltalix.pmw;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import server.PmwServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends Host {

    /**
     * A fresh service is created before each test, so no state from an earlier message carries
     * over.
     */
    private GCMIntentService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(GCMIntentService.class).create().get();
    }

    /** Delivers a data message (key, value, ...) and returns the notification posted under its code, or null. */
    private Notification push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in key-value pairs; an odd count runs past the array end.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message's "code" parsed as an int, so every message pushed
        // here must include a numeric code.
        return shadowOf(nm).getNotification(Integer.parseInt(data.get("code")));
    }

    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachCodeOpensItsScreen() {
        // Code 2002 opens the PDF screen and passes the bill title, file path and type through as
        // extras.
        Notification n = push("code", "2002", "title", "New bill", "msg", "Read the bill", "titbit", "Road Safety Bill",
                "path", "road-safety-bill.pdf", "type", "1");
        assertEquals("New bill", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the bill", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = tap(n);
        assertEquals(PDFMaster.class.getName(), open.getComponent().getClassName());
        assertEquals("Road Safety Bill", open.getStringExtra("tit"));
        assertEquals("road-safety-bill.pdf", open.getStringExtra("path"));
        assertEquals("1", open.getStringExtra("type"));

        // Code 2010 opens the main screen with the code itself in the "noti" extra.
        open = tap(push("code", "2010", "title", "Message", "msg", "Sitting at ten"));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2010, open.getIntExtra("noti", 0));

        open = tap(push("code", "2004", "title", "News", "msg", "Budget read", "id", "2"));
        assertEquals(NewsSmall.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getAction());

        // Code 2041 opens a view intent ending in the video id and also saves that id as "live" in
        // the "data" preferences.
        open = tap(push("code", "2041", "title", "Live now", "msg", "Watch", "live", "777"));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("/videos/777"));
        assertEquals("777", service.getSharedPreferences("data", 0).getString("live", null));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void newsOpensTheTwoPaneScreenOnLargeScreensAtThePushedItem() throws Exception {
        // The same news code opens the two-pane News screen on a large landscape display, and that
        // screen shows item 2 from the intent.
        Intent open = tap(push("code", "2004", "title", "News", "msg", "Budget read", "id", "2"));
        assertEquals(News.class.getName(), open.getComponent().getClassName());
        News news = Robolectric.buildActivity(News.class, open).setup().get();
        TextView title = news.findViewById(R.id.title);
        waitFor(() -> title.length() > 0);
        assertEquals("Health Committee tours highland clinics", title.getText().toString());
    }

    @Test
    public void notificationsOffPostsNone() {
        SharedPreferences data = service.getSharedPreferences("data", 0);
        data.edit().putBoolean("noti", false).commit();
        // With "noti" set to false, none of the four codes posts a notification, and setting it
        // back to true lets one through again.
        for (String code : new String[]{"2002", "2010", "2004", "2041"}) assertNull(push("code", code, "msg", "M", "id", "2"));
        data.edit().putBoolean("noti", true).commit();
        assertNotNull(push("code", "2010", "msg", "M"));
    }

    @Test
    public void newTokenIsStoredAndSentOnce() throws Exception {
        SharedPreferences prefs = service.getSharedPreferences("pmw", 0);
        // An upload that fails is not taken as sent.
        server.stop();
        service.onNewToken("t");
        // Running the main looper delivers the failed upload's callback, after which no "ref" may
        // have been stored.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !prefs.contains("ref"));
        // The field is reassigned so that the counts and token list below read the new server.
        server = PmwServer.start(8085);

        service.onNewToken("t");
        waitFor(() -> server.count("90") == 1);
        String token = prefs.getString("ref", "");
        assertFalse(token.isEmpty());
        // The stored token is the one the server received, and it need not equal the "t" passed
        // in.
        assertEquals(Arrays.asList(token), server.tokens());

        // The same token again is not sent; a changed one is stored and sent.
        service.onNewToken("t");
        // The uploaded token is read from the "token" key of the "instance_id" preferences, so
        // changing it there makes the next call send "rotated".
        service.getSharedPreferences("instance_id", 0).edit().putString("token", "rotated").commit();
        service.onNewToken("t");
        waitFor(() -> server.count("90") >= 2);
        assertEquals(Arrays.asList(token, "rotated"), server.tokens());
        assertEquals("rotated", prefs.getString("ref", ""));
    }
}
