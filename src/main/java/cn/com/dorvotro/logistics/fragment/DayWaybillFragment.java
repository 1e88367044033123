/*
 * Shows the waybills for one chosen day, with today as the starting day. initView wires the list
 * and loads today's data, and showDatePicker's callback runs the same sequence for another day:
 * set selectedDate, update the header, clear dataList, then call loadWaybills. loadWaybills posts
 * the credentials held in the user preferences plus the day's time range. It flattens each
 * returned waybill into a string map, adding fields from its first order, first delivery stop and
 * last delivery stop. dataList is shared by reference with the adapter, so rows appended here are
 * the rows the list shows.
 */
package cn.com.dorvotro.logistics.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import common.picker.wheel.dialog.WheelDatePicker;
import cn.com.dorvotro.base.BaseFragment;
import cn.com.dorvotro.logistics.adapter.DayWaybiRcdAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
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

public class DayWaybillFragment extends BaseFragment {

    /**
     * Filled by x.view().inject in onCreateView, so it stays null until that call returns;
     * initView relies on that order.
     */
    @ViewInject(R.id.tvDay)
    TextView dateText;

    //当日所有运单的数量
    @ViewInject(R.id.tvDayCount)
    TextView countText;

    @ViewInject(R.id.rvWaybillList)
    UltimateRecyclerView recyclerView;

    private View rootView;
    private Context context;
    private SharedPreferences preferences;
    private MaterialDialog waitDialog;

    /**
     * The adapter receives this same list instance, so it must be cleared and appended in place
     * and never reassigned.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    private DayWaybiRcdAdapter adapter;

    //选中的运单日期
    private String selectedDate;

    /**
     * Bound to the llDate view during injection, so the switch only ever receives that id.
     */
    @Event(value = R.id.llDate, type = View.OnClickListener.class)
    private void click(View v) {
        switch (v.getId()) {
            case R.id.llDate:
                showDatePicker();
                break;
        }
    }

    private void loadWaybills() {
        // The request covers the whole of selectedDate, from 00:00:00 to 23:59:59, but asks only
        // for page 1 with up to 100 rows, and no later page is ever requested.
        String url = getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";

        RequestParams rp = new RequestParams(url);
        rp.addBodyParameter("USERNAME", preferences.getString("phone", null));
        rp.addBodyParameter("PASSWORD", preferences.getString("password", null));
        rp.addBodyParameter("TIMESTART", selectedDate + " 00:00:00");
        rp.addBodyParameter("TIMEEND", selectedDate + " 23:59:59");
        rp.addBodyParameter("CURRENTPAGE", String.valueOf(1));
        rp.addBodyParameter("SHOWCOUNT", String.valueOf(100));

        HttpRequestHelper helper = new HttpRequestHelper(context);
        util.requestWithDialog(getActivity(), helper, waitDialog, "正在获取数据...");
        helper.request(rp, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissed first so the loading dialog closes on every path below, including
                // parse failures.
                waitDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("state");
                    // The value is discarded, but getString throws if "code" is absent, which
                    // sends the response to the parse-failure branch.
                    jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (Integer.valueOf(status) == 1) {
                        List<Map<String, String>> list = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Every key of the waybill is copied as a string, so nested arrays
                            // such as orderList and deliverList are stored as JSON text and
                            // re-parsed below.
                            Map<String, String> item = new HashMap();
                            JSONObject jItem = array.getJSONObject(i);
                            Iterator<String> iterator = jItem.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = CommonTools.getJsonString(jItem, key, "");
                                item.put(key, value);
                            }
                            // Any failure in the nested parsing skips this waybill entirely,
                            // because list.add is the last statement inside the try; for example,
                            // an empty orderList makes getJSONObject(0) throw.
                            try {
                            //STEP 每一条运单获取第0条订单的信息保存到Map对象中
                            JSONArray orderArray = new JSONArray(item.get("orderList"));
                            JSONObject order = orderArray.getJSONObject(0);
                            item.put("is_urgent", CommonTools.getJsonString(order, "is_urgent", ""));
                            item.put("order_type", CommonTools.getJsonString(order, "order_type", ""));
                            item.put("order_no", CommonTools.getJsonString(order, "order_no", ""));
                            item.put("SHIP_TIME_START", CommonTools.getJsonString(order, "SHIP_TIME_START", ""));
                            item.put("customer_name", CommonTools.getJsonString(order, "customer_name", ""));
                            item.put("from_city", CommonTools.getJsonString(order, "from_city", ""));
                            item.put("from_alias", CommonTools.getJsonString(order, "from_alias", ""));
                            item.put("to_city", CommonTools.getJsonString(order, "to_city", ""));
                            item.put("to_alias", CommonTools.getJsonString(order, "to_alias", ""));

                            //STEP 从装货信息List中取出省市区和详细地址
                            //装货信息
                            JSONArray fromArray = new JSONArray(item.get("deliverList"));
                            JSONObject from = fromArray.getJSONObject(0);
                            item.put("FROMPROVINCE", CommonTools.getJsonString(from, "PROVINCE", ""));
                            item.put("FROMCITY", CommonTools.getJsonString(from, "CITY", ""));
                            item.put("FROMDISTRICT", CommonTools.getJsonString(from, "DISTRICT", ""));
                            item.put("FROMADDRALIAS", CommonTools.getJsonString(from, "CONTACT_ADDRESS", ""));
                            item.put("FROM_ADDR_ALIAS", CommonTools.getJsonString(from, "ADDR_ALIAS", ""));

                            //STEP 收货信息
                            JSONObject to = fromArray.getJSONObject(fromArray.length() - 1);
                            item.put("TOPROVINCE", CommonTools.getJsonString(to, "PROVINCE", ""));
                            item.put("TOCITY", CommonTools.getJsonString(to, "CITY", ""));
                            item.put("TODISTRICT", CommonTools.getJsonString(to, "DISTRICT", ""));
                            item.put("TOADDRALIAS", CommonTools.getJsonString(to, "CONTACT_ADDRESS", ""));
                            item.put("TO_ADDR_ALIAS", CommonTools.getJsonString(to, "ADDR_ALIAS", ""));

                            list.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // dataList is cleared before every load, so after addAll its size equals
                        // the number of waybills parsed on this call.
                        if (list.size() > 0) {
                            recyclerView.k();
                            dataList.addAll(list);
                            //STEP 刷新显示列表的统计数量
                            countText.setText(dataList.size() + "");
                        }

                        if (adapter.z() > 0) {
                            adapter.g();
                        }

                        // Waybills dropped by the inner catch are not counted, so a response whose
                        // every item failed to parse also ends here with a count of 0.
                        if (list.size() == 0) {
                            recyclerView.u();
                            countText.setText("0");
                        }

                    } else {
                        // A state other than 1 shows the server's message and resets the count to
                        // zero; dataList was already cleared by the caller.
                        recyclerView.u();
                        countText.setText("0");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recyclerView.u();
                    countText.setText("0");
                    Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void initView() {
        // Must run after injection, because the views used below are injected fields.
        context = getActivity();
        preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        waitDialog = util.createLoadingDialog(getActivity());

        //STEP 列表
        adapter = new DayWaybiRcdAdapter(context, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.g();
        recyclerView.setAdapter(adapter);

        // Calendar.MONTH is zero-based, hence the +1. Month 3 and day 5 pad to "03" and "05",
        // giving a selectedDate of the form year-03-05.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = month < 10 ? "0" + month : String.valueOf(month);
        String dayStr = day < 10 ? "0" + day : String.valueOf(day);
        selectedDate = year + "-" + monthStr + "-" + dayStr;
        dateText.setText(year + "年" + monthStr + "月" + dayStr + "日");
        // Clearing and refreshing before the request keeps the list empty while the loading dialog
        // is shown.
        dataList.clear();
        adapter.g();
        loadWaybills();
    }

    /**
     * The picker opens on today rather than on selectedDate, and it allows any day from January 1
     * of last year through December 31 of next year.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        WheelDatePicker dp = new WheelDatePicker(getActivity());
        dp.setCycleEnabled(false);
        dp.setWeightEnabled(true);
        dp.setWheelModeEnabled(true);
        dp.setTopPadding(15);
        dp.setRangeStart(year - 1, 1, 1);
        dp.setRangeEnd(year + 1, 12, 31);
        dp.setSelectedItem(year, month, day);
        dp.setTextColor(0xff000000);
        dp.setDividerVisible(false);
        dp.setTitleText("请选择日期");
        dp.setOnDatePickListener(new WheelDatePicker.OnDatePickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                LogUtil.log(year + "-" + month + "-" + day);

                //STEP 格式化成服务器端需要的日期格式
                selectedDate = year + "-" + month + "-" + day;

                dateText.setText(year + "年" + month + "月" + day + "日");

                // Same clear-then-load order as initView, so the rows of the new day replace those
                // of the old one.
                dataList.clear();
                adapter.g();
                loadWaybills();
            }
        });

        dp.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; injection must follow before initView touches any view field.
        rootView = inflater.inflate(R.layout.waybill_stat_day, null);
        x.view().inject(this, rootView);

        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
