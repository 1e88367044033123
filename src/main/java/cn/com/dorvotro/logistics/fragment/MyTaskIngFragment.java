/*
 * Shows the driver's unfinished waybills in a paged, pull-to-refresh list and lets the driver
 * confirm departure or arrival for each one. requestWaybillList fetches a page, parseWaybillList
 * flattens it into string maps appended to waybills, and a generation counter drops responses that
 * a later reload has made stale. Actions arrive as numbered messages on handler, which opens
 * confirmation dialogs whose requests reload the list on success. One timer posts a redraw every
 * minute; another speaks arrival-time reminders every ten minutes for displayedWaybills, a
 * snapshot that mergeWaybillList keeps in step with each load. onDestroyView cancels both timers.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.MyTaskIngAdapter;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.FillInExpensesActivity;
import cn.com.dorvotro.logistics.driver.HomePage.MyTask.MyTaskActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;
import cn.com.dorvotro.logistics.view.MapSelectWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.tts.client.SpeechSynthesizer;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述: 我的任务：执行中
 */
public class MyTaskIngFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled by x.view().inject in onCreateView, so it is null until then and initViews must run
     * after the injection.
     */
    @ViewInject(R.id.recycler) UltimateRecyclerView recyclerView;

    private View rootView;
    private Context context;
    private SharedPreferences preferences;
    private MaterialDialog loadingDialog;
    /**
     * Page requested next, starting at 1. loadMore increments it before requesting, reloadWaybills
     * resets it, and parseWaybillList steps it back when a later page fails.
     */
    int pageNumber = 1;
    /**
     * Bumped by every reloadWaybills call. Each request captures the value when it is sent and
     * ignores its response if the value has changed since.
     */
    private int requestGeneration = 0;
    /**
     * Built in initViews over waybills. The code changes that list in place and then calls
     * notifyDataSetChanged.
     */
    MyTaskIngAdapter adapter;
    private MyTaskActivity activity;
    /**
     * Rows in load order across all pages fetched since the last reload. Each row is a flat
     * String-to-String map built by parseWaybillList.
     */
    private List<Map<String, String>> waybills = new ArrayList<>();
    private Timer refreshTimer;  // 自动刷新定时任务
    private Timer reminderTimer;  // 自动播报任务
    /**
     * Null until the first non-empty load after the view is created. After that, mergeWaybillList
     * updates it, and the reminder timer reads it from its own background thread.
     */
    private List<Map<String, String>> displayedWaybills;  // 需要进行到达时间播报的运单列表
    /**
     * Set when an arrival request is sent and cleared when its response arrives. While set,
     * message 6001 shows a toast instead of another dialog.
     */
    private boolean submitting = false;  // 标识是否已经在提交信息了

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at the hosting activity, so the cast fails unless the host is a
        // MyTaskActivity.
        this.context = this.activity = ((MyTaskActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to run before initViews, because initViews sets up recyclerView and the
        // first load uses it.
        rootView = inflater.inflate(R.layout.mytask_ing, null);
        x.view().inject(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消自动刷新定时任务
        if (refreshTimer != null) {
            // The refresh timer is cancelled but the field is not cleared. Only reminderTimer is
            // nulled, because startTimedReminder does nothing while that field is set.
            refreshTimer.cancel();
        }
        if (reminderTimer != null) {
            reminderTimer.cancel();
            reminderTimer = null;
        }
        // Clearing the snapshot makes the next non-empty parse take a fresh copy and start a new
        // reminder timer.
        displayedWaybills = null;  // 视图重建后首次加载时重新开启播报
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public so that other objects holding this fragment can post the message codes handled below.
     */
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Both
     * timer tasks therefore post here instead of touching the adapter from their own threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 5001 clears the list and loads page 1 again through reloadWaybills, which also
                // discards any pending page responses.
                case 5001:
                    // 刷新列表
                    reloadWaybills();

                    LogUtil.log("MyTaskIngFragment列表刷新");
                    break;
                // Posted every minute by the refresh timer. It only redraws the current rows
                // without fetching anything, so values that depend on the current time are
                // recomputed on screen.
                case 5002:
                    // 自动刷新
                    adapter.notifyDataSetChanged();
                    break;
                // 5099 and 6003 both open the departure dialog. 5099 is the one that logs nothing
                // extra; both read WAYBILL_NUMBER from the map in msg.obj.
                case 5099:
                    // 显示确认发车对话框
                    Map<String, String> waybill = (Map<String, String>) msg.obj;
                    String waybillNumber = waybill.get("WAYBILL_NUMBER");
                    showDepartConfirmDialog(waybillNumber);
                    break;
                case 6001:
                    // 确认到达
                    if (!submitting) {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if (TextUtils.isEmpty(map.get("TO_LATITUDE")) || TextUtils.isEmpty(map.get("TO_LONGITUDE"))) {
                            // 卸货点没有坐标，无法计算距离，直接确认到达
                            showArrivalConfirmDialog(map.get("WAYBILL_NUMBER"), "", map);
                            break;
                        }
                        // The current position comes from the latitude and longitude stored in
                        // preferences. If either is missing it falls back to 0, giving a point far
                        // from any real stop, so the far-distance dialog is shown.
                        LatLng currentLatLng = new LatLng(Double.valueOf(preferences.getString("latitude", "0")), Double.valueOf(preferences.getString("longitude", "0")));
                        LatLng destLatLng = new LatLng(Double.valueOf(map.get("TO_LATITUDE")), Double.valueOf(map.get("TO_LONGITUDE")));
                        double distance = util.calculateDistance(currentLatLng, destLatLng);
                        String number = map.get("WAYBILL_NUMBER");
                        // The value from calculateDistance is compared with 5 and shown in the
                        // dialog as kilometres. For example, 7.3 opens the "still far" warning,
                        // while 3.1 opens the plain confirmation. Both paths end in submitArrival
                        // with the formatted distance.
                        if (distance > 5) {
                            showFarArrivalDialog(number, "" + util.formatDistance(distance), map);
                        } else {
                            showArrivalConfirmDialog(number, "" + util.formatDistance(distance), map);
                        }
                    } else {
                        // 已经发送请求了
                        new CustomToast(context).showMessage("小智已经为您发送请求了，请不要再点击了");
                    }
                    break;
                case 6002:
                    // Opens the navigation-app chooser at the unloading point's coordinates,
                    // labelled with the city that util.getToCity picks from the row.
                    Map<String, String> waybill2 = (Map<String, String>) msg.obj;
                    String to_city = util.getToCity(waybill2);
                    showMapSelectWindow(waybill2.get("TO_LATITUDE"), waybill2.get("TO_LONGITUDE"), to_city);
                    break;
                case 6003:
                    Map<String, String> waybill3 = (Map<String, String>) msg.obj;
                    showDepartConfirmDialog(waybill3.get("WAYBILL_NUMBER"));
                    break;
            }
        }
    };

    /**
     * 启动自动刷新定时任务
     *
     * @param minute
     */
    private void startRefreshTimer(int minute) {
        // Each call creates a new Timer. The first tick runs at once (delay 0), and later ticks
        // follow every minute * 60 * 1000 ms, so 1 minute gives 60000 ms.
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so it only posts 5002 and lets
                // the handler touch the adapter on its own thread.
                handler.sendEmptyMessage(5002);
            }
        };
        refreshTimer.schedule(timerTask, 0, minute * 60 * 1000);
    }

    void reloadWaybills() {
        // Bumping the generation first makes any page response still in flight be ignored when it
        // arrives. Clearing the list and notifying the adapter before resetting the page keeps old
        // rows from staying on screen while page 1 loads.
        requestGeneration++;
        waybills.clear();
        adapter.notifyDataSetChanged();
        pageNumber = 1;
        requestWaybillList();
    }

    /**
     * 提交到达信息
     */
    private void submitArrival(final String waybillNumber, String distance, final Map<String, String> waybill) {
        // Set before anything else so that a second 6001 message arriving while this request is
        // pending is turned away.
        submitting = true;
        String url = context.getString(R.string.server_url) + "api/wlpt/cdsorder/confirmArriveOrder" + "?";
        RequestParams getParam = new RequestParams(url);
        String phone = preferences.getString("phone", null);
        String password = preferences.getString("password", null);
        getParam.addBodyParameter("USERNAME", phone);
        getParam.addBodyParameter("PASSWORD", password);
        getParam.addBodyParameter("ORDER_NO", waybillNumber);
        // Empty when the unloading point has no coordinates, otherwise the formatted distance
        // shown in the dialog.
        getParam.addBodyParameter("DISTANCEERROR", distance);
        getParam.addBodyParameter("TRACE_LON", preferences.getString("longitude", ""));
        getParam.addBodyParameter("TRACE_LAT", preferences.getString("latitude", ""));
        getParam.addBodyParameter("TRACE_PROVINCE", preferences.getString("current_province", ""));
        getParam.addBodyParameter("TRACE_CITY", preferences.getString("current_city", ""));
        getParam.addBodyParameter("TRACE_DISTRICT", preferences.getString("current_district", ""));
        getParam.addBodyParameter("TRACE_ADDRESS", preferences.getString("current_street", "") + preferences.getString("current_streetnumber", ""));
        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), helper, loadingDialog, "正在提交...");
        helper.request(getParam, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String body) {
                // The flag is cleared before parsing, so a parse failure still allows a new
                // attempt.
                loadingDialog.dismiss();
                submitting = false;
                try {
                    JSONObject obj = new JSONObject(body);
                    String state = obj.getString("state");
                    String code = obj.getString("code");
                    String message = obj.getString("message");
                    if ("1".equals(state)) {
                        // 成功
                        new CustomToast(context).showMessage("成功到达！");
                        // After a successful arrival, an expense form opens only when WAYBILL_TYPE
                        // is 5 and ISSOCIALDRIVER is 0, 3 or 4. For example, type 5 with value 3
                        // opens the form, while type 5 with value 1, or any other type, goes
                        // straight to the reload. Both values must parse as integers.
                        int WAYBILL_TYPE = Integer.valueOf(waybill.get("WAYBILL_TYPE"));
                        if (WAYBILL_TYPE == 5) {
                            int ISSOCIALDRIVER = Integer.valueOf(waybill.get("ISSOCIALDRIVER"));
                            if (ISSOCIALDRIVER == 0 || ISSOCIALDRIVER == 3 || ISSOCIALDRIVER == 4) {
                                Intent intent = new Intent(context, FillInExpensesActivity.class);
                                intent.putExtra("WAYBILLNUMBER", waybill.get("WAYBILL_NUMBER"));
                                // NEW_TASK is added because the start goes through the stored
                                // context rather than an explicit activity call.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        // Reloading from page 1 drops the arrived waybill if the server no longer
                        // lists it, and mergeWaybillList then removes it from the reminder
                        // snapshot.
                        reloadWaybills();
                    } else {
                        // 提交失败
                        util.createAlertDialog(getActivity(), message).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(getActivity(), context.getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    /**
     * 解析运单数据
     *
     * @param body
     */
    private void parseWaybillList(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            String state = obj.getString("state");
            String code = obj.getString("code");
            String message = obj.getString("message");
            // state is compared as an integer, so a value such as "01" also counts as success,
            // while a non-numeric value throws NumberFormatException, which the JSONException
            // handler does not catch.
            if (Integer.valueOf(state) == 1) {
                List<Map<String, String>> tmpWaybills = new ArrayList<>();
                JSONArray jsonArray = obj.getJSONArray("data");
                Message message1 = Message.obtain();
                message1.what = 7001;
                message1.arg1 = jsonArray.length();
                // Badge message 7001 carries this page's row count. The update is skipped only
                // when page 2 comes back empty. For example, page 1 with 12 rows sets the badge to
                // 12, and an empty page 2 leaves it at 12 instead of 0.
                if (!(pageNumber == 2 && jsonArray.length() == 0)) {
                    activity.getMessageHandler().sendMessage(message1);  // 更改徽章
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> m = new HashMap<>();

                    JSONObject obj1 = jsonArray.getJSONObject(i);
                    // Every top-level field is copied as a string with "" as the default, so
                    // nested arrays such as orderList and deliverList end up as JSON text and are
                    // parsed again below.
                    Iterator<String> iterator = obj1.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        m.put(key, CommonTools.getJsonString(obj1, key, ""));
                    }
                    // Only the first order of orderList is used. When there is no order, an empty
                    // object makes each of the following fields "".
                    JSONArray orderList = TextUtils.isEmpty(m.get("orderList")) ? new JSONArray() : new JSONArray(m.get("orderList"));
                    JSONObject jsonObject2 = orderList.length() > 0 ? orderList.getJSONObject(0) : new JSONObject();
                    m.put("is_urgent", CommonTools.getJsonString(jsonObject2, "is_urgent", ""));
                    m.put("order_type", CommonTools.getJsonString(jsonObject2, "order_type", ""));
                    m.put("order_no", CommonTools.getJsonString(jsonObject2, "order_no", ""));
                    m.put("SHIP_TIME_START", CommonTools.getJsonString(jsonObject2, "SHIP_TIME_START", ""));
                    // The order's NEED_ARRIVE_TIME is stored under needArriveTime. The
                    // NEED_ARRIVE_TIME key read later comes from the waybill's own top-level
                    // fields, if the server sends one.
                    m.put("needArriveTime", CommonTools.getJsonString(jsonObject2, "NEED_ARRIVE_TIME", ""));
                    m.put("order_no", CommonTools.getJsonString(jsonObject2, "order_no", ""));
                    m.put("customer_name", CommonTools.getJsonString(jsonObject2, "customer_name", ""));
                    m.put("from_city", CommonTools.getJsonString(jsonObject2, "from_city", ""));
                    m.put("from_alias", CommonTools.getJsonString(jsonObject2, "from_alias", ""));
                    m.put("to_city", CommonTools.getJsonString(jsonObject2, "to_city", ""));
                    m.put("to_alias", CommonTools.getJsonString(jsonObject2, "to_alias", ""));
                    m.put("line_id", CommonTools.getJsonString(jsonObject2, "line_id", ""));
                    m.put("line_name", CommonTools.getJsonString(jsonObject2, "line_name", ""));
                    m.put("travel_time", CommonTools.getJsonString(jsonObject2, "travel_time", ""));
                    m.put("line_car_type", CommonTools.getJsonString(jsonObject2, "line_car_type", ""));
                    m.put("line_img_norm", CommonTools.getJsonString(jsonObject2, "line_img_norm", ""));

                    // Stops with IS_FIRST 1 fill the FROM fields, and every other stop overwrites
                    // the TO fields. The last non-first stop therefore wins: with IS_FIRST values
                    // 1, 0, 0, the TO fields and coordinates come from the third stop.
                    JSONArray deliverList = new JSONArray(m.get("deliverList"));
                    for (int j = 0; j < deliverList.length(); j++) {
                        JSONObject jsonObject = deliverList.getJSONObject(j);
                        int IS_FIRST = Integer.valueOf(CommonTools.getJsonString(jsonObject, "IS_FIRST", "0"));
                        if (IS_FIRST == 1) {
                            // 获取第一个
                            m.put("FROMPROVINCE", CommonTools.getJsonString(jsonObject, "PROVINCE", ""));
                            m.put("FROMCITY", CommonTools.getJsonString(jsonObject, "CITY", ""));
                            m.put("FROMDISTRICT", CommonTools.getJsonString(jsonObject, "DISTRICT", ""));
                            m.put("FROMADDRALIAS", CommonTools.getJsonString(jsonObject, "CONTACT_ADDRESS", ""));
                            m.put("FROM_ADDR_ALIAS", CommonTools.getJsonString(jsonObject, "ADDR_ALIAS", ""));
                        } else {
                            // 最后一个
                            m.put("TOPROVINCE", CommonTools.getJsonString(jsonObject, "PROVINCE", ""));
                            m.put("TOCITY", CommonTools.getJsonString(jsonObject, "CITY", ""));
                            m.put("TODISTRICT", CommonTools.getJsonString(jsonObject, "DISTRICT", ""));
                            m.put("TOADDRALIAS", CommonTools.getJsonString(jsonObject, "CONTACT_ADDRESS", ""));
                            m.put("TO_ADDR_ALIAS", CommonTools.getJsonString(jsonObject, "ADDR_ALIAS", ""));
                            // An empty latitude or longitude here makes message 6001 skip the
                            // distance check.
                            m.put("TO_LATITUDE", CommonTools.getJsonString(jsonObject, "LATITUDE", ""));
                            m.put("TO_LONGITUDE", CommonTools.getJsonString(jsonObject, "LONGITUDE", ""));
                        }
                    }

                    tmpWaybills.add(m);
                }
                // The rows of the page are appended only after all of them have parsed, so a
                // JSONException in the middle of a page adds none of them.
                if (tmpWaybills.size() > 0) {
                    recyclerView.k();
                    waybills.addAll(tmpWaybills);
                }
                adapter.notifyDataSetChanged();

                if (tmpWaybills.size() == 0 && pageNumber == 1) {
                    recyclerView.u();
                }

                // The first non-empty load copies the current rows into the snapshot and starts
                // the ten-minute reminder, whose first run speaks at once. Each later load merges
                // instead.
                if (displayedWaybills == null && waybills.size() > 0) {
                    displayedWaybills = new ArrayList<>();
                    displayedWaybills.addAll(waybills);

                    // 启动到达时间播报定时任务
                    startTimedReminder(10);
                } else {
                    mergeWaybillList();
                }
            } else if (pageNumber > 1) {
                pageNumber--;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNumber > 1) {
                pageNumber--;
            }
            util.createAlertDialog(getActivity(), context.getString(R.string.parsing_failed)).show();
        }
    }

    private void showFarArrivalDialog(final String number, String distance, final Map<String, String> waybill) {
        MaterialDialog.Builder normalDialogBuilder = new MaterialDialog.Builder(context);
        // The passed distance is shown as kilometres; "我已到达" still submits the arrival despite the
        // gap.
        normalDialogBuilder.content("您距离卸货点尚有" + distance + "公里，您确定已经到达卸货点了吗？").title("提示").titleColor(context.getResources().getColor(R.color.black_title)).backgroundColor(context.getResources().getColor(R.color.white)).contentColor(context.getResources().getColor(R.color.black_text)).contentGravity(GravityEnum.CENTER).negativeText("取消").positiveText("我已到达");
        normalDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The distance shown is also sent to the server as DISTANCEERROR.
                submitArrival(number, distance, waybill);
            }
        });
        MaterialDialog dialog = normalDialogBuilder.build();
        dialog.show();
    }

    /**
     * 显示是否确认到达对话框
     */
    private void showArrivalConfirmDialog(final String number, String distance, final Map<String, String> waybill) {
        MaterialDialog.Builder normalDialogBuilder = new MaterialDialog.Builder(context);
        // Used when no distance check applies or the driver is within 5. Confirming submits the
        // arrival with the same distance text, which is empty when the stop has no coordinates.
        normalDialogBuilder.content("是否确认到达？").title("提示").titleColor(context.getResources().getColor(R.color.black_title)).backgroundColor(context.getResources().getColor(R.color.white)).contentColor(context.getResources().getColor(R.color.black_text)).contentGravity(GravityEnum.CENTER).negativeText("不是").positiveText("是");
        normalDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                submitArrival(number, distance, waybill);
            }
        });
        MaterialDialog dialog = normalDialogBuilder.build();
        dialog.show();
    }

    /**
     * 显示确认发车的对话框
     *
     * @param waybillNumber
     */
    private void showDepartConfirmDialog(final String waybillNumber) {
        MaterialDialog.Builder normalDialogBuilder = new MaterialDialog.Builder(context);
        // Confirming calls submitDepart. Cancelling does nothing, and unlike arrival there is no
        // flag against repeated submissions.
        normalDialogBuilder.content("是否确认发车？").title("提示").titleColor(context.getResources().getColor(R.color.black_title)).backgroundColor(context.getResources().getColor(R.color.white)).contentColor(context.getResources().getColor(R.color.black_text)).contentGravity(GravityEnum.CENTER).negativeText("不是").positiveText("是");
        normalDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                submitDepart(waybillNumber);
            }
        });
        MaterialDialog dialog = normalDialogBuilder.build();
        dialog.show();
    }

    /**
     * 显示地图选择弹框
     *
     * @param destLatitude
     * @param destLongitude
     * @param name
     */
    private void showMapSelectWindow(String destLatitude, String destLongitude, String name) {
        // Anchored to recyclerView at the bottom centre; the coordinates are passed through as the
        // strings stored in the row.
        MapSelectWindow window = new MapSelectWindow(getActivity(), destLatitude, destLongitude, name);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(recyclerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 将新加载的运单信息合并到显示的运单列表
     */
    private void mergeWaybillList() {
        // Null means no snapshot has been taken yet, so nothing is tracked and the next non-empty
        // parse will create one.
        if (displayedWaybills == null) {
            return;
        }
        // An empty load resets the snapshot, so the next non-empty load copies it again. That copy
        // does not start a second timer, because startTimedReminder returns early while
        // reminderTimer is set.
        if (waybills.size() == 0) {
            displayedWaybills = null;
            return;
        }
        // 将原显示列表中的数据更新，并移除不用显示在列表中的
        for (int i = 0; i < displayedWaybills.size(); i++) {
            Map<String, String> item = displayedWaybills.get(i);
            String number = item.get("WAYBILL_NUMBER").trim();
            Map<String, String> itemOfNewList = findWaybill(number);
            if (itemOfNewList == null) {
                // 新的运单列表中已经没有该运单数据了，则从原运单列表中删除
                displayedWaybills.remove(item);
                // Removing shifts the next element down into index i, so i is stepped back to
                // avoid skipping it.
                i--;
                continue;
            }

            // 更新某些数据
            item.put("NEED_ARRIVE_TIME", itemOfNewList.get("NEED_ARRIVE_TIME"));
            item.put("travel_time", itemOfNewList.get("travel_time"));
            item.put("STATUS", itemOfNewList.get("STATUS"));
        }

        // 将新加载的数据中新出现的运单加入到列表
        for (int i = 0; i < waybills.size(); i++) {
            Map<String, String> waybill = waybills.get(i);
            String number = waybill.get("WAYBILL_NUMBER").trim();
            if (!isDisplayed(number)) {
                displayedWaybills.add(waybill);
                // 添加到显示列表，则表示该运单新加载出来的，因此需要重新检测到达状态并提示
                remindArrivalTime(waybill);
            }
        }
    }

    /**
     * 查找某个运单是否在运单列表中
     *
     * @param waybillNumber
     * @return
     */
    private Map<String, String> findWaybill(String waybillNumber) {
        // Linear scan that returns the first row whose trimmed number equals the argument, or null
        // when none matches. The argument is expected to be trimmed already.
        for (int j = 0; j < waybills.size(); j++) {
            Map<String, String> waitWaybill = waybills.get(j);
            if (waybillNumber.equals(waitWaybill.get("WAYBILL_NUMBER").trim())) {
                return waitWaybill;
            }
        }
        return null;
    }

    /**
     * Same trimmed-number scan as findWaybill, but over displayedWaybills, so it may only be
     * called while the snapshot is non-null.
     */
    private boolean isDisplayed(String waybillNumber) {
        for (int j = 0; j < displayedWaybills.size(); j++) {
            Map<String, String> waitWaybill = displayedWaybills.get(j);
            if (waybillNumber.equals(waitWaybill.get("WAYBILL_NUMBER").trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 播报剩余到达时间
     *
     * @param waybill
     */
    private void remindArrivalTime(Map<String, String> waybill) {
        // 仅对状态在3到10之间的运单进行到达时间提示
        int STATUS = Integer.valueOf(waybill.get("STATUS"));
        // Only STATUS values 3 to 10 inclusive are announced; STATUS must parse as an integer.
        if (STATUS < 3 || STATUS >= 11) {
            return;
        }

        String NEED_ARRIVE_TIME = waybill.get("NEED_ARRIVE_TIME");  // 需求到达时间
        String TRAVELTIME = waybill.get("travel_time");  // 路程时间
        String DISPATCH_TIME = waybill.get("DISPATCH_TIME");  // 派发时间

        if (TextUtils.isEmpty(NEED_ARRIVE_TIME) && TextUtils.isEmpty(TRAVELTIME)) {
            return;
        }

        // Without a deadline, one is derived from dispatch time plus travel hours. For example,
        // travel_time "2.5" adds 2.5 * 3600 = 9000 seconds to the dispatch Unix time, and
        // longValue drops any fractional second.
        if (TextUtils.isEmpty(NEED_ARRIVE_TIME)) {
            // 计算到达时间 = 派发时间 + 路程时间
            if (!TextUtils.isEmpty(DISPATCH_TIME)) {
                long dispatchTime = Long.valueOf(util.toUnixSecondsString(DISPATCH_TIME));
                double travelTimeHours = Double.valueOf(TRAVELTIME);  // 以小时为单位
                long timeSeconds = dispatchTime + Double.valueOf(travelTimeHours * 60 * 60).longValue();
                NEED_ARRIVE_TIME = util.formatUnixTime(timeSeconds);
                LogUtil.log("日期为_" + NEED_ARRIVE_TIME);
            } else {
                // 派发时间为空，则无法得到需求到达时间，也就无法进行到达时间提示
                return;
            }
        }

        // The current time is formatted in the same pattern so CommonTools.getTimeDiffSeconds can
        // compare two strings of the same form; the code treats a positive result as time still
        // left.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
        long sec = CommonTools.getTimeDiffSeconds(NEED_ARRIVE_TIME, currentDate);
        // Integer division truncates toward zero. 1500 s gives 25 minutes and a spoken countdown;
        // 2000 s gives 33 and stays silent; anything from -59 to 59 s gives 0 and the overdue
        // message.
        long min = sec / 60;
        if (min > 0) {
            if (min < 30) {
                String text = waybill.get("WAYBILL_NUMBER") + "运单，距离要求到达时间还剩" + min + "分钟。";
                // 尚未到达目的地，还剩min分钟
                SpeechSynthesizer.getInstance().speak(text);
            }
        } else {
            // 未按时到达目的地
            String text = waybill.get("WAYBILL_NUMBER") + "运单，未按时到达目的地，请尽快到达目的地。";
            SpeechSynthesizer.getInstance().speak(text);
        }
    }

    /**
     * 开启定时提醒任务
     *
     * @param minute 任务执行时间间隔，单位为分钟
     */
    private void startTimedReminder(int minute) {
        // Keeps a second timer from being started while one exists; onDestroyView clears the field
        // so a recreated view can start a new one.
        if (reminderTimer != null) {
            return;
        }
        reminderTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread and reads displayedWaybills directly. It
                // speaks once for each waybill that passes the checks in remindArrivalTime.
                if (displayedWaybills != null && displayedWaybills.size() > 0) {
                    for (int i = 0; i < displayedWaybills.size(); i++) {
                        Map<String, String> waybill = displayedWaybills.get(i);
                        remindArrivalTime(waybill);
                        LogUtil.log("定时任务已执行...");
                    }
                }
            }
        };
        // The first run is immediate. With 10 minutes, later runs follow every 600000 ms.
        reminderTimer.schedule(timerTask, 0, minute * 60 * 1000);
    }

    /**
     * 发车请求
     */
    private void submitDepart(String waybillNumber) {
        String url = context.getString(R.string.server_url) + "api/wlpt/cdsorder/confirmDepartOrder" + "?";
        RequestParams getParam = new RequestParams(url);
        String phone = preferences.getString("phone", null);
        String password = preferences.getString("password", null);
        getParam.addBodyParameter("USERNAME", phone);
        getParam.addBodyParameter("PASSWORD", password);
        getParam.addBodyParameter("ORDER_NO", waybillNumber);
        // Sent empty; the other fields match the location and credential fields of the arrival
        // request.
        getParam.addBodyParameter("SEALINGCODES", "");
        getParam.addBodyParameter("TRACE_LON", preferences.getString("longitude", ""));
        getParam.addBodyParameter("TRACE_LAT", preferences.getString("latitude", ""));
        getParam.addBodyParameter("TRACE_PROVINCE", preferences.getString("current_province", ""));
        getParam.addBodyParameter("TRACE_CITY", preferences.getString("current_city", ""));
        getParam.addBodyParameter("TRACE_DISTRICT", preferences.getString("current_district", ""));
        getParam.addBodyParameter("TRACE_ADDRESS", preferences.getString("current_street", "") + preferences.getString("current_streetnumber", ""));
        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), helper, loadingDialog, "正在提交...");
        helper.request(getParam, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String body) {
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(body);
                    String state = obj.getString("state");
                    String code = obj.getString("code");
                    String message = obj.getString("message");
                    // Unlike arrival, a failed departure is shown as a toast with the server
                    // message, not a dialog.
                    if ("1".equals(state)) {
                        new CustomToast(context).showMessage("发车成功");

                        // 提交成功后，重新加载列表
                        reloadWaybills();
                    } else {
                        // 提交失败
                        new CustomToast(context).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(getActivity(), context.getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    /**
     * 请求运单信息
     */
    private void requestWaybillList() {
        String url = context.getString(R.string.server_url) + "api/wlpt/waybill/waybillList" + "?";
        RequestParams getParam = new RequestParams(url);
        // Captured before sending so the callback can tell whether reloadWaybills has run since; a
        // stale response is dropped without parsing and leaves pageNumber unchanged.
        final int generation = requestGeneration;
        String phone = preferences.getString("phone", null);
        String password = preferences.getString("password", null);
        getParam.addBodyParameter("USERNAME", phone);
        getParam.addBodyParameter("PASSWORD", password);
        getParam.addBodyParameter("CURRENTPAGE", String.valueOf(pageNumber));
        // Each request asks for 40 rows of the given page, with the DATATYPE and ISNOTFINISH
        // filters fixed at "1".
        getParam.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        getParam.addBodyParameter("DATATYPE", "1");
        getParam.addBodyParameter("ISNOTFINISH", "1");
        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), helper, loadingDialog, "正在获取数据...");
        helper.request(getParam, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String body) {
                if (generation != requestGeneration) {
                    return;
                }
                loadingDialog.dismiss();
                parseWaybillList(body);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Preferences and the loading dialog must exist before reloadWaybills, because every
        // request reads the stored credentials and shows the dialog.
        preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(getActivity());

        // The adapter also receives this fragment, so it can reach the handler through getHandler.
        adapter = new MyTaskIngAdapter(getActivity(), this, waybills);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        // 启动自动刷新定时任务，每分钟执行一次
        startRefreshTimer(1);

        reloadWaybills();  // 首次加载运单
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through the same reset as message 5001, so any page still loading
        // is ignored when it returns.
        reloadWaybills();
    }

    @Override
    public void loadMore(int i, int i1) {
        // Both arguments are ignored; the next page is the stored one plus one, and
        // parseWaybillList steps it back if that page fails.
        pageNumber++;
        requestWaybillList();
    }
}
