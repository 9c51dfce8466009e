package net.soltalix.pmw;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import server.PmwServer;

import static org.junit.Assert.assertTrue;

/**
 * What every test needs: the server stand-in on 127.0.0.1:8085, General's process-wide caches
 * emptied and its request queue stopped (each test has new app folders), and MainActivity's first run done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    PmwServer server;

    @Before
    public void startHost() throws Exception {
        for (String name : new String[]{"path", "mainDB", "large", "queue"}) {
            java.lang.reflect.Field field = General.class.getDeclaredField(name);
            field.setAccessible(true);
            if (name.equals("queue") && field.get(null) != null) ((RequestQueue) field.get(null)).stop();
            field.set(null, name.equals("large") ? (Object) 0 : null);
        }
        General.sel = General.selChild = General.selSchedule = General.selTerm = null;
        // The notice queue outlives a test: a notice left showing would hold back the next ones.
        Crouton.cancelAllCroutons();
        server = PmwServer.start(8085);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopHost() {
        server.stop();
        if (other != null) other.stop(0);
    }

    com.sun.net.httpserver.HttpServer other;

    /** Stops the stand-in and answers every request on its port with this text instead. */
    void answer(String text) throws Exception {
        server.stop();
        other = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 8085), 0);
        other.createContext("/", x -> {
            x.sendResponseHeaders(200, text.length());
            x.getResponseBody().write(text.getBytes());
            x.close();
        });
        other.start();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Exceptions that ended a background thread, such as a timer's, during the test. */
    static final java.util.List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void watchThreads() {
        uncaught.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    /** How many java.util.Timer threads are alive. */
    static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Taps the action bar's up button, as a user does; the bar hands the screen its home item. */
    static void up(Activity activity) {
        android.view.ViewGroup bar = activity.findViewById(R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
    }

    /** The intent the activity started last, or null. */
    static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
