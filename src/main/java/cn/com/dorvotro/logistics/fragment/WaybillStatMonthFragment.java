/*
 * Shows a driver's waybill counts as two line charts: one for a Monday-to-Sunday week and one for
 * the twelve months of a chosen year. init sets up both charts, starts at the week holding the
 * current moment and at the current year, then sends one request per chart. Each response is
 * parsed into a list of string maps (weekList or yearList), and the matching update method looks
 * up a count per day or month and redraws. Arrow clicks shift weekStartMillis by seven days and
 * rerun refreshWeek, while the year picker changes year and reloads only the yearly chart. Both
 * requests share one progress dialog and read the login phone and password from shared
 * preferences.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.MarkerStatWbView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WaybillStatMonthFragment extends BaseFragment {

    private View rootView;
    private Context context;
    /**
     * Date strings for the Monday and Sunday of the shown week. refreshWeek rebuilds them, and
     * loadWeekData sends them as the request range.
     */
    private String startDate, endDate;
    private SharedPreferences preferences;
    /**
     * One dialog is shared by both loads and each response callback dismisses it, so when the week
     * and year requests run together the first reply to arrive closes it.
     */
    private MaterialDialog progressDialog;

    /**
     * Day labels filled by refreshWeek. Their text is also the key that countForDate matches
     * against each row's date, and the label the week X axis shows.
     */
    @ViewInject(R.id.tvMonday)
    TextView mondayText;
    @ViewInject(R.id.tvTuesday)
    TextView tuesdayText;
    @ViewInject(R.id.tvWednesday)
    TextView wednesdayText;
    @ViewInject(R.id.tvThursday)
    TextView thursdayText;
    @ViewInject(R.id.tvFriday)
    TextView fridayText;
    @ViewInject(R.id.tvSaturday)
    TextView saturdayText;
    @ViewInject(R.id.tvSunday)
    TextView sundayText;
    /**
     * Holds the sum of the seven daily counts, written by updateWeekChart.
     */
    @ViewInject(R.id.tvWeekCount)
    TextView weekCountText;
    /**
     * Shows the selected year followed by 年; it is set in init and in the year picker listener.
     */
    @ViewInject(R.id.tvYear)
    TextView yearText;
    /**
     * Holds the sum of the twelve monthly counts, written by updateYearChart.
     */
    @ViewInject(R.id.tvYearCount)
    TextView yearCountText;

    @ViewInject(R.id.chart)
    LineChart chart;
    @ViewInject(R.id.yearChart)
    LineChart yearChart;
    /**
     * Year whose monthly counts are requested. It starts as the current calendar year and is
     * changed only by the year picker.
     */
    private int year;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Any instant inside the shown week. It is not normalised to Monday, because refreshWeek
     * derives the Monday and Sunday from it. It starts at the current time and moves in whole
     * weeks.
     */
    private long weekStartMillis;

    /**
     * Inflates without a parent, then injects the annotated views and the click handler before
     * init, since init writes to those text views and charts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.waybill_stat_week, null);
        x.view().inject(this, rootView);
        init();
        return rootView;
    }

    /**
     * Bound by the xUtils injection to the three clickable areas. The left and right ones step a
     * week and log the new range, and the date one opens the year picker.
     */
    @Event(value = {R.id.llLeft, R.id.llRight, R.id.llChooseDate}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.llLeft: {
                previousWeek();
                LogUtil.log("开始日期：" + startDate + "--结束日期：" + endDate);
                break;
            }
            case R.id.llRight: {
                nextWeek();
                LogUtil.log("开始日期：" + startDate + "--结束日期：" + endDate);
                break;
            }
            case R.id.llChooseDate: {
                showYearPicker();
                break;
            }
        }
    }

    /**
     * Moves one week forward unless that week's Monday lies after the current time. In that case
     * an alert is shown and nothing changes, so the view never goes past the current week.
     */
    private void nextWeek() {
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, below the int limit of 2,147,483,647, so the int
        // product does not overflow before it is added to the long.
        long nextStartMillis = weekStartMillis + 7 * 24 * 3600 * 1000;
        if (util.weekMondayMillis(nextStartMillis) > System.currentTimeMillis()) {
            util.createAlertDialog(getActivity(), "下周还未开始！").show();
            return;
        }
        weekStartMillis = weekStartMillis + 7 * 24 * 3600 * 1000;
        refreshWeek();
    }

    /**
     * Has no lower limit: each click goes one more week back and sends a fresh request.
     */
    private void previousWeek() {
        weekStartMillis = weekStartMillis - 7 * 24 * 3600 * 1000;
        refreshWeek();
    }

    /**
     * Maps English weekday names to the dates of the shown week. It is written on every
     * refreshWeek and read back there to build the day labels.
     */
    private Map<String, String> weekDates = new HashMap<>();

    /**
     * Order matters here. context and preferences must be set before the charts are styled and the
     * requests are built, and the charts must be set up before refreshWeek, whose request callback
     * redraws the week chart.
     */
    private void init() {
        context = getActivity();
        preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        progressDialog = util.createLoadingDialog(getActivity());
        setupWeekChart();
        setupYearChart();
        // Set before loadYearData runs, which sends it as the YEAR parameter.
        year = Calendar.getInstance().get(Calendar.YEAR);
        yearText.setText(year + "年");
        weekStartMillis = System.currentTimeMillis();
        refreshWeek();
        loadYearData();
    }

    /**
     * Recomputes the week range from weekStartMillis, fills weekDates, relabels the seven day
     * views and then requests that week's counts.
     */
    private void refreshWeek() {
        startDate = util.formatWeekMonday(weekStartMillis);
        endDate = util.formatWeekSunday(weekStartMillis);
        weekDates.put("Monday", startDate);
        // Tuesday through Sunday are reached by adding one day of milliseconds (86,400,000) at a
        // time to Monday's parsed time and formatting the result with formatDate. Monday's value
        // plus 86,400,000 gives Tuesday, plus 172,800,000 gives Wednesday, and so on.
        long next = util.parseDateMillis(startDate) + 24 * 3600 * 1000;
        weekDates.put("Tuesday", formatDate(next));
        next = next + 24 * 3600 * 1000;
        weekDates.put("Wednesday", formatDate(next));
        next = next + 24 * 3600 * 1000;
        weekDates.put("Thursday", formatDate(next));
        next = next + 24 * 3600 * 1000;
        weekDates.put("Friday", formatDate(next));
        next = next + 24 * 3600 * 1000;
        weekDates.put("Saturday", formatDate(next));
        next = next + 24 * 3600 * 1000;
        weekDates.put("Sunday", formatDate(next));
        // Each label is produced by reparsing the stored date and formatting it with
        // formatMonthDay. That resulting text must equal the date field in the server rows for
        // countForDate to find a count.
        mondayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Monday"))));
        tuesdayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Tuesday"))));
        wednesdayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Wednesday"))));
        thursdayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Thursday"))));
        fridayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Friday"))));
        saturdayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Saturday"))));
        sundayText.setText(util.formatMonthDay(util.parseDateMillis(weekDates.get("Sunday"))));
        // The chart is not redrawn here; updateWeekChart runs only after the request returns state
        // 1.
        loadWeekData();
    }

    /**
     * Passes the same light blue color resource to three calls on the data set. Both charts use it
     * whenever a data set is built or reused.
     */
    private void styleDataSet(LineDataSet dataSet) {
        dataSet.U0(context.getResources().getColor(R.color.text_color_light_blue));
        dataSet.d1(context.getResources().getColor(R.color.text_color_light_blue));
        dataSet.V0(context.getResources().getColor(R.color.text_color_light_blue));
    }

    /**
     * Installs a formatter that turns X values 1 to 7 into the day label texts, Monday first, and
     * gives any other value an empty label. It reads the text views each time it is asked for a
     * label.
     */
    private void setWeekXAxisFormatter() {
        chart.getXAxis().F(new com.github.mikephil.charting.c.e() {
            @Override
            public String f(float value) {
                if (value == 1) {
                    return mondayText.getText().toString();
                } else if (value == 2) {
                    return tuesdayText.getText().toString();
                } else if (value == 3) {
                    return wednesdayText.getText().toString();
                } else if (value == 4) {
                    return thursdayText.getText().toString();
                } else if (value == 5) {
                    return fridayText.getText().toString();
                } else if (value == 6) {
                    return saturdayText.getText().toString();
                } else if (value == 7) {
                    return sundayText.getText().toString();
                }
                return "";
            }
        });
    }

    /**
     * One-time setup called from init: hides borders, attaches a MarkerStatWbView tied to this
     * chart, and enables touch on the chart.
     */
    private void setupWeekChart() {
        chart.getDescription().l("1");
        chart.getDescription().h(Color.WHITE);
        chart.setDrawBorders(false);
        MarkerStatWbView mv = new MarkerStatWbView(context, R.layout.marker_stat_waybill_view);
        mv.setChartView(chart);
        chart.setMarker(mv);
        chart.setTouchEnabled(true);
        chart.getXAxis().J(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().g(false);
    }

    /**
     * Looks up a count for each day label, writes their total and plots them as points at x = 1
     * (Monday) to x = 7 (Sunday).
     */
    private void updateWeekChart() {
        int mondayCount = countForDate(mondayText.getText().toString());
        int tuesdayCount = countForDate(tuesdayText.getText().toString());
        int wednesdayCount = countForDate(wednesdayText.getText().toString());
        int thursdayCount = countForDate(thursdayText.getText().toString());
        int fridayCount = countForDate(fridayText.getText().toString());
        int saturdayCount = countForDate(saturdayText.getText().toString());
        int sundayCount = countForDate(sundayText.getText().toString());
        // For example, counts 3, 0, 5, 0, 0, 2, 0 give a week total of 10. A day with no matching
        // row counts as 0.
        weekCountText.setText("" + (mondayCount + tuesdayCount + wednesdayCount + thursdayCount + fridayCount + saturdayCount + sundayCount));

        List<Entry> entries = new ArrayList<>();
        Entry e1 = new Entry(1, mondayCount);
        Entry e2 = new Entry(2, tuesdayCount);
        Entry e3 = new Entry(3, wednesdayCount);
        Entry e4 = new Entry(4, thursdayCount);
        Entry e5 = new Entry(5, fridayCount);
        Entry e6 = new Entry(6, saturdayCount);
        Entry e7 = new Entry(7, sundayCount);
        entries.add(e1);
        entries.add(e2);
        entries.add(e3);
        entries.add(e4);
        entries.add(e5);
        entries.add(e6);
        entries.add(e7);

        // Reinstalled on every update, so the axis reads the freshly set day texts.
        setWeekXAxisFormatter();

        // When the chart already holds data, its existing line data set gets the new entries and
        // is restyled, and the chart is refreshed in place. Otherwise a new set labelled 运单数量 is
        // built and attached.
        LineDataSet set;
        if (chart.getData() != null &&
                ((com.github.mikephil.charting.data.j) chart.getData()).e() > 0) {
            set = (LineDataSet) ((com.github.mikephil.charting.data.j) chart.getData()).d(0);
            set.a1(entries);
            styleDataSet(set);
            set.S0();
            ((com.github.mikephil.charting.data.j) chart.getData()).r();
            chart.t();
        } else {
            set = new LineDataSet(entries, "运单数量");
            styleDataSet(set);
            ArrayList<com.github.mikephil.charting.e.b.f> dataSets = new ArrayList<>();
            dataSets.add(set);
            com.github.mikephil.charting.data.h data =
                    new com.github.mikephil.charting.data.j(dataSets);
            // Point value labels use the pattern "0", so a count of 5.0 is printed as 5.
            data.s(new com.github.mikephil.charting.c.e() {
                @Override
                public String f(float value) {
                    DecimalFormat mFormat = new DecimalFormat("0");
                    return mFormat.format(value);
                }
            });
            chart.setData(data);
        }
        chart.f(500);
        chart.invalidate();
    }

    /**
     * Returns the num of the first weekList row whose trimmed date equals the trimmed label, or 0
     * when the list is empty or no row matches. Later rows with the same date are ignored.
     */
    private int countForDate(String date) {
        if (weekList.size() > 0) {
            for (int i = 0; i < weekList.size(); i++) {
                Map<String, String> dataMap = weekList.get(i);
                if (dataMap.get("date").trim().equals(date.trim())) {
                    return Integer.valueOf(dataMap.get("num"));
                }
            }
        }
        return 0;
    }

    /**
     * Posts the login phone and password plus the shown week as a full-day range, from startDate
     * 00:00:00 to endDate 23:59:59, to the weekly statistics endpoint.
     */
    private void loadWeekData() {
        String url = getString(R.string.server_url) + "api/wlpt/waybill/getTJlist?";
        RequestParams params = new RequestParams(url);
        // preferences.getString returns null for a key that was never stored.
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("TIMESTART", startDate + " 00:00:00");
        params.addBodyParameter("TIMEEND", endDate + " 23:59:59");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), httpRequestHelper, progressDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                // Dismissed before parsing, so the dialog closes whether parsing then succeeds or
                // fails.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    // code and message are read only so that they are required. If either key is
                    // missing, getString throws and the parse-failure alert is shown instead of a
                    // redraw.
                    jsonObject.getString("code");
                    jsonObject.getString("message");
                    // Only state 1 replaces the rows and redraws. Any other state leaves weekList
                    // and the chart as they were.
                    if (Integer.valueOf(state) == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Cleared before refilling, so rows from an earlier week cannot match the
                        // new labels.
                        weekList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> dataMap = new HashMap<>();
                            JSONObject one = array.getJSONObject(i);
                            Iterator<String> keys = one.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Every key of each row is copied as a string, with "" passed as
                                // the default. countForDate later reads only the date and num
                                // keys.
                                dataMap.put(key, CommonTools.getJsonString(one, key, ""));
                            }
                            weekList.add(dataMap);
                        }
                        updateWeekChart();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only on a JSON error, and in that case no chart update happens.
                    util.createAlertDialog(getActivity(), "周统计数据解析失败！").show();
                }
            }
        });
    }

    /**
     * Same flow as loadWeekData, but it sends the selected year to the monthly endpoint, fills
     * yearList and then calls updateYearChart.
     */
    private void loadYearData() {
        String url = getString(R.string.server_url) + "api/wlpt/waybill/getTJMonthlist?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("YEAR", year + "");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), httpRequestHelper, progressDialog, "正在获取数据...");
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    jsonObject.getString("code");
                    jsonObject.getString("message");
                    if (Integer.valueOf(state) == 1) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Cleared before refilling, so months from a previously selected year do
                        // not remain.
                        yearList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> dataMap = new HashMap<>();
                            JSONObject one = array.getJSONObject(i);
                            Iterator<String> keys = one.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                dataMap.put(key, CommonTools.getJsonString(one, key, ""));
                            }
                            yearList.add(dataMap);
                        }
                        updateYearChart();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(getActivity(), "年统计数据解析失败！").show();
                }
            }
        });
    }

    /**
     * Rows of the last successful weekly response, one map per row with every field held as a
     * string.
     */
    List<Map<String, String>> weekList = new ArrayList<>();
    /**
     * Rows of the last successful yearly response, in the same shape as weekList.
     */
    List<Map<String, String>> yearList = new ArrayList<>();

    /**
     * Same one-time setup as setupWeekChart, applied to yearChart with its own marker view.
     */
    private void setupYearChart() {
        yearChart.getDescription().l("1");
        yearChart.getDescription().h(Color.WHITE);
        yearChart.setDrawBorders(false);
        MarkerStatWbView mv = new MarkerStatWbView(context, R.layout.marker_stat_waybill_view);
        mv.setChartView(yearChart);
        yearChart.setMarker(mv);
        yearChart.setTouchEnabled(true);
        yearChart.getXAxis().J(XAxis.XAxisPosition.BOTTOM);
        yearChart.getAxisRight().g(false);
    }

    /**
     * Takes one count per month, keyed "01" to "12", writes the yearly total and plots the months
     * at x = 1 to 12. It reuses the existing data set when yearChart already holds data.
     */
    private void updateYearChart() {
        int monthCount1 = countForMonth("01");
        int monthCount2 = countForMonth("02");
        int monthCount3 = countForMonth("03");
        int monthCount4 = countForMonth("04");
        int monthCount5 = countForMonth("05");
        int monthCount6 = countForMonth("06");
        int monthCount7 = countForMonth("07");
        int monthCount8 = countForMonth("08");
        int monthCount9 = countForMonth("09");
        int monthCount10 = countForMonth("10");
        int monthCount11 = countForMonth("11");
        int monthCount12 = countForMonth("12");
        // The twelve ints are summed first and only then joined to "" to become text, because +
        // evaluates left to right. For example, 4 + 6 + "" gives "10", not "46".
        yearCountText.setText(monthCount1 + monthCount2 + monthCount3 + monthCount4 + monthCount5 +
                monthCount6 + monthCount7 + monthCount8 + monthCount9 + monthCount10 + monthCount11 + monthCount12 + "");

        List<Entry> entries = new ArrayList<>();
        Entry e1 = new Entry(1, monthCount1);
        Entry e2 = new Entry(2, monthCount2);
        Entry e3 = new Entry(3, monthCount3);
        Entry e4 = new Entry(4, monthCount4);
        Entry e5 = new Entry(5, monthCount5);
        Entry e6 = new Entry(6, monthCount6);
        Entry e7 = new Entry(7, monthCount7);
        Entry e8 = new Entry(8, monthCount8);
        Entry e9 = new Entry(9, monthCount9);
        Entry e10 = new Entry(10, monthCount10);
        Entry e11 = new Entry(11, monthCount11);
        Entry e12 = new Entry(12, monthCount12);
        entries.add(e1);
        entries.add(e2);
        entries.add(e3);
        entries.add(e4);
        entries.add(e5);
        entries.add(e6);
        entries.add(e7);
        entries.add(e8);
        entries.add(e9);
        entries.add(e10);
        entries.add(e11);
        entries.add(e12);

        setYearXAxisFormatter();

        LineDataSet set;
        if (yearChart.getData() != null &&
                ((com.github.mikephil.charting.data.j) yearChart.getData()).e() > 0) {
            set = (LineDataSet) ((com.github.mikephil.charting.data.j) yearChart.getData()).d(0);
            set.a1(entries);
            styleDataSet(set);
            set.S0();
            ((com.github.mikephil.charting.data.j) yearChart.getData()).r();
            yearChart.t();
        } else {
            set = new LineDataSet(entries, "运单数量");
            styleDataSet(set);
            ArrayList<com.github.mikephil.charting.e.b.f> dataSets = new ArrayList<>();
            dataSets.add(set);
            com.github.mikephil.charting.data.h data =
                    new com.github.mikephil.charting.data.j(dataSets);
            data.s(new com.github.mikephil.charting.c.e() {
                @Override
                public String f(float value) {
                    DecimalFormat mFormat = new DecimalFormat("0");
                    return mFormat.format(value);
                }
            });
            yearChart.setData(data);
        }
        yearChart.f(500);
        yearChart.invalidate();
    }

    /**
     * Labels X values 1 to 12 with two-digit month numbers, and gives any other position an empty
     * label.
     */
    private void setYearXAxisFormatter() {
        yearChart.getXAxis().F(new com.github.mikephil.charting.c.e() {
            @Override
            public String f(float value) {
                if (value == 1) {
                    return "01";
                } else if (value == 2) {
                    return "02";
                } else if (value == 3) {
                    return "03";
                } else if (value == 4) {
                    return "04";
                } else if (value == 5) {
                    return "05";
                }  else if (value == 6) {
                    return "06";
                } else if (value == 7) {
                    return "07";
                }  else if (value == 8) {
                    return "08";
                } else if (value == 9) {
                    return "09";
                }
                else if (value == 10) {
                    return "10";
                }
                else if (value == 11) {
                    return "11";
                }
                else if (value == 12) {
                    return "12";
                }
                return "";
            }
        });
    }

    /**
     * Same lookup as countForDate but over yearList, matching the month field exactly after
     * trimming. A row whose month is "1" therefore does not match "01".
     */
    private int countForMonth(String month) {
        if (yearList.size() > 0) {
            for (int i = 0; i < yearList.size(); i++) {
                Map<String, String> dataMap = yearList.get(i);
                if (dataMap.get("month").trim().equals(month.trim())) {
                    return Integer.valueOf(dataMap.get("num"));
                }
            }
        }
        return 0;
    }

    /**
     * Formats with the pattern yyyy-MM-dd in the device's default time zone, building a new
     * SimpleDateFormat on each call.
     */
    public String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * These lifecycle overrides only defer to the superclass and add no state handling.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //选择年份
    public void showYearPicker() {
        // Offers three choices: the current year and the two before it. In the listener, index 0
        // maps back to currentYear - 2, index 1 to currentYear - 1 and index 2 to currentYear.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<String> list = new ArrayList<>();
        list.add((currentYear - 2) + "年");
        list.add((currentYear - 1) + "年");
        list.add((currentYear) + "年");
        b.a.a.d.c_2<String> picker = new b.a.a.d.c_2<String>(getActivity(), list);
        picker.v(false);
        picker.x(true);
        picker.y(18);
        picker.M(2);
        picker.A(true);
        picker.k(picker.c());
        picker.J(picker.c());
        picker.w(Color.BLACK);
        // The selection listener updates year and its label, then reloads only the yearly data;
        // the week chart is left untouched.
        picker.L(new b.a.a.b.a_2<String>() {
            @Override
            public void a(int index, String item) {
                switch (index) {
                    case 0:
                        year = currentYear - 2;
                        yearText.setText(year + "年");
                        break;
                    case 1:
                        year = currentYear - 1;
                        yearText.setText(year + "年");
                        break;
                    case 2:
                        year = currentYear;
                        yearText.setText(year + "年");
                        break;
                }
                // Runs for any index. For an index outside 0 to 2, year stays unchanged and the
                // same year is requested again.
                loadYearData();
            }
        });
        picker.l();
    }

}
