/*
 * Exercises the grab-order list against the test server's grabOrders table. It covers the five
 * orders listed at start, grabbing one through the confirm popup, an order removed on the server
 * before the grab, a closed order, and paging at the end of the list. Rows are found by scanning
 * the ListView's laid-out children, which is why the class runs on a very tall screen. A grab is
 * checked both on screen and in the store, where the order leaves grabOrders and a waybill for
 * driver u1001 appears.
 */
package cn.com.dorvotro.logistics.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 抢单: the pool of open orders, page by page, and grabbing one */
@Config(qualifiers = "w360dp-h2400dp")
public class GrabSingleTest extends AppTestBase {

    /**
     * Runs before each test, so every launch of GrabSingleActivity happens as the logged-in
     * driver.
     */
    @Before
    public void signIn() {
        loginAsDriver();
    }

    private static ListView orders(GrabSingleActivity grab) {
        return ((PullToRefreshListView) grab.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /**
     * Header views are included in the adapter's count, so they are subtracted to count orders
     * only.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** the grab button of the order's row */
    private static Button grabButton(ListView list, String orderNo) {
        // Lets pending posts run for 100 ms of looper time so freshly bound rows exist. Only
        // laid-out children are scanned, so an order not laid out is reported as missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView number = row.findViewById(R.id.tvOrderNo);
            if (number != null && orderNo.equals(number.getText().toString())) {
                return row.findViewById(R.id.btnGrab);
            }
        }
        // Fails the test with the order number when no visible row shows it.
        throw new AssertionError("no row " + orderNo);
    }

    @Test
    public void openOrderGrabbedAfterConfirmingLeavesTheList() {
        GrabSingleActivity grab = launch(GrabSingleActivity.class, null);
        ListView list = orders(grab);
        await(() -> rows(list) == 5);
        // Origin and destination appear in one text, separated by a newline.
        assertTrue(texts(grab).contains("广东省深圳市南山区南山仓\n广东省广州市白云区白云分拨"));
        Button button = grabButton(list, "QD20240701");
        assertEquals("立即抢单", button.getText().toString());
        click(button);
        // The confirmation is a PopupWindow rather than a dialog, so it is fetched from the
        // application shadow; its tvDelete control confirms the grab.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(confirm.getContentView()).contains("确认是否抢单？"));
        confirm.getContentView().findViewById(R.id.tvDelete).performClick();
        // After a successful grab the list reloads with one row fewer.
        await(() -> rows(list) == 4);
        assertEquals(null, server.store.find("grabOrders", "ORDER_NO", "QD20240701"));
        // The grabbed order becomes a waybill of driver u1001 with STATUS 2.
        Map<String, Object> waybill = server.store.find("waybills", "BOOKINGNOTE_NUMBERS", "QD20240701");
        assertEquals("u1001", waybill.get("Uid"));
        assertEquals("2", waybill.get("STATUS"));
        assertFalse(texts(grab).contains("QD20240701"));
    }

    @Test
    public void orderTakenMeanwhileIsRefused() {
        GrabSingleActivity grab = launch(GrabSingleActivity.class, null);
        ListView list = orders(grab);
        await(() -> rows(list) == 5);
        // Removing the order from the store after the list has loaded leaves it on screen while
        // the server no longer has it.
        server.store.table("grabOrders").remove(server.store.find("grabOrders", "ORDER_NO", "QD20240703"));
        click(grabButton(list, "QD20240703"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvDelete).performClick();
        await(() -> "订单已被抢走".equals(toast()));
        // No waybill is created for the refused order.
        assertEquals(null, server.store.find("waybills", "BOOKINGNOTE_NUMBERS", "QD20240703"));
    }

    @Test
    public void closedOrderCannotBeGrabbed() {
        GrabSingleActivity grab = launch(GrabSingleActivity.class, null);
        ListView list = orders(grab);
        await(() -> rows(list) == 5);
        Button closed = grabButton(list, "QD20240705");
        // A closed order keeps its row, but its button reads 抢单结束 and is disabled.
        assertEquals("抢单结束", closed.getText().toString());
        assertFalse(closed.isEnabled());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheListUntilThereIsNoMore() {
        for (int i = 10; i < 18; i++) {
            // Each copy starts as a new LinkedHashMap, so changing ORDER_NO and CREATE_TIME leaves
            // the QD20240701 row untouched. With i from 10 to 17, eight orders are added, making
            // 13 with the first five.
            Map<String, Object> order = new LinkedHashMap<>(server.store.find("grabOrders", "ORDER_NO", "QD20240701"));
            order.put("ORDER_NO", "QD202408" + i);
            order.put("CREATE_TIME", "2024-08-" + i + " 09:00:00");
            server.store.table("grabOrders").add(order);
        }
        GrabSingleActivity grab = launch(GrabSingleActivity.class, null);
        ListView list = orders(grab);
        // The first page holds 10 of the 13.
        await(() -> rows(list) == 10);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // First 3 plus 8 visible equals the total of 11, so the last item is in view; the idle
        // state then asks for the next page.
        scroll.onScroll(list, 3, 8, 11);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the remaining 3.
        await(() -> rows(list) == 13);
        // 6 plus 8 again reaches the total of 14, but no orders are left, so only the toast
        // appears and the count stays 13.
        scroll.onScroll(list, 6, 8, 14);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有更多数据了", toast());
        assertEquals(13, rows(list));
    }
}
