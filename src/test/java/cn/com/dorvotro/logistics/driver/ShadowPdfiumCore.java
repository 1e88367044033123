package cn.com.dorvotro.logistics.driver;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The PDF viewer's native pdfium, which cannot load on the JVM, replaced for tests: a document is
 * opened by counting its page objects; pages have A4 size and render blank.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        String pdf = new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf);
        long pages = 0;
        while (page.find()) {
            pages++;
        }
        if (!pdf.startsWith("%PDF") || pages == 0) {
            throw new IOException("not a PDF");
        }
        PdfDocument document = ReflectionHelpers.callConstructor(PdfDocument.class);
        ReflectionHelpers.setField(document, "mNativeDocPtr", pages);
        return document;
    }

    @Implementation
    protected int getPageCount(PdfDocument document) {
        return (int) (long) ReflectionHelpers.getField(document, "mNativeDocPtr");
    }

    @Implementation
    protected Size getPageSize(PdfDocument document, int index) {
        return new Size(595, 842);
    }

    @Implementation
    protected long openPage(PdfDocument document, int index) {
        return index + 1;
    }

    @Implementation
    protected void renderPageBitmap(PdfDocument document, Bitmap bitmap, int page, int x, int y, int width, int height, boolean annotations) {
    }

    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument document, int page) {
        return new ArrayList<>();
    }

    @Implementation
    protected void closeDocument(PdfDocument document) {
    }
}
