/*
 * Stand-in for pdfium (com.shockwave.pdfium.PdfiumCore), whose native library cannot load in the
 * host, with the members android-pdf-viewer calls: a plain renderer. newDocument reads the PDF's
 * bytes, counts its page objects (/Type /Page) and takes each page's size from its /MediaBox
 * (A4, 595 x 842 points, where the page gives none); something that is not a PDF with pages is
 * an IOException. Pages are drawn plain (white, no content); there are no links, bookmarks or
 * meta data.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return new PdfDocument(pageSizes(new FileInputStream(fd.getFileDescriptor()).readAllBytes()), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(pageSizes(data), null);
    }

    /** the size of each page object in the file, in the order of the file */
    private static List<Size> pageSizes(byte[] data) throws IOException {
        String pdf = new String(data, StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new IOException("not a PDF");
        }
        List<Size> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(pdf);
        while (page.find()) {
            int end = pdf.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(pdf).region(Math.max(0, pdf.lastIndexOf("obj", page.start())), end < 0 ? pdf.length() : end);
            sizes.add(box.find() ? new Size(Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))) : new Size(595, 842));
        }
        if (sizes.isEmpty()) {
            throw new IOException("no page in the PDF");
        }
        return sizes;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public long openPage(PdfDocument doc, int index) {
        return index;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int startX, int startY, int sizeX, int sizeY, boolean annotations) {
        bitmap.eraseColor(Color.WHITE);
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int index) {
        return new ArrayList<>();
    }

    /** a rectangle in page points (origin bottom left) on the page drawn at startX, startY in sizeX x sizeY */
    public RectF mapRectToDevice(PdfDocument doc, int index, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        Size page = getPageSize(doc, index);
        float x = (float) sizeX / page.getWidth();
        float y = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * x, startY + (page.getHeight() - coords.top) * y,
                startX + coords.right * x, startY + (page.getHeight() - coords.bottom) * y);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public void closeDocument(PdfDocument doc) {
        try {
            if (doc.file != null) {
                doc.file.close();
            }
        } catch (IOException e) {
            // closed already
        }
    }
}
