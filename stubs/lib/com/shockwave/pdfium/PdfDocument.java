/*
 * Stand-in for pdfium's PdfDocument (com.shockwave.pdfium), part of the pdfium stand-in that
 * android-pdf-viewer uses in place of the native pdfium, which cannot load in the host: an open
 * document is the size of each of its pages, read from the file by PdfiumCore.newDocument. Meta,
 * Bookmark and Link are the types the viewer names; the stand-in gives no meta data, bookmarks
 * or links.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes;
    final ParcelFileDescriptor file;

    PdfDocument(List<Size> pageSizes, ParcelFileDescriptor file) {
        this.pageSizes = pageSizes;
        this.file = file;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        public RectF getBounds() {
            return new RectF();
        }

        public Integer getDestPageIdx() {
            return null;
        }

        public String getUri() {
            return null;
        }
    }
}
