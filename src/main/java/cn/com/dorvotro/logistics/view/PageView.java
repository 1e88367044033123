/*
 * Horizontal scroll view that snaps to full-screen-width pages when a finger lifts. On ACTION_UP,
 * it measures the drag relative to the accumulated pageOffset and either advances a page, snaps
 * back, or moves back a page. It then reports a page index to the listener.
 */
package cn.com.dorvotro.logistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cn.com.dorvotro.logistics.utils.LogUtil;

public class PageView extends HorizontalScrollView {

    private int pageWidth;
    public PageChangeListener listener ;

    /**
     * Drag distance in pixels beyond which a release counts as a page flip instead of a snap back.
     */
    private int flingThreshold = 200;

    /**
     * Scroll position of the current page's left edge, shifted by one pageWidth on each flip.
     */
    private int pageOffset;
    private int pageCount;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        pageWidth = dm.widthPixels;
        int pageHeight = dm.heightPixels;
    }

    /**
     * The argument is a pixel delta from pageOffset, not a page index, so 0 snaps back to the
     * current page.
     */
    private void scrollToPage(int whichPage){
        smoothScrollTo(whichPage + pageOffset, 0);
    }

    private int getBaseScrollX(){
        return getScrollX() - pageOffset;
    }

    private int getCurrentPage(){
        return getScrollX() / pageWidth;
    }

    public int getPageCount(){
        return pageCount;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(ev);
        }else {
            int currentPage = getCurrentPage();
            int baseScrollX = getBaseScrollX();
            // With pageWidth 1080 and pageOffset 0, releasing at scrollX 300 gives baseScrollX 300
            // > 200. The view scrolls to 1080, pageOffset becomes 1080, and the page index is
            // 300/1080 + 1 = 1.
            if ( baseScrollX > flingThreshold) {
                scrollToPage(pageWidth);
                pageOffset += pageWidth;
                currentPage ++;
            } else if (baseScrollX > 0){
                scrollToPage(0);
            } else if (baseScrollX > -flingThreshold) {
                scrollToPage(0);
                currentPage = pageOffset / pageWidth;
            } else {
                scrollToPage(-pageWidth);
                pageOffset -= pageWidth;
            }
            // The index is scrollX/pageWidth at release, plus one after a forward flip; a snap
            // back from a backward drag reports the page at pageOffset.
            if (listener != null ){
                LogUtil.log("page is " + currentPage);
                listener.onPageChanged(currentPage);
            }
            return true;
        }
    }

    public void setListener(PageChangeListener listener){
        this.listener = listener;
    }

    public interface PageChangeListener{
        void onPageChanged(int index);
    }
}
