// Stand-in for the file loader library's Loader: downloads queued URLs off the main thread into the
// app's cache dir (reusing a kept file with skipIfFileExist) and hands each file's bytes, or the
// error, to the callbacks on the main thread.
package com.zerobranch.loader.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zerobranch.loader.callbacks.lifecycle.OnError;
import com.zerobranch.loader.callbacks.receiving.ReceivedFileSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Loader {
    private final File dir;
    private final List<String> queue = new ArrayList<>();
    private boolean skipIfFileExist;

    private Loader(Context context) {
        dir = new File(context.getCacheDir(), "loader");
    }

    public static Loader with(Context context) {
        return new Loader(context);
    }

    public Loader addInQueue(String url) {
        queue.add(url);
        return this;
    }

    public Loader skipIfFileExist() {
        skipIfFileExist = true;
        return this;
    }

    public DownloadReceiver downloadReceiver() {
        return new DownloadReceiver();
    }

    /** The callbacks of one load; load() starts the downloads. */
    public class DownloadReceiver {
        private ReceivedFileSource receiver;
        private OnError onError;

        public DownloadReceiver receivedFileSource(ReceivedFileSource receiver) {
            this.receiver = receiver;
            return this;
        }

        public DownloadReceiver onError(OnError onError) {
            this.onError = onError;
            return this;
        }

        public void load() {
            final List<String> urls = new ArrayList<>(queue);
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                for (String url : urls) {
                    try {
                        byte[] bytes = fetch(url);
                        if (receiver != null) main.post(() -> receiver.set(bytes, url));
                    } catch (Exception e) {
                        if (onError != null) main.post(() -> onError.apply(url, e));
                    }
                }
            }).start();
        }
    }

    private byte[] fetch(String url) throws IOException {
        String name = Uri.parse(url).getLastPathSegment();
        File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + (name == null ? "file" : name));
        if (!(skipIfFileExist && file.isFile())) {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (con.getResponseCode() / 100 != 2) throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
                dir.mkdirs();
                File part = new File(dir, file.getName() + ".part");
                try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    copy(in, out);
                }
                if (!part.renameTo(file)) throw new IOException("cannot keep " + file);
            } finally {
                con.disconnect();
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
