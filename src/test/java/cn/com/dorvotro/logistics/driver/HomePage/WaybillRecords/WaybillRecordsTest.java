/*
 * Drives the driver's waybill record screens under Robolectric against the test server's store,
 * which the @Before method trims to the YD202406 waybills after logging in. Helpers find the
 * waybill rows by walking the view tree from the decor view, skipping rows on hidden tabs, and
 * read their numbers in tree order. A list that reaches its last row asks for another page, so
 * awaitRequestsAnswered must run before each tab switch, search or cancel. Otherwise a late answer
 * would refill the wrong list. Each test then launches one screen and checks what it shows and
 * which screen its taps start.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

/** 运单记录: the tabs, the search, the pages, and the detail screens a row opens */
@Config(qualifiers = "w360dp-h2400dp")
public class WaybillRecordsTest extends AppTestBase {

    /** the driver logged in; his waybills those of this area's seed */
    @Before
    public void signIn() {
        loginAsDriver();
        // Runs after loginAsDriver, so every test in this class sees the narrowed table;
        // String.valueOf turns a missing number into "null", which is dropped with the rest.
        server.store.table("waybills").removeIf(w -> !String.valueOf(w.get("WAYBILL_NUMBER")).startsWith("YD202406"));
    }

    private Intent detail(String number) {
        // The detail screens read the waybill number from the WAYBILLNUMBER extra; callers chain
        // any further extras onto the returned Intent.
        return new Intent().putExtra("WAYBILLNUMBER", number);
    }

    /**
     * waits until the app's requests under way are answered: a list that shows its last row asks
     * for its next page, whose late (empty) answer would otherwise land on the next tab's list
     */
    private void awaitRequestsAnswered() throws Exception {
        // HTTP_EXECUTOR is a static field of the xUtils HttpTask, reached by reflection because it
        // is not public; get(null) works only because it is static.
        Field field = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
        // Both conditions are needed: a queued task has no active thread yet, and a running one
        // has already left the queue.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private void tab(WaybillRecordListActivity list, int index) throws Exception {
        // Switching while a page request is still open would let its answer fill the newly chosen
        // tab's list.
        awaitRequestsAnswered();
        ((NavigationTabStrip) list.findViewById(R.id.ntsTab)).setTabIndex(index);
    }


    /** the rows shown, top down, once laid out */
    private static List<View> rows(Activity activity) {
        // Idling the main looper for 100 ms lets posted layout and adapter updates run, so the
        // rows match the latest answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> found = new ArrayList<>();
        collectRows(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectRows(View view, List<View> found) {
        // isShown is false when the view or any ancestor is not visible, so rows of the lists
        // behind other tabs are left out.
        if (view.getId() == R.id.llWaybill && view.isShown()) {
            found.add(view);
        }
        // Pre-order walk, a parent before its children and children in index order, which for one
        // vertical list gives top-down order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectRows(((ViewGroup) view).getChildAt(i), found);
        }
    }

    private static List<String> waybillNumbers(Activity activity) {
        List<String> numbers = new ArrayList<>();
        for (View row : rows(activity)) {
            numbers.add(((TextView) row.findViewById(R.id.tvWaybillNumber)).getText().toString());
        }
        return numbers;
    }

    /** taps the waybill's row; the screen it opens comes through the list's handler */
    private static void tapWaybill(Activity activity, String number) {
        for (View row : rows(activity)) {
            if (number.equals(((TextView) row.findViewById(R.id.tvWaybillNumber)).getText().toString())) {
                row.performClick();
                // Idling runs the click handler and any start it posts before the caller reads
                // started().
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no visible row shows the number, which fails the test.
        throw new AssertionError("no row " + number);
    }

    /**
     * Depth-first search that returns the view itself or the first descendant of the type, or null
     * when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabsSearchAndTheDetailEachRowOpens() throws Exception {
        WaybillRecordListActivity list = launch(WaybillRecordListActivity.class, null);
        // The all-records tab shows the five seed waybills; the next assertion fixes their order,
        // highest number first.
        await(() -> waybillNumbers(list).size() == 5);
        assertEquals(List.of("YD20240612001", "YD20240605001", "YD20240604001", "YD20240603001", "YD20240602001"), waybillNumbers(list));
        // Tabs 1 to 4 each narrow the list by status; on tab 3 the row also shows its cause, 车辆故障.
        tab(list, 1);
        await(() -> waybillNumbers(list).equals(List.of("YD20240605001", "YD20240603001", "YD20240602001")));
        tab(list, 2);
        await(() -> waybillNumbers(list).equals(List.of("YD20240612001")));
        tab(list, 3);
        await(() -> waybillNumbers(list).equals(List.of("YD20240603001")));
        assertTrue(texts(list).contains("车辆故障"));
        tab(list, 4);
        await(() -> waybillNumbers(list).equals(List.of("YD20240604001")));

        tapWaybill(list, "YD20240604001");
        // A cancelled waybill's row opens WaybillDetailCancel and passes the id of its cancel
        // record, here c7001.
        Intent cancelled = started(list);
        assertEquals(WaybillDetailCancel.class.getName(), cancelled.getComponent().getClassName());
        assertEquals("c7001", cancelled.getStringExtra("WAYBILLCANCELID"));

        tab(list, 0);
        await(() -> waybillNumbers(list).size() == 5);
        EditText search = list.findViewById(R.id.etSerach);
        search.setText("0602");
        // setText alone may start a request; waiting here keeps a late answer from replacing the
        // search result that follows.
        awaitRequestsAnswered();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> waybillNumbers(list).equals(List.of("YD20240602001")));
        // After a search tvCancel is visible; clicking it below brings back all five rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvCancel).getVisibility());
        tapWaybill(list, "YD20240602001");
        assertEquals(WaybillNoDepartureActivity.class.getName(), started(list).getComponent().getClassName());

        // Same wait as before a tab switch, so the restored list is not overwritten by an answer
        // already under way.
        awaitRequestsAnswered();
        click(list.findViewById(R.id.tvCancel));
        await(() -> waybillNumbers(list).size() == 5);
        tapWaybill(list, "YD20240612001");
        Intent signed = started(list);
        assertEquals(WaybillRecordActivity.class.getName(), signed.getComponent().getClassName());
        // A signed waybill's row passes its source and destination aliases on to
        // WaybillRecordActivity.
        assertEquals("南山仓", signed.getStringExtra("WAYBILL_FROM_ALIAS"));
        assertEquals("白云分拨", signed.getStringExtra("WAYBILL_TO_ALIAS"));
    }

    @Test
    public void nextPageOfFortyLoadsWhenTheLastRowComesIntoView() {
        // Forty-five copies of YD20240605001, numbered YD20240690000 to YD20240690044 through
        // 90000 + i and dated 2023-01-01 00:00 to 00:44, give fifty waybills together with the
        // five seed rows.
        for (int i = 0; i < 45; i++) {
            Map<String, Object> row = new LinkedHashMap<>(server.store.find("waybills", "WAYBILL_NUMBER", "YD20240605001"));
            row.put("WAYBILL_NUMBER", String.format("YD202406%05d", 90000 + i));
            row.put("CREATE_DATE", String.format("2023-01-01 00:%02d:00", i));
            server.store.table("waybills").add(row);
        }
        WaybillRecordListActivity list = launch(WaybillRecordListActivity.class, null);
        // R.id.recycler may itself be the RecyclerView or wrap one; find checks the view before
        // its children.
        RecyclerView rows = find(list.findViewById(R.id.recycler), RecyclerView.class);
        // The first request returns forty rows.
        await(() -> rows.getAdapter().getItemCount() == 40);
        // Bringing row 39, the last one loaded, into view makes the list request its next page,
        // which holds the remaining ten.
        rows.scrollToPosition(39);
        await(() -> rows.getAdapter().getItemCount() == 50);
        rows.scrollToPosition(49);
        // Showing row 49, now the last, and idling checks that no rows arrive beyond the fifty
        // stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(50, rows.getAdapter().getItemCount());
    }

    @Test
    public void signedWaybillWithItsSettlementCopiedAndShared() {
        Intent intent = detail("YD20240612001")
                .putExtra("WAYBILL_FROM_ALIAS", "南山仓").putExtra("WAYBILL_TO_ALIAS", "白云分拨");
        WaybillRecordActivity record = launch(WaybillRecordActivity.class, intent);
        // The remaining fields are read right after the status appears, so they are expected to be
        // filled by the same answer.
        await(() -> "已签收".equals(text(record, R.id.tvStatus)));
        // Contact name and phone are joined by three spaces.
        assertEquals("李仓管   13900000011", text(record, R.id.tvTakeGoodPerson));
        assertEquals("广东省广州市白云区机场路1号(白云分拨)", text(record, R.id.tvEndAddress));
        assertEquals("FC001,FC002", text(record, R.id.tvSealCarNo));
        assertEquals("2024-06-12 10:05", text(record, R.id.tvReDecTime));
        assertEquals("2024-06-12 16:40", text(record, R.id.tvSignTime));
        assertEquals("5小时5分钟", text(record, R.id.tvOnTheWayTime));
        assertEquals("4板 + 120件", text(record, R.id.tvGoodNum));
        assertEquals("2024-06-12 08:30", text(record, R.id.tvStartTime));
        // Two images fill the grid, so tvNoneImage stays hidden.
        assertEquals(2, ((GridView) record.findViewById(R.id.gvGridOptial)).getAdapter().getCount());
        assertEquals(View.GONE, record.findViewById(R.id.tvNoneImage).getVisibility());

        // The settlement section becomes visible later than the status, so it gets its own wait.
        await(() -> record.findViewById(R.id.llSettle).getVisibility() == View.VISIBLE);
        assertEquals("ST2024060001", text(record, R.id.tvSettleNum));
        // Amounts show with a yuan sign, thousands separators and one decimal.
        assertEquals("￥2,800.0", text(record, R.id.tvTransMoney));
        assertEquals("￥2,420.0", text(record, R.id.tvReceiMoney));
        assertTrue(texts(record).contains("过路费"));
        click(record.findViewById(R.id.llSettleDetail));
        Intent statement = started(record);
        assertEquals(SettleDetailActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals("ST2024060001", statement.getStringExtra("INTENT_PARAMS_STATEMENT_ID"));

        assertEquals("复制文本", text(record, R.id.btnRight));
        click(record.findViewById(R.id.btnRight));
        // The clipboard's first item holds the whole copied text.
        String copied = ((ClipboardManager) record.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // Lines of the copied text end in \r\n, each with a bracketed label before its value.
        assertTrue(copied, copied.contains("【托运单号】TY20240612A\r\n【  封车号  】FC001,FC002\r\n【  出发地  】南山仓\r\n【  目的地  】白云分拨"));
        assertTrue(copied, copied.contains("【   状 态   】已签收"));
        assertTrue(dialogTexts().contains("复制成功！"));

        click(record.findViewById(R.id.btnShareText));
        Intent chooser = started(record);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT, and that intent's text is
        // exactly what was copied.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unreadWaybillShownAndMarkedRead() {
        WaybillNoDepartureActivity unread = launch(WaybillNoDepartureActivity.class, detail("YD20240602001"));
        // Opening the screen makes the server store DRIVER_IS_READ as "0" for this waybill; the
        // await fails if that never happens.
        await(() -> "0".equals(server.store.find("waybills", "WAYBILL_NUMBER", "YD20240602001").get("DRIVER_IS_READ")));
        assertEquals("YD20240602001", text(unread, R.id.tvWaybillNumber));
        assertEquals("已接单", text(unread, R.id.tvStatus));
        assertEquals("广东省东莞市长安镇长安大道9号(长安仓)", text(unread, R.id.tvEndAddress));
        assertEquals("深圳市-东莞市专线", text(unread, R.id.tvStartLineAdd));
    }

    @Test
    public void cancelledWaybillShowsWhenAndWhy() {
        WaybillDetailCancel cancel = launch(WaybillDetailCancel.class,
                detail("YD20240604001").putExtra("WAYBILLCANCELID", "c7001"));
        await(() -> "货主取消发货".equals(text(cancel, R.id.tvText)));
        assertEquals("2024-06-04 09:12:00", text(cancel, R.id.tvCancelTime));
        assertEquals("白云分拨", text(cancel, R.id.tvStartAddSmp));
        assertEquals("南山仓", text(cancel, R.id.tvEndAddSmp));
        assertEquals("张建国   13800000001", text(cancel, R.id.tvPerson));
    }

    @Test
    public void cancelRecordOfAnotherIdIsNotShown() {
        // c9999 names no cancel record of this waybill, so nothing is filled in.
        WaybillDetailCancel cancel = launch(WaybillDetailCancel.class,
                detail("YD20240604001").putExtra("WAYBILLCANCELID", "c9999"));
        await(() -> toast().equals("获取信息失败！"));
        // The cancel time stays empty when the lookup fails.
        assertEquals("", text(cancel, R.id.tvCancelTime));
    }

    @Test
    public void mapWindowOffersBothAppsAndStartsTheChosenOne() {
        // Launched without the alias extras; the destination in the URI checked below comes from
        // the detail shown.
        Intent intent = new Intent().putExtra("WAYBILLNUMBER", "YD20240612001");
        WaybillRecordActivity record = launch(WaybillRecordActivity.class, intent);
        await(() -> "已签收".equals(text(record, R.id.tvStatus)));
        click(record.findViewById(R.id.ivNav));
        // The shadow application records each PopupWindow shown; the latest one is the map
        // chooser.
        PopupWindow maps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(maps.isShowing());
        // The chooser lists 高德地图, 百度地图 and 取消, in that order.
        assertTrue(texts(maps.getContentView()).contains("高德地图\n百度地图\n取消"));
        maps.getContentView().findViewById(R.id.tvAMap).performClick();
        // With no 高德 app installed, choosing it shows only this toast and closes the window.
        assertEquals("请您先安装高德地图app", toast());
        assertFalse(maps.isShowing());

        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = baidu.packageName;
        // Installing a package named com.baidu.BaiduMap in the shadow package manager makes the 百度
        // choice start an activity instead of showing a toast.
        shadowOf(record.getPackageManager()).installPackage(baidu);
        click(record.findViewById(R.id.ivNav));
        maps = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        maps.getContentView().findViewById(R.id.tvBdMap).performClick();
        Intent started = started(record);
        // The URI names the destination address and its coordinates, and ends with this app's
        // package as src.
        assertEquals("baidumap://map/direction?destination=name:广东省广州市白云区机场路1号(白云分拨)|latlng:23.180,113.270"
                + "&coord_type=bd09ll&mode=driving&src=cn.com.dorvotro.logistics.driver", started.getData().toString());
        assertFalse(maps.isShowing());
    }
}
