// Stand-in for the http image library's HttpImageManager: returns an image from the memory cache at
// once, otherwise loads it off the main thread (kept file first, then the network, keeping the
// file) and sets it on the request's ImageView on the main thread.
package httpimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class HttpImageManager {

    public static class LoadRequest {
        final Uri uri;
        final ImageView imageView;

        public LoadRequest(Uri uri, ImageView imageView) {
            this.uri = uri;
            this.imageView = imageView;
        }
    }

    private final LruCache<String, Bitmap> cache;
    private final FileSystemPersistence persistence;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The latest URI each view asked for, so a recycled row is not given an older image. */
    private final Map<ImageView, Uri> wanted = new WeakHashMap<>();

    public HttpImageManager(LruCache<String, Bitmap> cache, FileSystemPersistence persistence) {
        this.cache = cache;
        this.persistence = persistence;
    }

    /** A cache sized to an eighth of the heap, counted in bytes. */
    public static LruCache<String, Bitmap> createDefaultMemoryCache() {
        return new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Call on the main thread. Returns the cached bitmap, or null and loads it in the background. */
    public Bitmap loadImage(final LoadRequest request) {
        Bitmap cached = cache.get(request.uri.toString());
        if (request.imageView != null) wanted.put(request.imageView, cached == null ? request.uri : null);
        if (cached != null) return cached;
        new Thread(() -> {
            Bitmap bitmap = persistence.loadData(request.uri);
            if (bitmap == null) {
                try {
                    byte[] data = fetch(request.uri);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) persistence.storeData(request.uri, data);
                } catch (IOException e) {
                    // Left unloaded: the view keeps its placeholder.
                }
            }
            final Bitmap result = bitmap;
            if (result == null) return;
            main.post(() -> {
                cache.put(request.uri.toString(), result);
                if (request.imageView != null && request.uri.equals(wanted.get(request.imageView))) {
                    wanted.remove(request.imageView);
                    request.imageView.setImageBitmap(result);
                }
            });
        }).start();
        return null;
    }

    private static byte[] fetch(Uri uri) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (con.getResponseCode() / 100 != 2) throw new IOException("HTTP " + con.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            con.disconnect();
        }
    }
}
