/*
 * Exercises the task list screen: its three tabs with counts, what each row's views open,
 * departure and arrival through confirm dialogs, and the spoken late-arrival notice. Before each
 * test the store is cut down to the YDE waybills so the counts are fixed. open() launches the
 * screen and waits for the seven rows in progress. Rows are found by their place in IN_PROGRESS
 * after a forced layout, and taps idle the main looper before and after. Results are read from
 * started intents, shown dialogs, toasts, the stored status and Robolectric's log.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillNoDepartureActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.gigamole.navigationtabstrip.NavigationTabStrip;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** 我的任务: the three tabs and what a row of the list in progress does */
public class MyTaskTest extends TaskTestBase {
    /**
     * Set by open() and read by every helper below, so each test must call open() first.
     */
    private MyTaskActivity tasks;

    @Before
    public void onlyTheTaskWaybills() {
        // Removing every waybill whose number does not start with YDE makes the tab counts depend
        // only on these waybills: 7 in progress, 1 exception, 1 rejected.
        server.store.table("waybills").removeIf(w -> !String.valueOf(w.get("WAYBILL_NUMBER")).startsWith("YDE"));
    }

    private void open() {
        tasks = launch(MyTaskActivity.class, null);
        // Waits for the tab title and the adapter count separately, since one can be filled before
        // the other.
        await(() -> titles().contains("进行中(7)") && list() != null && list().getAdapter().getItemCount() == 7);
    }

    private String titles() {
        // The tab strip keeps its titles in a private field; it is read by reflection and shown in
        // "[a, b, c]" form for comparison.
        String[] titles = ReflectionHelpers.getField(tasks.findViewById(R.id.ntsTab), "titles");
        return Arrays.toString(titles);
    }

    private RecyclerView list() {
        return recycler(tasks.findViewById(R.id.content_frame));
    }

    /** the row of the waybill in the list in progress, which shows the newest first */
    private View row(String number) {
        // Called with an empty text only for its measure and layout step, since every row contains
        // it. Without that step the layout manager would have no child views to find.
        row(list(), "");
        // The index in IN_PROGRESS is taken as the adapter position, e.g. YDE2005 is position 2.
        // This holds only while the list shows the newest first.
        View row = list().getLayoutManager().findViewByPosition(IN_PROGRESS.indexOf(number));
        assertNotNull(number, row);
        return row;
    }

    /** taps the view of the waybill's row (the list is laid out again first, as a screen does) */
    private void tap(String number, int id) {
        idle();
        row(number).findViewById(id).performClick();
        idle();
    }

    /** taps the view of the row that shows the text */
    private void tap(RecyclerView list, String text, int id) {
        idle();
        row(list, text).findViewById(id).performClick();
        idle();
    }

    /**
     * The seven waybills in progress, in the order the list shows them, newest first.
     */
    private static final java.util.List<String> IN_PROGRESS = Arrays.asList(
            "YDE2008", "YDE2006", "YDE2005", "YDE2004", "YDE2003", "YDE2002", "YDE2001");

    @Test
    public void tabsListTheWaybillsWithTheirCountsAndRowsOpenTheirScreens() {
        open();
        assertEquals("[进行中(7), 异常(1), 不通过(1)]", titles());
        tap("YDE2005", R.id.llView);
        // The detail screen is started for a result, so it is taken from the for-result queue
        // rather than the plain one.
        Intent detail = shadowOf(tasks).getNextStartedActivityForResult().intent;
        assertEquals("cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords.WaybillRecordActivity", detail.getComponent().getClassName());
        assertEquals("YDE2005", detail.getStringExtra("WAYBILLNUMBER"));
        tap("YDE2001", R.id.llFillInExample);
        // The fill-in example is opened with a plain start and carries its image name in the
        // extra.
        assertEquals("e_guide.jpg", shadowOf(tasks).getNextStartedActivity().getStringExtra("imagename"));

        ((NavigationTabStrip) tasks.findViewById(R.id.ntsTab)).setTabIndex(1);
        // Switching tab replaces the list, so the new RecyclerView is looked up again and polled
        // until the row appears.
        await(() -> list() != null && row(list(), "道路拥堵") != null);
        tap(list(), "道路拥堵", R.id.llItem);
        assertEquals(AbnormalRelieveActivity.class.getName(), shadowOf(tasks).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ((NavigationTabStrip) tasks.findViewById(R.id.ntsTab)).setTabIndex(2);
        await(() -> list() != null && row(list(), "回单照片不清晰") != null);
        tap(list(), "回单照片不清晰", R.id.btnReload);
        Intent reupload = shadowOf(tasks).getNextStartedActivityForResult().intent;
        assertEquals(ReUploadActivity.class.getName(), reupload.getComponent().getClassName());
        assertEquals("YDE2007", reupload.getStringExtra("WAYBILLNUMBER"));
    }

    @Test
    public void aWaybillOfType2DepartsFromTheConfirmDialog() {
        open();
        // The test expects the departure button on this type 2 row, and its tap to ask for
        // confirmation rather than open the departure screen.
        assertEquals(View.VISIBLE, row("YDE2002").findViewById(R.id.btnSendCar).getVisibility());
        tap("YDE2002", R.id.btnSendCar);
        await(() -> shownDialogs().contains("是否确认发车？"));
        confirm();
        await(() -> "发车成功".equals(toast()));
        assertEquals("3", status("YDE2002"));
    }

    @Test
    public void aWaybillWaitingToDepartOpensTheDepartureScreen() {
        open();
        tap("YDE2001", R.id.btnSendCar);
        Intent depart = shadowOf(tasks).getNextStartedActivityForResult().intent;
        assertEquals("cn.com.dorvotro.logistics.driver.HomePage.MyTask.StartTaskActivity", depart.getComponent().getClassName());
        tap("YDE2001", R.id.llView);
        assertEquals(WaybillNoDepartureActivity.class.getName(), shadowOf(tasks).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void arrivingAtTheDestinationThenFillingInTheCostsOfACarDelivery() {
        // The test expects this saved position to count as at YDE2004's destination, so the plain
        // arrival question follows rather than the distance warning.
        userPrefs().edit().putString("latitude", "23.18001").putString("longitude", "113.270").commit();
        open();
        tap("YDE2004", R.id.btnArrive);
        await(() -> shownDialogs().contains("是否确认到达？"));
        confirm();
        Intent[] costs = new Intent[1];
        // Drains every started activity, since other screens may be started as well, and keeps the
        // costs screen if one appears. costs is a one-cell array so the lambda can assign to it.
        await(() -> {
            for (Intent next; (next = shadowOf(tasks).getNextStartedActivity()) != null; ) {
                if (FillInExpensesActivity.class.getName().equals(next.getComponent().getClassName())) {
                    costs[0] = next;
                }
            }
            return costs[0] != null;
        });
        assertEquals("11", status("YDE2004"));
        assertEquals("YDE2004", costs[0].getStringExtra("WAYBILLNUMBER"));
    }

    @Test
    public void arrivingFarFromTheDestinationAsksFirst() {
        // This saved position is expected to be far from the destination. The dialog's distance is
        // not asserted; only the text around it is.
        userPrefs().edit().putString("latitude", "22.540").putString("longitude", "113.950").commit();
        open();
        tap("YDE2003", R.id.btnArrive);
        await(() -> shownDialogs().contains("您距离卸货点尚有"));
        assertTrue(shownDialogs(), shownDialogs().contains("公里，您确定已经到达卸货点了吗？"));
        confirm();
        await(() -> "11".equals(status("YDE2003")));
        // After arriving far away, none of the started activities may be the costs screen.
        for (Intent next; (next = shadowOf(tasks).getNextStartedActivity()) != null; ) {
            assertTrue(next.toString(), !FillInExpensesActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void arrivingWhereTheDestinationHasNoCoordinatesAsksPlainly() {
        // Point 1 of deliverList is the destination. Removing its coordinates leads to the plain
        // question, with no distance warning.
        Map<String, Object> last = ((List<Map<String, Object>>) waybill("YDE2003").get("deliverList")).get(1);
        last.remove("LATITUDE");
        last.remove("LONGITUDE");
        open();
        tap("YDE2003", R.id.btnArrive);
        await(() -> shownDialogs().contains("是否确认到达？"));
        confirm();
        await(() -> "11".equals(status("YDE2003")));
    }

    @Test
    public void theLateArrivalIsAnnouncedAgainAfterVisitingAnotherTab() {
        // A need-arrive time in the past makes the waybill late. The spoken notice is checked
        // through the SpeechSynthesizer log tag.
        waybill("YDE2003").put("NEED_ARRIVE_TIME", "2024-07-02 18:00:00");
        String late = "YDE2003运单，未按时到达目的地，请尽快到达目的地。";
        open();
        await(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(item -> late.equals(item.msg)));
        // Clearing the log means the second wait can only be met by a new announcement made after
        // returning to the first tab.
        ShadowLog.clear();
        ((NavigationTabStrip) tasks.findViewById(R.id.ntsTab)).setTabIndex(1);
        idle();
        ((NavigationTabStrip) tasks.findViewById(R.id.ntsTab)).setTabIndex(0);
        await(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(item -> late.equals(item.msg)));
    }
}
