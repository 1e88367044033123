/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the view for
 * a position and returns that same view as its key, which is why isViewFromObject can compare by
 * identity. destroyItem detaches the view again, and no state is saved or restored.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PageViewAdapter extends PagerAdapter {
    private List<View> views;

    public PageViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override

    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable parcalable, ClassLoader loader) {
    }
}
