// The start: plays the host's part (the Android system) in Robolectric, so that the program runs here.
// It starts the server stand-in, lets MainActivity do its first run, opens the activity named by
// -Dactivity (with -Dextras="key=value;..." ; "action" and "uri" set the intent's action and data,
// a key ending in # puts an int), prints the texts on screen and writes target/start-<name>.png.

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import net.soltalix.pmw.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        server.PmwServer srv = server.PmwServer.start(8085);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String name = System.getProperty("activity", "MainActivity");
            if (!name.isEmpty() && !name.equals("MainActivity")) {
                Intent intent = new Intent();
                intent.setClassName(activity, name.contains(".") ? name : "net.soltalix.pmw." + name);
                String extras = System.getProperty("extras", "");
                for (String pair : extras.isEmpty() ? new String[0] : extras.split(";")) {
                    String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                    if (key.equals("action")) intent.setAction(value);
                    else if (key.equals("uri")) intent.setData(Uri.parse(value));
                    else if (key.endsWith("#")) intent.putExtra(key.substring(0, key.length() - 1), Integer.parseInt(value));
                    else intent.putExtra(key, value);
                }
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = "target/start-" + activity.getClass().getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + png);
        } finally {
            srv.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            if (web.getLastLoadData() != null) System.out.println(web.getLastLoadData().data);
            else if (web.getLastLoadDataWithBaseURL() != null) System.out.println(web.getLastLoadDataWithBaseURL().data);
            else if (web.getLastLoadedUrl() != null) System.out.println(web.getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
