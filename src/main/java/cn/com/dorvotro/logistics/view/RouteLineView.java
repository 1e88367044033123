/*
 * Shows a horizontally paged grid of driving routes, one screen-wide column per route, plus four
 * radio buttons that pick a driving policy saved in shared preferences. setRouteLine resizes the
 * grid to the route count and resets paging. The page index is then kept in step from two sides:
 * the PageView listener and the previous/next arrow clicks. Route taps and policy changes are
 * passed to the listener set with setListener. The start button sends a "StartNavigation"
 * broadcast carrying NaviParams.routeIndex.
 */
package cn.com.dorvotro.logistics.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import support.kit.core.map.navi.NaviParams;

import cn.com.dorvotro.logistics.adapter.RouteLine2Adapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;

import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 线路选择列表
 */
public class RouteLineView extends FrameLayout {

    /**
     * Must be an Activity, because setGridView casts it to one to read the screen width.
     */
    private Context context;
    private RouteLineViewListener listener;
    private RouteLine2Adapter adapter;
    /**
     * Starts as an empty list so the adapter and the item click handler have a list before any
     * routes are set.
     */
    private List<? extends RouteLine> routeLines = new ArrayList<>();

    private SharedPreferences preferences;

    /**
     * Number of pages; updateNavArrows uses it to decide whether the next arrow shows.
     */
    private int routeCount = 0;
    /**
     * Page shown now; the arrow clicks move it by one and the PageView listener sets it directly.
     */
    private int currentIndex = 0;
    /**
     * Screen width in pixels, used both as the column width and as the scroll distance per page.
     */
    private int pageWidth = 0;

    public RouteLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating and then injecting must come before any use of the injected fields, which
        // restoreSelectedPolicy and the grid setup below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_route_line, this);
        x.view().inject(this);

        this.context = context;
        preferences = context.getSharedPreferences(SharedPrefNames.settingPrefsName, Context.MODE_PRIVATE);
        restoreSelectedPolicy();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != listener && null != routeLines) {
                    // position indexes routeLines directly, since the adapter is built over the
                    // same list.
                    listener.onRouteLineSelected(position, routeLines.get(position));
                }
            }
        });

        adapter = new RouteLine2Adapter(this.context, routeLines, RouteLine2Adapter.Type.DRIVING_ROUTE);
        // Zero columns and zero width until setRouteLine supplies routes.
        setGridView(0);
        gridView.setAdapter(adapter);
        pageView.setListener(new PageView.PageChangeListener() {
            @Override
            public void onPageChanged(int index) {
                // Arrows are updated from the page the user swiped to, so they stay right for
                // swipes as well as arrow clicks.
                updateNavArrows(index);
                currentIndex = index;
            }
        });
    }

    @ViewInject(R.id.grid)
    GridView gridView;

    @ViewInject(R.id.horizontalScrollView)
    PageView pageView;

    @ViewInject(R.id.ivPrevious)
    ImageView previousButton;

    @ViewInject(R.id.ivNext)
    ImageView nextButton;

    @ViewInject(R.id.rbAvoidJam)
    RadioButton avoidJamRadio;

    @ViewInject(R.id.rbDisFirst)
    RadioButton disFirstRadio;

    @ViewInject(R.id.rbFeeFirst)
    RadioButton feeFirstRadio;

    @ViewInject(R.id.rbTimeFirst)
    RadioButton timeFirstRadio;

    @Event(value = {R.id.ivPrevious, R.id.ivNext, R.id.rbAvoidJam, R.id.rbDisFirst, R.id.rbFeeFirst, R.id.rbTimeFirst}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPrevious:
                // No bounds check here; updateNavArrows hides this arrow on page 0, so a click
                // never starts from the first page.
                currentIndex--;
                updateNavArrows(currentIndex);
                scrollToPage(currentIndex);
                break;
            case R.id.ivNext:
                currentIndex++;
                updateNavArrows(currentIndex);
                scrollToPage(currentIndex);
                break;
            case R.id.rbAvoidJam:
                // Each policy button stores its code ("0" to "3") and highlights only itself by
                // clearing the other three backgrounds.
                saveDrivingPolicy("0");
                avoidJamRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
                disFirstRadio.setBackground(null);
                feeFirstRadio.setBackground(null);
                timeFirstRadio.setBackground(null);
                break;
            case R.id.rbDisFirst:
                saveDrivingPolicy("1");
                avoidJamRadio.setBackground(null);
                disFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
                feeFirstRadio.setBackground(null);
                timeFirstRadio.setBackground(null);
                break;
            case R.id.rbFeeFirst:
                saveDrivingPolicy("2");
                avoidJamRadio.setBackground(null);
                disFirstRadio.setBackground(null);
                feeFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
                timeFirstRadio.setBackground(null);
                break;
            case R.id.rbTimeFirst:
                saveDrivingPolicy("3");
                avoidJamRadio.setBackground(null);
                disFirstRadio.setBackground(null);
                feeFirstRadio.setBackground(null);
                timeFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
                break;
        }
    }

    @Event(value = {R.id.start_navigation}, type = View.OnClickListener.class)
    private void onViewClicked() {
        Intent intent = new Intent("StartNavigation");
        // NaviParams.routeIndex is a static field read at click time, so it carries whatever value
        // was last stored there.
        intent.putExtra("RountIndex", NaviParams.routeIndex);
        context.sendBroadcast(intent);
    }

    private void setGridView(int count) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        pageWidth = dm.widthPixels;
        // For example, 3 routes on a 1080-pixel screen give a grid 3240 pixels wide with 3 columns
        // of 1080, so each route fills one page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(count * pageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(pageWidth);
        gridView.setHorizontalSpacing(0);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(count);
    }

    public void saveDrivingPolicy(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("driving_policy", value);
        // commit writes synchronously, so the listener notified next already reads the new policy.
        editor.commit();
        notifyPolicyChanged();
    }

    public void notifyPolicyChanged() {
        if (null != listener) {
            listener.onClickRountPolicy();
        }
    }

    public void scrollToPage(int page) {
        // For example, page 2 with a 1080-pixel width scrolls to x = 2160.
        pageView.smoothScrollTo(page * pageWidth, 0);
    }

    public void restoreSelectedPolicy() {
        // A missing value defaults to "0", which checks the avoid-jam button; any value outside
        // "0" to "3" leaves every button unchecked and unhighlighted.
        String policy = preferences.getString("driving_policy", "0");
        if ("0".equals(policy)) {
            avoidJamRadio.setChecked(true);
            avoidJamRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
        } else if ("1".equals(policy)) {
            disFirstRadio.setChecked(true);
            disFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
        } else if ("2".equals(policy)) {
            feeFirstRadio.setChecked(true);
            feeFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
        } else if ("3".equals(policy)) {
            timeFirstRadio.setChecked(true);
            timeFirstRadio.setBackground(getResources().getDrawable(R.drawable.bg_home_page));
        }
    }

    /**
     * 更新箭头状态
     */
    public void updateNavArrows(int index) {
        if (0 == index) {
            previousButton.setVisibility(GONE);
        } else {
            previousButton.setVisibility(VISIBLE);
        }

        // With routeCount 3, index 2 hides the next arrow; with no routes it is always hidden.
        if (index == routeCount - 1 || routeCount == 0) {
            nextButton.setVisibility(GONE);
        } else {
            nextButton.setVisibility(VISIBLE);
        }
    }

    public interface RouteLineViewListener {
        void onRouteLineSelected(int index, RouteLine routeLine);

        void onClickRountPolicy();
    }

    /**
     * 设置监听
     */
    public void setListener(RouteLineViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置线路列表
     */
    public void setRouteLine(List<? extends RouteLine> routeLines, RouteLine2Adapter.Type type) {
        // The list is kept by reference, so item clicks read from the same list the adapter was
        // given.
        this.routeLines = routeLines;
        routeCount = routeLines.size();
        setGridView(routeLines.size());
        adapter.updateRoutes(routeLines, type);
        updateNavArrows(0);
        // Paging restarts at the first route, and the arrows and scroll position are reset to
        // match.
        currentIndex = 0;
        scrollToPage(0);
    }
}
