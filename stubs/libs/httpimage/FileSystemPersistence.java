// Stand-in for the http image library's FileSystemPersistence: keeps downloaded image files under
// a base directory, one file per image URI.
package httpimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileSystemPersistence {
    private final File baseDir;

    public FileSystemPersistence(String baseDir) {
        // As on a device, /sdcard names the external storage.
        this.baseDir = baseDir.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), baseDir.substring(8)) : new File(baseDir);
    }

    /** The kept image of uri, or null when there is none. */
    Bitmap loadData(Uri uri) {
        File f = fileOf(uri);
        return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    /** Keeps the image bytes; the directories are made on first use. */
    void storeData(Uri uri, byte[] data) throws IOException {
        if (!baseDir.isDirectory() && !baseDir.mkdirs()) throw new IOException("cannot create " + baseDir);
        File f = fileOf(uri);
        File part = new File(baseDir, f.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        if (!part.renameTo(f)) throw new IOException("cannot keep " + f);
    }

    private File fileOf(Uri uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.toString().getBytes("UTF-8"));
            return new File(baseDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
