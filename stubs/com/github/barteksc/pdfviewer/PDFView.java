// Stand-in for barteksc android-pdf-viewer's PDFView: opens a PDF file and shows one page at a
// time, fitted to the view's width. Pages are drawn with android.graphics.pdf.PdfRenderer; where
// that cannot run, the page count is read from the file itself and a page placeholder is shown.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private int pageCount;
    private int currentPage;
    private Bitmap pageBitmap;
    private int bitmapPage = -1;
    private boolean rendered;
    private OnPageChangeListener onPageChangeListener;
    private OnRenderListener onRenderListener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;
        private OnRenderListener onRenderListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRenderListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * Everything here runs on the calling thread, so onLoad fires and jumpTo(0) calls onPageChange
     * before load() returns. The library decodes the document in the background and reports later.
     */
    private void load(Configurator config) {
        recycle();
        onPageChangeListener = config.onPageChangeListener;
        onRenderListener = config.onRenderListener;
        try {
            try {
                descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                pageCount = renderer.getPageCount();
            } catch (Throwable rendererUnavailable) {
                closeRenderer();
                pageCount = countPages(config.file);
            }
        } catch (Throwable t) {
            Log.e("PDFView", "cannot open " + config.file, t);
            if (config.onErrorListener != null) {
                config.onErrorListener.onError(t);
            }
            return;
        }
        currentPage = 0;
        rendered = false;
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
        jumpTo(0);
    }

    /** Counts the page objects of a PDF file; throws if the file is not a PDF. */
    static int countPages(File file) throws IOException {
        // This stub derives the count from the raw bytes of at most the first 64 MiB, unlike the
        // library, which parses the document. It counts /Type /Page matches not followed by a
        // letter, so /Pages nodes are skipped. If there are none, it takes the largest /Count. It
        // never returns less than 1, so a file holding only a %PDF header gives 1 page.
        byte[] data = new byte[(int) Math.min(file.length(), 64L * 1024 * 1024)];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("not a PDF file: " + file);
        }
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return Math.max(pages, 1);
    }

    public void jumpTo(int page) {
        if (pageCount <= 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(pageCount - 1, page));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Pages are always drawn at the view's width. */
    public void fitToWidth() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0 || getWidth() == 0) {
            return;
        }
        // This stub draws only the current page, at the view's width and from the top, with no
        // scrolling or zoom between pages, unlike the library's scrollable page list.
        float pageWidth = getWidth();
        float pageHeight = getHeight();
        if (renderer != null) {
            if (bitmapPage != currentPage) {
                PdfRenderer.Page page = renderer.openPage(currentPage);
                int height = Math.max(1, Math.round((float) getWidth() * page.getHeight() / page.getWidth()));
                if (pageBitmap != null) {
                    pageBitmap.recycle();
                }
                pageBitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
                pageBitmap.eraseColor(Color.WHITE);
                page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                bitmapPage = currentPage;
            }
            canvas.drawBitmap(pageBitmap, 0, 0, null);
            pageHeight = pageBitmap.getHeight();
        } else {
            canvas.drawColor(Color.WHITE);
            canvas.drawText("Page " + (currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
        if (!rendered) {
            rendered = true;
            final float w = pageWidth;
            final float h = pageHeight;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onRenderListener != null) {
                        onRenderListener.onInitiallyRendered(pageCount, w, h);
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public void recycle() {
        closeRenderer();
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        bitmapPage = -1;
        pageCount = 0;
    }

    private void closeRenderer() {
        if (renderer != null) {
            try {
                renderer.close();
            } catch (Throwable ignored) {
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }
}
