/*
 * Stand-in for the shouzhong scanner's view-finder contract, which no registry here serves: the
 * frame the user aims at.
 */
package com.shouzhong.scanner;

import android.graphics.Rect;

public interface IViewFinder {
    Rect getFramingRect();
}
