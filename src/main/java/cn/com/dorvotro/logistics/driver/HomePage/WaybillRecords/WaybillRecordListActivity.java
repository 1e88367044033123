/*
 * Shows the driver's waybills as a paged, searchable list split across five tabs: all, unfinished,
 * finished, unusual and cancelled. Selecting a tab, submitting or clearing a search,
 * pull-to-refresh and returning from a detail screen all go through reload(). reload() clears
 * recordList, resets pageIndex to 1, bumps requestSeq and calls requestRecords(). Scrolling to the
 * end instead increments pageIndex and fetches the next page. requestRecords() builds body
 * parameters for the current tabIndex and keyword, and parseRecords() flattens each returned item,
 * its first order and its first and last deliver stops into a string map that is appended to
 * recordList.
 */
package cn.com.dorvotro.logistics.driver.HomePage.WaybillRecords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.WaybillRecordAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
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

/*
 * 运单记录
 */
public class WaybillRecordListActivity extends BaseActivity implements NavigationTabStrip.OnTabStripSelectedIndexListener,
        UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, TextView.OnEditorActionListener {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.etSerach)
    EditText searchEdit;
    @ViewInject(R.id.tvCancel)
    TextView cancelView;
    @ViewInject(R.id.ntsTab)
    NavigationTabStrip tabStrip;
    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    /**
     * A single loading dialog shared by every request; only a reply whose generation is still
     * current dismisses it.
     */
    private MaterialDialog progressDialog;
    private WaybillRecordAdapter adapter;
    private SharedPreferences prefs;
    /**
     * Search text sent as BOOKINGNOTE_NUMBER on every request; null or empty means no filter. It
     * is set only when a search is submitted, so typing alone does not change it.
     */
    private String keyword;
    /**
     * The adapter is built over this instance, so the list is cleared or appended in place and
     * never reassigned.
     */
    private List<Map<String, String>> recordList = new ArrayList<>();
    /**
     * 1-based page sent as CURRENTPAGE; reload() resets it to 1 and loadMore() increments it.
     */
    int pageIndex = 1;

    private int tabIndex = 0;
    /**
     * Generation counter bumped by each reload(). A reply whose captured value no longer matches
     * is discarded, so a slow answer for an old tab or keyword cannot be appended to the new list.
     * loadMore() does not bump it, so later pages of the same generation are kept.
     */
    private int requestSeq = 0;

    // Opens the detail screen that matches the waybill's STATUS
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 6001 carries one record map as obj, and its STATUS picks the screen. -1
            // opens the cancelled-waybill detail with its CANCEL_ID, 1 and 2 open the not-departed
            // screen, and any other value opens the general record screen with from/to city text.
            // Every branch uses request code 5001, so the list reloads when that screen returns.
            if (msg.what == 6001) {
                Map<String, String> data = (Map<String, String>) msg.obj;
                // STATUS must hold integer text; this local tabIndex is the waybill's status, not
                // the selected tab.
                int tabIndex = Integer.valueOf(data.get("STATUS"));

                switch (tabIndex) {
                    case -1:
                        Intent intent = new Intent(WaybillRecordListActivity.this, WaybillDetailCancel.class);
                        intent.putExtra("WAYBILLNUMBER", data.get("WAYBILL_NUMBER"));
                        intent.putExtra("WAYBILLCANCELID", data.get("CANCEL_ID"));
                        startActivityForResult(intent, 5001);
                        break;
                    case 1:
                    case 2:
                        Intent intent1 = new Intent(WaybillRecordListActivity.this, WaybillNoDepartureActivity.class);
                        intent1.putExtra("WAYBILLNUMBER", data.get("WAYBILL_NUMBER"));
                        startActivityForResult(intent1, 5001);
                        break;
                    default:
                        Intent intent2 = new Intent(WaybillRecordListActivity.this, WaybillRecordActivity.class);
                        intent2.putExtra("WAYBILLNUMBER", data.get("WAYBILL_NUMBER"));
                        intent2.putExtra("WAYBILL_FROM_ALIAS", util.getFromCity(data));
                        intent2.putExtra("WAYBILL_TO_ALIAS", util.getToCity(data));
                        startActivityForResult(intent2, 5001);
                        break;
                }

            }
        }
    };

    @Event(value = {R.id.btnLeft, R.id.tvCancel}, type = View.OnClickListener.class)
    private void click(final View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                this.finish();
                break;
            // Empties keyword and the field, hides the cancel link, then reloads page 1 without a
            // filter.
            case R.id.tvCancel:
                keyword = "";
                searchEdit.setText(keyword);
                cancelView.setVisibility(View.GONE);
                reload();
                break;
        }
    }

    /*
     * 获取更多
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Requests the following page and appends its results. The reply is accepted only if no
        // reload happens first. If the reply fails to parse, parseRecords() steps pageIndex back
        // again.
        pageIndex++;
        requestRecords();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void requestRecords() {
        RequestParams params = null;

        // Tabs 0-2 use the waybill list endpoint and differ only by filter: tab 1 adds
        // ISNOTFINISH=1 and tab 2 adds STATUS=15. Tab 3 uses the unusual list with
        // UNUSUAL_STATUS=1, and tab 4 uses the cancelled list with no extra filter.
        if (tabIndex == 0) {  //全部
            params = buildWaybillListParams(null);
        } else if (tabIndex == 1) { // 未完成
            params = buildWaybillListParams(null);
            params.addBodyParameter("ISNOTFINISH", "1");
        } else if (tabIndex == 2) { // 已完成
            params = buildWaybillListParams(null);
            params.addBodyParameter("STATUS", "15");
        } else if (tabIndex == 3) { //异常运单
            params = buildUnusualListParams(null);
            params.addBodyParameter("UNUSUAL_STATUS", "1");
        } else if (tabIndex == 4) {//取消订单
            params = buildCancelListParams(null);
        }
        // The keyword filter is added on top of whichever tab filter was set above.
        if (!TextUtils.isEmpty(keyword)) {
            params.addBodyParameter("BOOKINGNOTE_NUMBER", keyword);
        }

        HttpRequestHelper helper = new HttpRequestHelper(this);
        util.requestWithDialog(this, helper, progressDialog, "正在获取数据...");

        // Captures the generation at send time so the callback can compare it with requestSeq when
        // the reply arrives.
        final int seq = requestSeq;
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // A stale reply returns before touching the dialog; the newer request that
                // superseded it dismisses the dialog when it answers.
                if (seq != requestSeq) {
                    return;
                }
                progressDialog.dismiss();
                parseRecords(result);


            }
        });
    }

    private void initViews() {
        titleView.setText("运单记录");
        progressDialog = util.createLoadingDialog(this);
        // prefs must be set before reload() below, because every build*Params method reads phone
        // and password from it.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        tabStrip.setOnTabStripSelectedIndexListener(this);
        tabStrip.setTabIndex(0);
        adapter = new WaybillRecordAdapter(this, recordList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        // Loads page 1 of tab 0 as soon as the views are ready.
        reload();
    }

    /**
     * Builds the cancelled-waybill request from the phone and password in prefs, the current
     * pageIndex, a page size of 40 and DATATYPE 1, and returns a new RequestParams on each call.
     */
    private RequestParams buildCancelListParams(RequestParams params) {
        String requestUrl = getString(R.string.server_url) + "api/wlpt/waybill/waybillCancellList?";
        RequestParams params1 = new RequestParams(requestUrl);
        String username = prefs.getString("phone", null);
        String password = prefs.getString("password", null);

        params1.addBodyParameter("USERNAME", username);
        params1.addBodyParameter("PASSWORD", password);
        params1.addBodyParameter("CURRENTPAGE", String.valueOf(pageIndex));
        params1.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params1.addBodyParameter("DATATYPE", "1");

        return params1;
    }

    /**
     * Parses one page reply. The top level must contain state, code and message, or JSONException
     * drops the whole page. Only state 1 is processed further.
     */
    private void parseRecords(String result) {

        try {
            JSONObject rootObj = new JSONObject(result);
            String state = rootObj.getString("state");
            // code and message are read only so that a missing key raises JSONException.
            rootObj.getString("code");
            rootObj.getString("message");
            int state_value = Integer.valueOf(state);

            if (state_value == 1) {
                List<Map<String, String>> newList = new ArrayList<>();
                JSONArray items = rootObj.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    Map<String, String> obj = new HashMap<>();
                    JSONObject item = items.getJSONObject(i);
                    // Copies every top-level field as a string, defaulting to empty; orderList and
                    // deliverList are re-parsed from these strings below.
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = CommonTools.getJsonString(item, key, "");
                        obj.put(key, value);
                    }

                    // An item whose orderList or deliverList is unparsable or empty throws here
                    // and is skipped, while the rest of the page still loads.
                    try {
                    String orderList = obj.get("orderList");
                    JSONArray orderArrays = new JSONArray(orderList);
                    // Only the first order supplies the urgency, type, number, start time,
                    // customer and city fields for the waybill.
                    JSONObject orderObj = orderArrays.getJSONObject(0);
                    obj.put("is_urgent", CommonTools.getJsonString(orderObj, "is_urgent", ""));
                    obj.put("order_type", CommonTools.getJsonString(orderObj, "order_type", ""));
                    obj.put("order_no", CommonTools.getJsonString(orderObj, "order_no", ""));
                    obj.put("SHIP_TIME_START", CommonTools.getJsonString(orderObj, "SHIP_TIME_START", ""));
                    obj.put("customer_name", CommonTools.getJsonString(orderObj, "customer_name", ""));

                    obj.put("from_city", CommonTools.getJsonString(orderObj, "from_city", ""));
                    obj.put("from_alias", CommonTools.getJsonString(orderObj, "from_alias", ""));
                    obj.put("to_city", CommonTools.getJsonString(orderObj, "to_city", ""));
                    obj.put("to_alias", CommonTools.getJsonString(orderObj, "to_alias", ""));

                    String deliverList = obj.get("deliverList");
                    JSONArray deliverArrays = new JSONArray(deliverList);
                    // The first deliver stop gives the FROM* address fields and the last gives the
                    // TO* fields. With three stops, FROM comes from index 0 and TO from index 2;
                    // with a single stop, both come from the same entry.
                    JSONObject frontObj = deliverArrays.getJSONObject(0);
                    obj.put("FROMPROVINCE", CommonTools.getJsonString(frontObj, "PROVINCE", ""));
                    obj.put("FROMCITY", CommonTools.getJsonString(frontObj, "CITY", ""));
                    obj.put("FROMDISTRICT", CommonTools.getJsonString(frontObj, "DISTRICT", ""));
                    obj.put("FROMADDRALIAS", CommonTools.getJsonString(frontObj, "CONTACT_ADDRESS", ""));
                    obj.put("FROM_ADDR_ALIAS", CommonTools.getJsonString(frontObj, "ADDR_ALIAS", ""));

                    JSONObject backObj = deliverArrays.getJSONObject(deliverArrays.length() - 1);
                    obj.put("TOPROVINCE", CommonTools.getJsonString(backObj, "PROVINCE", ""));
                    obj.put("TOCITY", CommonTools.getJsonString(backObj, "CITY", ""));
                    obj.put("TODISTRICT", CommonTools.getJsonString(backObj, "DISTRICT", ""));
                    obj.put("TOADDRALIAS", CommonTools.getJsonString(backObj, "CONTACT_ADDRESS", ""));
                    obj.put("TO_ADDR_ALIAS", CommonTools.getJsonString(backObj, "ADDR_ALIAS", ""));


                    newList.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only a non-empty page is appended.
                if (newList.size() > 0) {
                    recyclerView.k();
                    recordList.addAll(newList);
                    adapter.g();
                }

                // An empty reply for page 1 is handled separately; an empty later page leaves the
                // list unchanged.
                if (newList.size() == 0 && pageIndex == 1) {
                    recyclerView.u();
                    adapter.g();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed parse on a later page steps pageIndex back, so the next loadMore() requests
            // the same page again. For example, 3 fails, becomes 2, and the next loadMore() asks
            // for 3. Page 1 is never decremented.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    /*
    * 历史运单
    */
    private RequestParams buildWaybillListParams(RequestParams params) {
        // Same parameters as the cancelled list but sent to the waybill list endpoint; tabs 0-2
        // all start from this.
        String requestUrl = getString(R.string.server_url) + "api/wlpt/waybill/waybillList?";
        RequestParams params1 = new RequestParams(requestUrl);
        String username = prefs.getString("phone", null);
        String password = prefs.getString("password", null);

        params1.addBodyParameter("USERNAME", username);
        params1.addBodyParameter("PASSWORD", password);
        params1.addBodyParameter("CURRENTPAGE", String.valueOf(pageIndex));
        params1.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params1.addBodyParameter("DATATYPE", "1");

        return params1;
    }

    /*
    * 历史运单 异常
    */
    private RequestParams buildUnusualListParams(RequestParams params) {
        // Identical to the other builders apart from the endpoint; requestRecords() adds
        // UNUSUAL_STATUS afterwards.
        String requestUrl = getString(R.string.server_url) + "api/wlpt/waybill/waybillUnusualList?";
        RequestParams params1 = new RequestParams(requestUrl);
        String username = prefs.getString("phone", null);
        String password = prefs.getString("password", null);

        params1.addBodyParameter("USERNAME", username);
        params1.addBodyParameter("PASSWORD", password);
        params1.addBodyParameter("CURRENTPAGE", String.valueOf(pageIndex));
        params1.addBodyParameter("SHOWCOUNT", String.valueOf(40));
        params1.addBodyParameter("DATATYPE", "1");

        return params1;
    }

    @Override
    public void onStartTabSelected(String title, int index) {

    }

    @Override
    public void onEndTabSelected(String title, int index) {
        // Each index 0-4 is stored in tabIndex before reload(), because requestRecords() reads it
        // to choose the endpoint and filter. Indexes outside 0-4 change nothing.
        switch (index) {
            case 0:
                Log.d("onEndTabSelected--", "0");
                tabIndex = 0;
                reload();
                break;
            case 1:
                Log.d("onEndTabSelected--", "1");
                tabIndex = 1;
                reload();
                break;
            case 2:
                Log.d("onEndTabSelected--", "2");
                tabIndex = 2;
                reload();
                break;
            case 3:
                Log.d("onEndTabSelected--", "3");
                tabIndex = 3;
                reload();
                break;
            case 4:
                Log.d("onEndTabSelected--", "4");
                tabIndex = 4;
                reload();
                break;
        }

    }

    void reload() {
        // The size is captured before clear() because it is passed to the adapter afterwards.
        int recordsCount = recordList.size();
        if (recordsCount > 0) {
            recordList.clear();
            adapter.i(0, recordsCount);
        }
        adapter.g();
        pageIndex = 1;
        // Bumping requestSeq before sending makes any in-flight reply for the previous tab,
        // keyword or page stale.
        requestSeq++;
        requestRecords();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The cancel link follows whether the field has text, but the search is applied only on
        // the search action.
        if (s.length() > 0) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action applies the trimmed text and reloads, so "  A12 "
        // searches "A12" and whitespace alone clears the filter. Returning true consumes the
        // action; other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdit.getText().toString().trim();
            LogUtil.log("onEditorAction");
            reload();
            util.hideKeyboard(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a screen opened with code 5001 reloads page 1, whatever the result code,
        // so status changes made there show up.
        if (requestCode == 5001) {
            reload();
            LogUtil.log("运单记录列表刷新");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waybill_record);
        // Injection must run before initViews(), which uses the injected views.
        x.view().inject(this);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets a 6001 message with a record map be posted from outside the activity to open that
     * record's detail screen.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();

    }

    public int getTabIndex() {
        return tabIndex;
    }
}
