// Stand-in for the PDF viewer library's PDFView (no renderer): keeps the document bytes, counts its
// pages and draws the current page as a plain white sheet with its number. A horizontal swipe turns
// the page, a double tap toggles 2x zoom. A file that can't be read, or isn't a PDF with pages, is an
// error; the load and error listeners hear from the view's queue, as after the library's decoding.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type ?/Page(?!s)");

    private byte[] bytes;
    private int pageCount, page, spacing;
    private boolean swipe, doubleTap;
    private float zoom = 1f, downX;
    private long lastTap;
    private final Paint paint = new Paint();

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes, null);
    }

    public Configurator fromFile(File file) {
        return new Configurator(null, file);
    }

    /**
     * The zoom is set at once and redrawn, unlike the library, which animates the change.
     */
    public void zoomWithAnimation(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public class Configurator {
        private final byte[] data;
        private final File file;
        private boolean swipe, antialiasing, doubleTap;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(byte[] data, File file) {
            this.data = data;
            this.file = file;
        }

        public Configurator enableSwipe(boolean swipe) {
            this.swipe = swipe;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator enableDoubletap(boolean doubleTap) {
            this.doubleTap = doubleTap;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        /**
         * The library reads and decodes the document on a background task; here a file is read on
         * the calling thread, and only the listener calls are posted.
         */
        public void load() {
            byte[] doc = data;
            IOException error = null;
            if (doc == null) {
                try (InputStream in = new FileInputStream(file)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    doc = out.toByteArray();
                } catch (IOException e) {
                    error = e;
                }
            }
            int n = 0;
            if (doc != null) {
                String text = new String(doc, StandardCharsets.ISO_8859_1);
                // Pages are counted by matching page-object markers in the raw bytes, not by
                // decoding the document as the library does.
                Matcher m = PAGE.matcher(text);
                while (m.find()) n++;
                if (!text.startsWith("%PDF-") || n == 0) error = new IOException("Not a PDF document");
            }
            final IOException failed = error;
            final int pages = n;
            post(() -> {
                if (failed != null && onError != null) onError.onError(failed);
                else if (failed == null && onLoad != null) onLoad.loadComplete(pages);
            });
            bytes = failed == null ? doc : null;
            pageCount = failed == null ? n : 0;
            page = 0;
            zoom = 1f;
            PDFView.this.swipe = swipe;
            PDFView.this.doubleTap = doubleTap;
            PDFView.this.spacing = (int) (spacing * getResources().getDisplayMetrics().density);
            paint.setAntiAlias(antialiasing);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || pageCount == 0) return;
        canvas.save();
        canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(spacing, spacing, getWidth() - spacing, getHeight() - spacing, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (page + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            if (swipe && Math.abs(dx) > getWidth() / 4f) {
                page = Math.max(0, Math.min(pageCount - 1, page + (dx < 0 ? 1 : -1)));
                invalidate();
            } else if (doubleTap && e.getEventTime() - lastTap < 300) {
                zoom = zoom == 1f ? 2f : 1f;
                invalidate();
            }
            lastTap = e.getEventTime();
        }
        return true;
    }
}
