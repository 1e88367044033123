/*
 * Stand-in for pdfium's Size (com.shockwave.pdfium.util), part of the pdfium stand-in: a page
 * size in whole points, as android-pdf-viewer builds and reads it.
 */
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
