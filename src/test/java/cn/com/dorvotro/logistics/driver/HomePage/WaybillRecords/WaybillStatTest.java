/*
 * Checks the waybill statistics screen against five waybills created relative to the current date.
 * The expected counts are therefore computed from the same Calendars rather than written down. The
 * @Before method builds the rows by copying a seed waybill and then removes every other waybill.
 * expectedWeek and expectedYear count the created Calendars per day of a Monday-based week and per
 * month. counts() reads a chart's values in the same Arrays.toString form so the two can be
 * compared. The day list, the week and year charts and their navigation are then driven by clicks
 * and dialogs.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dorvotro.logistics.AppTestBase;
import cn.com.dorvotro.logistics.driver.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.j;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 运单统计: a day's waybills, the counts per day of a week and per month of a year */
@Config(qualifiers = "w360dp-h2400dp")
public class WaybillStatTest extends AppTestBase {
    /**
     * Every Calendar passed to add, in order; all expected counts are derived from this list.
     */
    private final List<Calendar> created = new ArrayList<>();
    /**
     * This week's Monday at the current time of day, since at() sets only the hour of its copies.
     */
    private Calendar monday;

    private static Calendar at(Calendar day, int addDays, int hour) {
        // Cloned so the given day is left unchanged; only the hour is set, so minutes, seconds and
        // milliseconds stay those of the moment the base was taken.
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, addDays);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    private void add(String number, Calendar when) {
        // Copies the seed YD20240612001 row so each new waybill has all its columns; this must run
        // before the removeIf below drops the seed.
        Map<String, Object> row = new LinkedHashMap<>(server.store.find("waybills", "WAYBILL_NUMBER", "YD20240612001"));
        row.put("WAYBILL_NUMBER", number);
        // %tF %<tT writes the date and time, as in 2024-06-10 08:15:42.
        row.put("CREATE_DATE", String.format("%tF %<tT", when));
        server.store.table("waybills").add(row);
        created.add(when);
    }

    /** the driver's only waybills: one today, two on this week's Monday, two on the Sunday before */
    @Before
    public void waybillsOfTheseWeeks() {
        loginAsDriver();
        Calendar today = Calendar.getInstance();
        monday = (Calendar) today.clone();
        // The first day of the week is set before DAY_OF_WEEK so that on a Sunday the Monday
        // chosen is six days earlier, not the next day.
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Today at hour 0 keeps it on today's date; on a Monday it adds a third waybill to that
        // day.
        add("YD7000001", at(today, 0, 0));
        add("YD7000002", at(monday, 0, 8));
        add("YD7000003", at(monday, 0, 21));
        // One day before Monday is the Sunday that ends the previous week.
        add("YD7000004", at(monday, -1, 9));
        add("YD7000005", at(monday, -1, 18));
        // Removes every waybill but these five, including the seed row copied above.
        server.store.table("waybills").removeIf(w -> !w.get("WAYBILL_NUMBER").toString().startsWith("YD7"));
    }

    private float[] expectedWeek(Calendar weekMonday) {
        float[] counts = new float[7];
        for (Calendar c : created) {
            // Whole days since the week's Monday at hour 0, floored. For example, Monday 08:00
            // gives (8 h + 1 h) / 24 h = 0, while the Sunday before at 18:00 gives floor(-5 h / 24
            // h) = -1 and is skipped. All Calendars share the same minutes, so differences are
            // whole hours, and the extra hour keeps a time at hour 0 on its own day when a 23-hour
            // day lies between.
            long days = Math.floorDiv(c.getTimeInMillis() - at(weekMonday, 0, 0).getTimeInMillis() + 3600000L, 24 * 3600000L);
            if (days >= 0 && days < 7) {
                counts[(int) days]++;
            }
        }
        return counts;
    }

    private float[] expectedYear(int year) {
        float[] counts = new float[12];
        for (Calendar c : created) {
            if (c.get(Calendar.YEAR) == year) {
                // Calendar.MONTH is 0 for January, so it indexes the twelve slots directly.
                counts[c.get(Calendar.MONTH)]++;
            }
        }
        return counts;
    }

    private static int sum(float[] counts) {
        int sum = 0;
        for (float count : counts) {
            // Each count is a whole number held in a float.
            sum += (int) count;
        }
        return sum;
    }

    /** the y values of a chart's line, in order of x */
    private static String counts(LineChart chart) {
        List<Entry> entries = ((LineDataSet) ((j) chart.getData()).d(0)).getValues();
        // One float per entry, then Arrays.toString, giving the same form as the expected arrays;
        // the previous week gives [0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 2.0].
        float[] counts = new float[entries.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = entries.get(i).c();
        }
        return Arrays.toString(counts);
    }


    /** the rows of the day list, top down, once laid out */
    private static List<View> rows(Activity activity) {
        // Idling for 100 ms lets posted layout and list updates run before the tree is walked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> found = new ArrayList<>();
        collectRows(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectRows(View view, List<View> found) {
        // isShown excludes rows inside hidden views; the walk visits parents before children, in
        // index order.
        if (view.getId() == R.id.llWaybill && view.isShown()) {
            found.add(view);
        }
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

    @Test
    public void dayListOfAPickedDateThenWeekAndYearCharts() {
        WaybillStatActivity stat = launch(WaybillStatActivity.class, null);
        // Maps DAY_OF_WEEK to the Monday-based index: Sunday (1) gives 6, Monday (2) gives 0 and
        // Wednesday (4) gives 2; the value read there is today's expected count.
        int today = (int) expectedWeek(monday)[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
        await(() -> String.valueOf(today).equals(text(stat, R.id.tvDayCount)));
        assertTrue(waybillNumbers(stat).contains("YD7000001"));

        // llDate opens a DatePickerDialog; picking the Sunday before this week's Monday and
        // confirming reloads the day list.
        click(stat.findViewById(R.id.llDate));
        Calendar sunday = at(monday, -1, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(sunday.get(Calendar.YEAR), sunday.get(Calendar.MONTH), sunday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The later Sunday waybill, at 18:00, is listed before the 09:00 one.
        await(() -> waybillNumbers(stat).equals(List.of("YD7000005", "YD7000004")));
        assertEquals("2", text(stat, R.id.tvDayCount));
        // tvDay shows the picked date in a form such as 2024年06月09日.
        assertEquals(String.format("%tY年%<tm月%<td日", sunday), text(stat, R.id.tvDay));
        // The second row is YD7000004.
        rows(stat).get(1).performClick();
        Intent detail = started(stat);
        assertEquals(WaybillRecordActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YD7000004", detail.getStringExtra("WAYBILLNUMBER"));

        // btnMonth switches to the charts, whose views exist only once they have been added, hence
        // the await.
        click(stat.findViewById(R.id.btnMonth));
        await(() -> stat.findViewById(R.id.chart) != null);
        LineChart week = stat.findViewById(R.id.chart);
        LineChart year = stat.findViewById(R.id.yearChart);
        await(() -> week.getData() != null && year.getData() != null);
        assertEquals(Arrays.toString(expectedWeek(monday)), counts(week));
        assertEquals(String.valueOf(sum(expectedWeek(monday))), text(stat, R.id.tvWeekCount));
        // tvMonday shows the displayed week's Monday as month.day, such as 06.10.
        assertEquals(String.format("%tm.%<td", monday), text(stat, R.id.tvMonday));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.toString(expectedYear(thisYear)), counts(year));
        assertEquals(String.valueOf(sum(expectedYear(thisYear))), text(stat, R.id.tvYearCount));

        // llLeft steps back one week, whose only waybills are the two on its Sunday, so its total
        // is 2.
        click(stat.findViewById(R.id.llLeft));
        Calendar before = at(monday, -7, 0);
        await(() -> "2".equals(text(stat, R.id.tvWeekCount)));
        assertEquals(Arrays.toString(expectedWeek(before)), counts(week));
        assertEquals(String.format("%tm.%<td", before), text(stat, R.id.tvMonday));

        click(stat.findViewById(R.id.llChooseDate));
        AlertDialog years = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year list's second item is last year.
        assertEquals((thisYear - 1) + "年", years.getListView().getAdapter().getItem(1).toString());
        // Choosing position 1 sets tvYear at once; the year chart reloads afterwards, hence the
        // await.
        years.getListView().performItemClick(null, 1, 1);
        assertEquals((thisYear - 1) + "年", text(stat, R.id.tvYear));
        await(() -> Arrays.toString(expectedYear(thisYear - 1)).equals(counts(year)));
        assertEquals(String.valueOf(sum(expectedYear(thisYear - 1))), text(stat, R.id.tvYearCount));
    }

    @Test
    public void theWeekAfterThisOneIsRefused() {
        WaybillStatActivity stat = launch(WaybillStatActivity.class, null);
        click(stat.findViewById(R.id.btnMonth));
        await(() -> stat.findViewById(R.id.chart) != null);
        LineChart week = stat.findViewById(R.id.chart);
        await(() -> week.getData() != null);
        // Looked up inside content_frame because the title also has an llRight, which opens the
        // records list, as the last test shows.
        View next = stat.findViewById(R.id.content_frame).findViewById(R.id.llRight);
        click(stat.findViewById(R.id.llLeft));
        await(() -> "2".equals(text(stat, R.id.tvWeekCount)));
        // From the previous week, the next arrow returns to this week.
        click(next);
        await(() -> Arrays.toString(expectedWeek(monday)).equals(counts(week)));
        assertEquals(String.format("%tm.%<td", monday), text(stat, R.id.tvMonday));
        // A second step forward would pass the current week, so a dialog refuses it and tvMonday
        // keeps this Monday.
        click(next);
        assertTrue(dialogTexts().contains("下周还未开始！"));
        assertEquals(String.format("%tm.%<td", monday), text(stat, R.id.tvMonday));
    }

    @Test
    public void recordsListOpensFromTheTitle() {
        WaybillStatActivity stat = launch(WaybillStatActivity.class, null);
        click(stat.findViewById(R.id.llRight));
        assertEquals(WaybillRecordListActivity.class.getName(), started(stat).getComponent().getClassName());
    }
}
