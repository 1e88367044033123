/*
 * Shows a driver's freight-advance credit state and a pageable list of settlement bills, and runs
 * the credit application, advance submission, bill splitting and withdrawal flows against a remote
 * service. onCreate injects the views and initView starts three requests. The credit and product
 * responses each call refreshCreditState, which renders only once both load flags are set, while
 * the bill response fills settleBills through parseSettleBills. Tapping the advance text runs
 * preDealBills, which either submits through submitGoCash or offers a split through
 * showSplitDialog and submitSplitAmount. Web pages opened with request codes 5001, 5002 and 5003
 * report back through onActivityResult, which asks the server to update credit or withdrawal
 * records.
 */
package cn.com.dorvotro.logistics.driver.HomePage.advance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.http.auth.token.constant.AuthConstants;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AdvanceAdapter;
import cn.com.dorvotro.logistics.adapter.StringTypeAdapterFactory;
import cn.com.dorvotro.logistics.driver.H5Activity;
import cn.com.dorvotro.logistics.driver.HomePage.statement.SettleDetailActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.ApplyWithdrawalEntity;
import cn.com.dorvotro.logistics.entity.FinApplyCreditEntity;
import cn.com.dorvotro.logistics.entity.FinanProductEntity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

/**
 * Screen for applying for credit and drawing advances against settlement bills. It implements the
 * list's refresh and load-more callbacks, onRefresh() and loadMore(), so paging and pull-to-refresh both go
 * through reloadBills() and loadSettlementBills().
 */
public class AdvanceActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to this activity in initView and used to build the preference store and dialogs; it must
     * be set before any dialog builder that reads it runs.
     */
    private Context activityContext;

    /**
     * User-info preferences, read for the token, driver id ("fss_id"), truck team id and the
     * first-visit flag. Every request method reads this, so it is assigned in initView before the
     * first load.
     */
    private SharedPreferences preferences;
    /**
     * One shared loading dialog: each request hands it to util.requestWithDialog and each result
     * callback dismisses it first.
     */
    private MaterialDialog loadingDialog;

    /**
     * Built in initView over settleBills; every change to that list is followed by
     * notifyDataSetChanged so the rows match.
     */
    private AdvanceAdapter adapter;
    /**
     * All bill rows loaded so far, one string map per row. Pages are appended by parseSettleBills
     * and the list is cleared only in reloadBills. Each row carries a "SETTLE_BILL_IS_CHECK" value
     * of "0" or "1" that marks whether it is selected.
     */
    private List<Map<String, String>> settleBills = new ArrayList<>();
    /**
     * Snapshot of the bills chosen when an advance was last started, copied in preDealBills. After
     * a reload, parseSettleBills re-checks any incoming row whose settlementBillId is in this
     * list. onRefresh empties it, so a manual pull-to-refresh drops all selections.
     */
    private List<Map<String, String>> selectedBills = new ArrayList<>();

    @ViewInject(R.id.llNoApply)
    LinearLayout noApplyLayout;
    @ViewInject(R.id.llApplying)
    LinearLayout applyingLayout;
    @ViewInject(R.id.llApplyComplet)
    LinearLayout applyCompleteLayout;
    @ViewInject(R.id.llAdditional)
    LinearLayout additionalLayout;
    @ViewInject(R.id.llCreditFailure)
    LinearLayout creditFailureLayout;
    @ViewInject(R.id.llOther)
    LinearLayout otherLayout;
    @ViewInject(R.id.llCreditFailureInfo)
    LinearLayout creditFailureInfoLayout;
    @ViewInject(R.id.btnApply)
    Button applyButton;
    @ViewInject(R.id.btnReCredit)
    Button reCreditButton;
    @ViewInject(R.id.tvAvailableMoney)
    TextView availableMoneyText;
    @ViewInject(R.id.tvCreditMoney)
    TextView creditMoneyText;

    @ViewInject(R.id.recycler)
    UltimateRecyclerView recyclerView;

    @ViewInject(R.id.tvCount)
    TextView countText;
    @ViewInject(R.id.tvTotalMoney)
    TextView totalMoneyText;
    @ViewInject(R.id.tvAdvance)
    TextView advanceText;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.btnRight)
    Button rightButton;
    @ViewInject(R.id.tvProjectName)
    TextView projectNameText;
    @ViewInject(R.id.tvMaxMoney)
    TextView maxMoneyText;
    @ViewInject(R.id.btnAdditional)
    Button additionalButton;
    @ViewInject(R.id.tvDesc)
    TextView descText;
    @ViewInject(R.id.tvMaxMoneyDes)
    TextView maxMoneyDescText;

    /**
     * The page number is 1-based. It is reset to 1 by reloadBills() and only raised in loadMore() while
     * pageCount > pageNum.
     */
    int pageNum = 1;
    /**
     * Rows asked for per request; parseSettleBills also uses it to turn the server "total" into
     * pageCount.
     */
    int pageSize = 100;
    /**
     * Number of pages, rounded up, derived from the latest bill response. loadMore compares it
     * with pageNum to decide whether another page exists.
     */
    private int pageCount;
    /**
     * Set and read from outside through setSettleId and getSettleId; this class only clears it to
     * null after a successful cash submission or a refresh.
     */
    private String settleId;
    /**
     * Handled the same way as settleId: exposed through its getter and setter and reset to null
     * here after a cash submission or a refresh.
     */
    private String withdrawId;
    /**
     * -1 means no position. It is reset to -1 in the same places as settleId and withdrawId.
     */
    private int selectedPosition = -1;
    /**
     * Cached application URL. An empty value makes openAdvanceH5 fetch one through applyForUrl
     * before opening the page.
     */
    private String productApplyUrl = "";
    /**
     * Credit application records from the last non-empty applyCredit/list response;
     * refreshCreditState searches them for the first product's record.
     */
    private List<FinApplyCreditEntity> applyCredits = new ArrayList<>();
    /**
     * Credit record that drives the screen. loadApplyCredits sets it to the first row, and
     * refreshCreditState then swaps in the row whose productId matches the first product, if one
     * does. It stays null when no record was ever returned, and that shows the not-applied layout.
     */
    private FinApplyCreditEntity applyCredit;
    /**
     * Financial products in response order. Many methods use only element 0 and call get(0), so
     * they need at least one product to have loaded.
     */
    private List<FinanProductEntity> products = new ArrayList<>();
    /**
     * Set once the credit list call returns code 200. With productLoaded it gates
     * refreshCreditState, openAdvanceH5 and the URL callback, because the two loads finish in
     * either order.
     */
    private boolean creditLoaded;
    /**
     * Set once a non-empty product list has loaded; a 200 reply with no rows leaves it false.
     */
    private boolean productLoaded;

    //可用额度
    private long availableCredit;
    //最小提现金额
    private long minWithdrawalAmount;

    /**
     * The no-argument Handler binds to the looper of the thread that builds it, here the thread
     * creating the activity, so handleMessage runs there. Other code reaches it through getHandler
     * and posts message 3001 or 3002.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // For 3001, msg.obj must be a map with a "pyaAccountBillId" entry, the key
            // parseSettleBills copies from each row's nested bill object. That id is passed to the
            // detail screen.
            if (msg.what == 3001) {
                Map stringStringMap = (Map) msg.obj;
                Intent intent = new Intent();
                intent.setClass(AdvanceActivity.this, SettleDetailActivity.class);
                intent.putExtra("INTENT_PARAMS_STATEMENT_ID", (String) stringStringMap.get("pyaAccountBillId"));
                startActivity(intent);
                return;
            }
            // For 3002, the totals are recomputed before the list is redrawn so the footer and the
            // checked rows agree.
            if (msg.what == 3002) {
                updateTotal();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Fetches every credit application of the driver, with no product filter. On a non-empty reply
     * it replaces applyCredits and points applyCredit at the first row. The reply then marks
     * creditLoaded and lets refreshCreditState pick the matching record. An empty rows array
     * leaves the old list and applyCredit as they were.
     */
    private void loadApplyCredits() {
        String debugUrl = getString(R.string.lfs_server_url) + "app/lfsfin/applyCredit/list";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addBodyParameter("driverId", preferences.getString("fss_id", ""));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    // The code field is parsed with Integer.valueOf, so a non-numeric code throws
                    // NumberFormatException, which the JSONException handler below does not catch.
                    if (Integer.valueOf(code) == 200) {
                        List<FinanProductEntity> list = new ArrayList<>();
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        if (arr != null && arr.length() > 0) {
                            applyCredits.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                FinApplyCreditEntity item = gson.fromJson(arr.getJSONObject(i).toString(), FinApplyCreditEntity.class);
                                applyCredits.add(item);
                            }
                            // Provisional choice. refreshCreditState may replace it with the row
                            // that matches the first product.
                            applyCredit = applyCredits.get(0);
                        }
                        creditLoaded = true;
                        // If the product list has not arrived yet, this returns at once, and the
                        // later product callback renders the screen instead.
                        refreshCreditState();
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }

            }
        });
    }

    /**
     * Looks for a withdrawal of this driver in status "11". If one comes back, the first row is
     * shown in the withdrawal dialog, whose button re-submits it through submitRepeatCash.
     * productId only has to be non-empty for the request to go out. An empty result or a non-200
     * code shows nothing to the user.
     */
    private void checkWithdrawalList(String productId) {
        if (TextUtils.isEmpty(productId)) {
            LogUtil.log("productId不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "app/lfsfin/applyWithdrawal/list";
        RequestParams requestParams = new RequestParams(debugUrl);
        // Reuses the bill list's pageNum and pageSize fields, so the page asked for follows the
        // current bill paging.
        requestParams.addBodyParameter("pageNum", String.valueOf(pageNum));
        requestParams.addBodyParameter("pageSize", String.valueOf(pageSize));
        requestParams.addBodyParameter("driverId", preferences.getString("fss_id", ""));
        //查询已经可以提现的获取数据填充页面展示提现的框
        requestParams.addBodyParameter("applyWithdrawalStatus", "11");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        if (arr != null && arr.length() > 0) {
                            ApplyWithdrawalEntity applyWithdrawalEntity = gson.fromJson(arr.getJSONObject(0).toString(), ApplyWithdrawalEntity.class);
                            showWithdrawalDialog(applyWithdrawalEntity);
                        }
                    } else {
                        LogUtil.log("未查到当前用户审批通过的预支单");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs after the web page started with request code 5002 returns. It lists this driver's
     * withdrawals with no status filter and sends the first row's applyWithdrawalId to updateCash
     * so the server refreshes that record. Failures are only logged.
     */
    private void refreshWithdrawal(String productId) {
        if (TextUtils.isEmpty(productId)) {
            LogUtil.log("productId不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "app/lfsfin/applyWithdrawal/list";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addBodyParameter("pageNum", String.valueOf(pageNum));
        requestParams.addBodyParameter("pageSize", String.valueOf(pageSize));
        requestParams.addBodyParameter("driverId", preferences.getString("fss_id", ""));
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        if (arr != null && arr.length() > 0) {
                            ApplyWithdrawalEntity applyWithdrawalEntity = gson.fromJson(arr.getJSONObject(0).toString(), ApplyWithdrawalEntity.class);
                            updateCash(applyWithdrawalEntity.getApplyWithdrawalId());
                        }
                    } else {
                        LogUtil.log("未查到当前用户的申请记录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the product list. The first product names the project, sets minWithdrawalAmount, marks
     * productLoaded, triggers refreshCreditState and then checks for a pending withdrawal of that
     * product. An empty list leaves productLoaded false and shows an alert.
     */
    private void loadFinancialProducts() {
        String debugUrl = getString(R.string.lfs_server_url) + "app/lfsfin/financialProduct/list";
        RequestParams requestParams = new RequestParams(debugUrl);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        List<FinanProductEntity> list = new ArrayList<>();
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        if (arr != null && arr.length() > 0) {
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                            for (int i = 0; i < arr.length(); i++) {
                                FinanProductEntity item = gson.fromJson(arr.getJSONObject(i).toString(), FinanProductEntity.class);
                                // Rows are appended and the list is never cleared, so
                                // products.get(0) stays the first product ever loaded.
                                products.add(item);
                            }

                            projectNameText.setText(products.get(0).getProductName());
                            minWithdrawalAmount = products.get(0).getMiniWithdrawalAmount();
                            productLoaded = true;
                            refreshCreditState();
                            // Runs after refreshCreditState, so the credit layout is already
                            // settled when the withdrawal dialog may appear.
                            checkWithdrawalList(products.get(0).getProductId());
                        } else {
                            util.createAlertDialog(AdvanceActivity.this, "您没有可用的金融产品").show();
                        }
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Requests page pageNum of the settlement bills the user can advance against, and
     * parseSettleBills appends the rows. Without a stored token it only logs and returns, so the
     * list stays empty.
     */
    private void loadSettlementBills() {
        if (TextUtils.isEmpty(preferences.getString("token", ""))) {
            LogUtil.log("token不能为空。");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/prepaySettlementBill";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addHeader("Authorization", AuthConstants.TOKEN_PREFIX + preferences.getString("token", ""));

        requestParams.addBodyParameter("pageNum", String.valueOf(pageNum));
        requestParams.addBodyParameter("pageSize", String.valueOf(pageSize));

        // Accounts with the driver role are paid through their truck team and send the team id
        // with receiptType 1. All others send their own fss_id with receiptType 0. A driver with
        // no team id gets an alert, and no request is sent.
        if (util.hasDriverRole(activityContext)) {
            String truckTeamId = preferences.getString("fss_truck_team_id", "");
            if (TextUtils.isEmpty(truckTeamId)) {
                util.createAlertDialog(this, "车队ID不能为空。请联系管理员！").show();
                return;
            }
            requestParams.addBodyParameter("receiptId", truckTeamId);
            //收款标识,0：个人 1:车队
            requestParams.addBodyParameter("receiptType", String.valueOf(1));
        } else {
            requestParams.addBodyParameter("receiptId", preferences.getString("fss_id", ""));
            requestParams.addBodyParameter("receiptType", String.valueOf(0));
        }

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                parseSettleBills(result);
            }
        });
    }

    /**
     * Called when the pages for request codes 5001 and 5003 return. It fetches this driver's
     * credit record for the given product and passes its applyCreditId to updateCredit.
     * updateCredit then reloads the credit list, so the screen catches up with any status change
     * made on those pages.
     */
    private void refreshCreditByProduct(String productId) {
        if (TextUtils.isEmpty(productId)) {
            LogUtil.log("productId不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "app/lfsfin/applyCredit/list";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addBodyParameter("driverId", preferences.getString("fss_id", ""));
        requestParams.addBodyParameter("productId", productId);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                        JSONArray arr = jsonObject.getJSONArray("rows");
                        if (arr != null && arr.length() > 0) {
                            FinApplyCreditEntity applyCreditEntity = gson.fromJson(arr.getJSONObject(0).toString(), FinApplyCreditEntity.class);
                            updateCredit(applyCreditEntity.getApplyCreditId());
                        }
                    } else {
                        LogUtil.log("未查到当前用户的申请记录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-submits an existing withdrawal, with its id sent as a query parameter. A 200 reply
     * carrying "data" opens its url in H5Activity under request code 5002 and reloads the bills. A
     * 200 reply without "data" only shows the pending-approval alert.
     */
    private void submitRepeatCash(final String id, final String productName) {
        if (TextUtils.isEmpty(id)) {
            util.showToast(this, "id不能为空");
            return;
        }
        if (TextUtils.isEmpty(productName)) {
            util.showToast(this, "产品名称不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/repeatCash";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addQueryStringParameter("id", id);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringTypeAdapterFactory<>()).create();
                    if (Integer.valueOf(code) == 200) {
                        boolean hasData = jsonObject.has("data");
                        if (hasData) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            Intent intent = new Intent(AdvanceActivity.this, H5Activity.class);
                            intent.putExtra("TITLE_STRING", productName);
                            intent.putExtra("URL_STRING", data.getString("url"));
                            startActivityForResult(intent, 5002);
                            // Called right after startActivityForResult, so the bills reload while
                            // the web page is open and not after it closes.
                            reloadBills();
                        } else {
                            util.createAlertDialog(AdvanceActivity.this, "提交成功！财务员审批中，请耐心等待。").show();
                        }
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Submits the selected bills for an advance. The ids are joined with commas: ids "A", "B", "C"
     * give "A,B,C". An id that is empty while the string is still empty is dropped, and the next
     * id starts the string. The four ids are checked for emptiness before the JSON request is
     * built. A reply with a non-empty url opens the cash page under code 5002.
     */
    private void submitGoCash(List<Map<String, String>> billsList) {
        // The product list must be non-empty here or get(0) throws. The click path reaches this only
        // after a credit with status 3 was found.
        String applyCreditId = applyCredit.getApplyCreditId();
        String productId = products.get(0).getProductId();
        String billIds = "";
        for (int i = 0; i < billsList.size(); i++) {
            Map<String, String> item = billsList.get(i);
            if (TextUtils.isEmpty(billIds)) {
                billIds = item.get("settlementBillId");
            } else {
                billIds = billIds + "," + item.get("settlementBillId");
            }
        }

        if (TextUtils.isEmpty(applyCreditId)) {
            util.showToast(this, "applyCreditId不能为空");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            util.showToast(this, "productId不能为空");
            return;
        }
        if (TextUtils.isEmpty(billIds)) {
            util.showToast(this, "billIds不能为空");
            return;
        }
        if (TextUtils.isEmpty(preferences.getString("fss_id", ""))) {
            util.showToast(this, "fssDriverId不能为空");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("applyCreditId", applyCreditId);
            params.put("productId", productId);
            params.put("billIds", billIds);
            //司机id
            params.put("fssDriverId", preferences.getString("fss_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/goCash";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(params.toString());
        requestParams.setCharset("UTF-8");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在提交...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        boolean hasData = jsonObject.has("data");
                        if (hasData) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            String url = CommonTools.getJsonString(data, "url", "");
                            if (TextUtils.isEmpty(url)) {
                                util.createAlertDialog(AdvanceActivity.this, "提现地址不能为空").show();
                                return;
                            }
                            Intent intent = new Intent(AdvanceActivity.this, H5Activity.class);
                            intent.putExtra("TITLE_STRING", products.get(0).getProductName());
                            intent.putExtra("URL_STRING", url);
                            startActivityForResult(intent, 5002);
                            // After the cash page starts, bills and credits are reloaded and the
                            // outside selection state is cleared. Message 3002 then recomputes the
                            // totals on the handler's thread. selectedBills is not cleared here,
                            // so rows still in that snapshot come back checked after the reload.
                            reloadBills();
                            loadApplyCredits();
                            setSettleId(null);
                            setWithdrawId(null);
                            selectedPosition = -1;
                            Message message = Message.obtain();
                            message.what = 3002;
                            handler.sendMessage(message);
                        } else {
                            util.createAlertDialog(AdvanceActivity.this, "提交成功！财务员审批中，请耐心等待。").show();
                        }
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Wiring must follow this order: preferences before any request, the loading dialog and the
     * adapter before reloadBills, and the click listeners before data arrives. The three loads at
     * the end run in parallel, and refreshCreditState waits for both the credit load and the
     * product load.
     */
    private void initView() {
        activityContext = this;
        titleText.setText("运费宝");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("提现记录");

        preferences = activityContext.getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);

        // The first-visit dialog is shown only while the flag is false. The flag is then stored as
        // true, so it shows once per preference store.
        if (!preferences.getBoolean("is_see_advance", false)) {
            showNewUserDialog();
        }

        if (!preferences.getBoolean("is_see_advance", false)) {
            // commit() writes synchronously, so the flag is stored before this method goes on.
            preferences.edit().putBoolean("is_see_advance", true).commit();
        }

        loadingDialog = util.createLoadingDialog(this);
        adapter = new AdvanceAdapter(this, settleBills);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.o();
        recyclerView.setDefaultOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        // The apply button and the re-credit button both open the protocol screen under request
        // code 5003. onActivityResult then refreshes the credit record. onRapidClick is left empty
        // in all these listeners, so only onValidClick acts.
        applyButton.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                openProtocol();
            }

            @Override
            protected void onRapidClick() {

            }
        });

        //预支运费
        advanceText.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                // Only a credit with status 3 may advance. Integer.valueOf throws on a non-numeric
                // status.
                if (applyCredit == null || Integer.valueOf(applyCredit.getApplyCreditStatus()) != 3) {
                    util.createAlertDialog(AdvanceActivity.this, "已通过状态才可以预支运费！").show();
                    return;
                }
                List<Map<String, String>> localSelectedBills = getCheckedBills();
                if (localSelectedBills.size() == 0) {
                    util.showToast(AdvanceActivity.this, "请选择结算单！");
                    return;
                }
                //先预处理结算单，看是否能直接提交
                preDealBills(localSelectedBills);
            }

            @Override
            protected void onRapidClick() {

            }
        });

        // Opens the product application web page, using the cached URL or fetching one first.
        additionalButton.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                openAdvanceH5();
            }

            @Override
            protected void onRapidClick() {

            }
        });
        // Shows the stored failure reason in a dialog, or a toast when there is none.
        creditFailureInfoLayout.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                if (applyCredit != null && !TextUtils.isEmpty(applyCredit.getFailReason())) {
                    showFailReason(applyCredit.getFailReason());
                } else {
                    util.showToast(AdvanceActivity.this, "没有可提示的信息");
                }
            }

            @Override
            protected void onRapidClick() {

            }
        });
        reCreditButton.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                openProtocol();
            }

            @Override
            protected void onRapidClick() {

            }
        });

        // The bills load independently of the credit state; the two credit-related loads both call
        // refreshCreditState when they finish.
        reloadBills();
        loadFinancialProducts();
        loadApplyCredits();
    }

    //资金状态：0：未申请，1、2:审核中，3已通过，4未通过，6追加审核，7已失效
    private void refreshCreditState() {
        // Both flags must be set because the code below reads products.get(0) and the full credit
        // list. Whichever of the two loads returns last does the rendering.
        if (!creditLoaded || !productLoaded) {
            return;
        }
        FinanProductEntity finanProductEntity = products.get(0);

        //获取当前产品的credit
        for (int i = 0; i < applyCredits.size(); i++) {
            FinApplyCreditEntity applyCreditEntity = applyCredits.get(i);
            // Both product ids are trimmed before comparing, so padded ids from either list still
            // match. With no match, applyCredit keeps the value it already had.
            if (applyCreditEntity.getProductId().trim().equals(finanProductEntity.getProductId().trim())) {
                applyCredit = applyCreditEntity;
                break;
            }
        }

        // All six state layouts are hidden first so that exactly one or none is visible after the
        // switch, even when a reload changes the status.
        noApplyLayout.setVisibility(View.GONE);
        applyingLayout.setVisibility(View.GONE);
        applyCompleteLayout.setVisibility(View.GONE);
        creditFailureLayout.setVisibility(View.GONE);
        additionalLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);

        if (null == applyCredit) {
            showNoApply();
            return;
        }

        // Example: status "6" shows only the additional-review layout, and "5" or any value not
        // listed leaves every layout hidden.
        int status = Integer.valueOf(applyCredit.getApplyCreditStatus());
        switch (status) {
            case 0:
                showNoApply();
                break;
            case 1:
            case 2:
                showApplying();
                break;
            case 3:
                showCreditComplete();
                break;
            case 4:
                // Status 4 only reveals the failure layout, whose info row opens the failure
                // reason and whose button re-applies.
                creditFailureLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                break;
            case 6:
                showAdditional();
                break;
            case 7:
                showCreditFailureInfo("资格失效。请联系客服。");
                break;
        }
    }

    /**
     * Tests whether a bill id is in the selectedBills snapshot with a linear scan. An empty id or
     * an empty snapshot gives false. Example: with selections for ids "7" and "9", "9" returns
     * true and "8" returns false.
     */
    private boolean isSettleBillSelected(String billId) {
        if (TextUtils.isEmpty(billId)) {
            return false;
        }
        if (null == selectedBills || selectedBills.size() == 0) {
            return false;
        }
        boolean selected = false;
        for (int i = 0; i < selectedBills.size(); i++) {
            if (billId.equals(selectedBills.get(i).get("settlementBillId"))) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Event(value = {R.id.btnLeft, R.id.btnRight},
            type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                startActivity(new Intent(this, AdvanceRecordActivity.class));
                break;
        }
    }

    /**
     * Checks the selected bills with the server before cashing them. The selection is copied into
     * selectedBills first so it survives any reload that follows. A state of 0 submits the same
     * list through submitGoCash. A state of 1 offers a split through showSplitDialog. Any other
     * state, including the "-1" used when the key is missing, does nothing.
     */
    private void preDealBills(final List<Map<String, String>> billsList) {
        selectedBills.clear();
        selectedBills.addAll(billsList);

        // The click handler has already made sure applyCredit is non-null with status 3, but
        // products must still hold at least one item for get(0).
        String applyCreditId = applyCredit.getApplyCreditId();
        String productId = products.get(0).getProductId();
        String billIds = "";
        for (int i = 0; i < billsList.size(); i++) {
            Map<String, String> item = billsList.get(i);
            if (TextUtils.isEmpty(billIds)) {
                billIds = item.get("settlementBillId");
            } else {
                billIds = billIds + "," + item.get("settlementBillId");
            }
        }

        if (TextUtils.isEmpty(applyCreditId)) {
            util.showToast(this, "applyCreditId不能为空");
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            util.showToast(this, "productId不能为空");
            return;
        }
        if (TextUtils.isEmpty(billIds)) {
            util.showToast(this, "billIds不能为空");
            return;
        }
        if (TextUtils.isEmpty(preferences.getString("fss_id", ""))) {
            util.showToast(this, "fssDriverId不能为空");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("applyCreditId", applyCreditId);
            //司机id
            params.put("fssDriverId", preferences.getString("fss_id", ""));
            params.put("productId", productId);
            params.put("billIds", billIds);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/preDeal";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(params.toString());
        requestParams.setCharset("UTF-8");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在提交...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        //返回数据
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        //0:正常提交 1:需要拆单提交 这里做对应的操作
                        int dealCode = Integer.valueOf(CommonTools.getJsonString(dataObject, "state", "-1"));
                        if (dealCode == 0) {
                            submitGoCash(billsList);
                        } else if (dealCode == 1) {
                            // The bill id and the three amounts default to "0" when absent, so the
                            // dialog and a later split request always receive non-empty strings.
                            showSplitDialog(CommonTools.getJsonString(dataObject, "settlementBillId", "0"),
                                    CommonTools.getJsonString(dataObject, "splitAmount", "0"),
                                    CommonTools.getJsonString(dataObject, "splitAmount1", "0"),
                                    CommonTools.getJsonString(dataObject, "splitAmount2", "0"));
                        }
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Posts the applyCreditId so the server refreshes that application record. The credit list is
     * then reloaded whatever the code was, so the screen shows the updated status. Any exception,
     * including one from parsing the code, is only printed.
     */
    private void updateCredit(String coreId) {
        if (TextUtils.isEmpty(coreId)) {
            LogUtil.log("applyCreditId不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/updateCredit";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addBodyParameter("applyCreditId", coreId);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (Integer.valueOf(code) == 200) {
                        LogUtil.log("申请记录更新成功");
                    } else {
                        LogUtil.log("申请记录更新失败");
                    }
                    //刷新页面
                    loadApplyCredits();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the withdrawal id so the server refreshes that record. The result is only logged, and
     * no screen state changes here.
     */
    private void updateCash(String cashId) {
        if (TextUtils.isEmpty(cashId)) {
            LogUtil.log("applyWithdrawalId不能为空");
            return;
        }
        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/updateCash";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.addBodyParameter("applyWithdrawalId", cashId);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在获取数据...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        LogUtil.log("提现记录更新成功");
                    } else {
                        LogUtil.log("提现记录更新失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showAdditional() {
        additionalLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the approved layout and stores the available credit line, which getAvailableCredit
     * exposes. Long.valueOf needs a whole-number string, so a line such as "1000.50" throws
     * NumberFormatException here.
     */
    private void showCreditComplete() {
        applyCompleteLayout.setVisibility(View.VISIBLE);
        availableCredit = Long.valueOf(applyCredit.getAvailableCreditLine());
        availableMoneyText.setText(util.formatYuan(applyCredit.getAvailableCreditLine()));
        creditMoneyText.setText("总额度：" + util.formatYuan(applyCredit.getApproveCreditLine()));
    }

    private void showApplying() {
        applyingLayout.setVisibility(View.VISIBLE);
    }

    private void showCreditFailureInfo(String msg) {
        otherLayout.setVisibility(View.VISIBLE);
        descText.setText(msg);
    }

    /**
     * When the first product has no maximum credit line, both the amount and its label are hidden,
     * and otherwise the amount is formatted as yuan. Nothing makes them visible again, so they
     * stay hidden for the activity's lifetime once hidden.
     */
    private void showNoApply() {
        noApplyLayout.setVisibility(View.VISIBLE);
        FinanProductEntity finanProductEntity = products.get(0);
        if (TextUtils.isEmpty(finanProductEntity.getMaxCreditLine())) {
            maxMoneyDescText.setVisibility(View.GONE);
            maxMoneyText.setVisibility(View.GONE);
        } else {
            maxMoneyText.setText(util.formatYuan(finanProductEntity.getMaxCreditLine()));
        }
    }

    /**
     * Turns one page of bills into string maps and appends them to settleBills. Every top-level
     * key is copied as a string, then three fields are lifted from the nested
     * "itrPyaAccountBillVo" object. Each row is marked checked or unchecked from selectedBills. A
     * row without that nested object throws JSONException, which drops the whole page and shows
     * the error.
     */
    private void parseSettleBills(String resultData) {
        try {
            JSONObject jsonObject = new JSONObject(resultData);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");

            if (Integer.valueOf(code) == 200) {
                List<Map<String, String>> list = new ArrayList<>();
                JSONArray arr = jsonObject.getJSONArray("rows");

                // Page count rounded up: total 250 with pageSize 100 gives 250 / 100 = 2, and 250
                // % 100 = 50 > 0 adds one, so pageCount is 3 and loadMore can go to pages 2 and 3.
                pageCount = jsonObject.getInt("total") / pageSize;
                if (jsonObject.getInt("total") % pageSize > 0) {
                    pageCount += 1;
                }

                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> item = new HashMap<>();
                    JSONObject obj = arr.getJSONObject(i);
                    Iterator it = obj.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        item.put(key, CommonTools.getJsonString(obj, key, ""));
                    }

                    JSONObject pyaAccountBillVoObj = obj.getJSONObject("itrPyaAccountBillVo");
                    item.put("pyaAccountBillId", CommonTools.getJsonString(pyaAccountBillVoObj, "pyaAccountBillId", ""));
                    item.put("waybillBeginDate", CommonTools.getJsonString(pyaAccountBillVoObj, "waybillBeginDate", ""));
                    item.put("waybillEndDate", CommonTools.getJsonString(pyaAccountBillVoObj, "waybillEndDate", ""));

                    // Every row starts unchecked, and only ids found in the selection snapshot
                    // become "1"; updateTotal and getCheckedBills read this flag.
                    item.put("SETTLE_BILL_IS_CHECK", String.valueOf(0));
                    if (isSettleBillSelected(CommonTools.getJsonString(obj, "settlementBillId", ""))) {
                        item.put("SETTLE_BILL_IS_CHECK", String.valueOf((1)));
                    }
                    list.add(item);
                }

                // Rows are added only when the page is not empty; an empty first page takes the
                // separate branch below.
                if (list.size() > 0) {
                    recyclerView.k();
                    settleBills.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Totals are recomputed after every page because re-checked rows from the snapshot
                // add to them.
                updateTotal();
                if (list.size() == 0 && pageNum == 1) {
                    recyclerView.u();
                }
            } else {
                util.createAlertDialog(this, msg).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            util.createAlertDialog(this, e.getMessage()).show();
        }
    }

    //展示失败原因
    private void showFailReason(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityContext);
        builder
                .content(message)
                .title("失败原因")
                .titleColor(activityContext.getResources().getColor(R.color.black_title))
                .backgroundColor(activityContext.getResources().getColor(R.color.white))
                .contentColor(activityContext.getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .positiveText("我知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        builder.build().show();
    }

    /**
     * Builds the first-visit dialog from a custom layout, and both its close text and close icon
     * dismiss it. It has no positive or negative button.
     */
    private void showNewUserDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder
                .customView(R.layout.advance_new_dialog, false)
                .titleColor(getResources().getColor(R.color.black_title))
                .backgroundColor(getResources().getColor(R.color.alpha_white))
                .contentColor(getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER);

        final MaterialDialog dialog = builder.build();
        TextView closeText = (TextView) dialog.getCustomView().findViewById(R.id.tvClose);
        ImageView closeIcon = (ImageView) dialog.getCustomView().findViewById(R.id.ivClose);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //拆分结算单确认对话框
    private void showSplitDialog(final String billId, final String amount, final String amount1, final String amount2) {
        // The three amounts go through util.formatYuan. The bill id is shown as received.
        String content = "您的预支金额已超过可用额度！我们建议您按最大可用额度提现。结算单号" + billId + "," + util.formatYuan(amount)
                + "元，将拆分为2个结算单，" + util.formatYuan(amount1) + "元和" + util.formatYuan(amount2) + "，您同意拆分结算单吗？";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activityContext);
        builder
                .content(content)
                .title("提示")
                .titleColor(activityContext.getResources().getColor(R.color.black_title))
                .backgroundColor(activityContext.getResources().getColor(R.color.white))
                .contentColor(activityContext.getResources().getColor(R.color.black_text))
                .contentGravity(GravityEnum.CENTER)
                .negativeText("不同意")
                .positiveText("同意")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button submits the split; the negative button has no
                        // callback here.
                        submitSplitAmount(billId, amount, amount1, amount2);
                    }
                });
        builder.build().show();
    }

    /**
     * Fills the withdrawal dialog with the id, amount and request time of the given record. Its
     * button dismisses the dialog before re-submitting, so the dialog is gone while the request
     * runs. A null record is only logged.
     */
    private void showWithdrawalDialog(final ApplyWithdrawalEntity entity) {
        if (null == entity) {
            LogUtil.log("ApplyWithdrawalEntity 不能为空");
            return;
        }
        View contentView = this.getLayoutInflater().inflate(R.layout.advance_withdrawal_dialog, null);
        TextView tvNo = (TextView) contentView.findViewById(R.id.tvNo);
        TextView tvFee = (TextView) contentView.findViewById(R.id.tvFee);
        TextView tvTime = (TextView) contentView.findViewById(R.id.tvTime);
        Button btnWithdraw = (Button) contentView.findViewById(R.id.btnWithdraw);

        tvNo.setText(entity.getApplyWithdrawalId());
        tvFee.setText(util.formatYuan(entity.getWithdrawalAmount()));
        tvTime.setText(entity.getApplyWithdrawalTime());

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder
                .customView(contentView, false)
                .contentGravity(GravityEnum.CENTER);
        final MaterialDialog dialog = builder.build();
        btnWithdraw.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onValidClick() {
                dialog.dismiss();
                submitRepeatCash(entity.getApplyWithdrawalId(), entity.getProductName());
            }

            @Override
            protected void onRapidClick() {

            }
        });
        dialog.show();
    }

    /**
     * Sends the server's proposed split of one bill into two amounts. On success the bill list is
     * reloaded. selectedBills still holds the earlier selection, so matching rows come back
     * checked and the user can tap advance again.
     */
    private void submitSplitAmount(String billId, String amount, String amount1, String amount2) {
        if (TextUtils.isEmpty(billId)) {
            util.showToast(this, "settlementBillId不能为空");
            return;
        }
        if (TextUtils.isEmpty(amount)) {
            util.showToast(this, "splitAmount不能为空");
            return;
        }
        if (TextUtils.isEmpty(amount1)) {
            util.showToast(this, "splitAmount1不能为空");
            return;
        }
        if (TextUtils.isEmpty(amount2)) {
            util.showToast(this, "splitAmount2不能为空");
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("settlementBillId", billId);
            params.put("splitAmount", amount);
            params.put("splitAmount1", amount1);
            params.put("splitAmount2", amount2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/splitAmount";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(params.toString());
        requestParams.setCharset("UTF-8");
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在提交...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        reloadBills();
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    //打开产品申请页面
    private void openAdvanceH5() {
        // Returns silently until both the credit load and the product load are done, because the
        // checks below read products.
        if (!creditLoaded || !productLoaded) {
            return;
        }

        if (products.size() == 0) {
            util.createAlertDialog(this, "金融产品不能为空").show();
            return;
        }
        if (TextUtils.isEmpty(products.get(0).getProductName())) {
            util.createAlertDialog(this, "金融产品名称不能为空").show();
            return;
        }

        // The URL is fetched once and cached in productApplyUrl, and later taps open the page
        // straight away. Both paths use request code 5001.
        if (TextUtils.isEmpty(productApplyUrl)) {
            applyForUrl();
        } else {
            Intent intent = new Intent(AdvanceActivity.this, H5Activity.class);
            intent.putExtra("TITLE_STRING", products.get(0).getProductName());
            intent.putExtra("URL_STRING", productApplyUrl);
            startActivityForResult(intent, 5001);
        }
    }

    /**
     * Reads products.get(0) with no size check, so the product list must be non-empty before
     * either button that calls this is tapped. The protocol screen gets the first product's org
     * id, name and id and starts under request code 5003.
     */
    private void openProtocol() {
        String firstCode = products.get(0).getFinancialOrgId();
        String firstName = products.get(0).getProductName();
        String firstId = products.get(0).getProductId();

        Intent intent = new Intent(this, AdvanceProtocolActivity.class);
        intent.putExtra(AdvanceProtocolActivity.FINANCIAL_ORG_ID_KEY, firstCode);
        intent.putExtra(AdvanceProtocolActivity.PRODUCT_NAME_KEY, firstName);
        intent.putExtra(AdvanceProtocolActivity.PRODUCT_ID_KEY, firstId);
        startActivityForResult(intent, 5003);
    }

    /**
     * Asks the server for the product application URL and caches it. The callback repeats the
     * checks of openAdvanceH5 because the data could change while the request ran, and it then
     * opens the page under request code 5001. An empty url in the reply shows an alert and leaves
     * the cache empty, so the next tap requests again.
     */
    private void applyForUrl() {
        if (products.size() == 0) {
            LogUtil.log("产品id不能为空");
            return;
        }
        String productId = products.get(0).getProductId();
        if (TextUtils.isEmpty(productId)) {
            util.showToast(this, "产品id不能为空！");
            return;
        }

        String debugUrl = getString(R.string.lfs_server_url) + "lfsfin/goApplay";
        RequestParams requestParams = new RequestParams(debugUrl);
        requestParams.setAsJsonContent(true);
        JSONObject params = new JSONObject();
        try {
            //司机id
            params.put("fssDriverId", preferences.getString("fss_id", ""));
            params.put("productId", productId);
            // The body is set inside the try, so if a put fails the request goes out with no body
            // content.
            requestParams.setBodyContent(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, httpRequestHelper, loadingDialog, "正在申请地址...");
        httpRequestHelper.request(requestParams, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");

                    if (Integer.valueOf(code) == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        productApplyUrl = CommonTools.getJsonString(data, "url", "");
                        if (!creditLoaded || !productLoaded) {
                            return;
                        }

                        if (products.size() == 0) {
                            util.createAlertDialog(AdvanceActivity.this, "金融产品不能为空").show();
                            return;
                        }
                        if (TextUtils.isEmpty(products.get(0).getProductName())) {
                            util.createAlertDialog(AdvanceActivity.this, "金融产品名称不能为空").show();
                            return;
                        }
                        if (TextUtils.isEmpty(productApplyUrl)) {
                            util.createAlertDialog(AdvanceActivity.this, "申请地址不能为空").show();
                            return;
                        }
                        Intent intent = new Intent(AdvanceActivity.this, H5Activity.class);
                        intent.putExtra("TITLE_STRING", products.get(0).getProductName());
                        intent.putExtra("URL_STRING", productApplyUrl);
                        startActivityForResult(intent, 5001);
                    } else {
                        util.createAlertDialog(AdvanceActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceActivity.this, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Counts the checked rows and adds up their settlementAmount values. Example: two checked rows
     * of "120.5" and "79.5" give count 2 and total 200.0, which is formatted as yuan. Both fields
     * are parsed with valueOf, so a row with a missing or non-numeric value throws.
     */
    private void updateTotal() {
        int count = 0;
        double total = 0;
        for (int i = 0; i < settleBills.size(); i++) {
            Map<String, String> item = settleBills.get(i);
            if (Integer.valueOf(item.get("SETTLE_BILL_IS_CHECK")) == 1) {
                count++;
                total += Double.valueOf(item.get("settlementAmount"));
            }
        }
        countText.setText(String.valueOf(count));
        totalMoneyText.setText(util.formatYuan(String.valueOf(total)));
        Log.d("111111更新汇总信息", util.formatYuan(String.valueOf(total)));
    }

    /**
     * Whole-number available credit set by showCreditComplete; it stays 0 until an approved credit
     * has been rendered.
     */
    public long getAvailableCredit() {
        return availableCredit;
    }

    /**
     * Gives other code access to the handler so it can post messages 3001 and 3002.
     */
    public Handler getHandler() {
        return handler;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getWithdrawId() {
        return withdrawId;
    }

    public String getSettleId() {
        return settleId;
    }

    /**
     * Returns a new list of the checked rows, holding the same map objects as settleBills, so
     * edits to an entry show in the main list.
     */
    public List<Map<String, String>> getCheckedBills() {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < settleBills.size(); i++) {
            Map<String, String> item = settleBills.get(i);
            if (Integer.valueOf(item.get("SETTLE_BILL_IS_CHECK")) == 1) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void onRefresh() {
        selectedBills.clear();
        reloadBills();
        setSettleId(null);
        setWithdrawId(null);
        selectedPosition = -1;
        Message message = Message.obtain();
        message.what = 3002;
        handler.sendMessage(message);
    }

    /**
     * Order matters: the list is cleared and the adapter told before pageNum goes back to 1, so
     * new rows are never appended to old ones. Called after splits, cash submissions and
     * refreshes.
     */
    void reloadBills() {
        settleBills.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        loadSettlementBills();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (pageCount > pageNum) {
            pageNum++;
            loadSettlementBills();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setWithdrawId(String withdrawId) {
        this.withdrawId = withdrawId;
    }

    public void setSettleId(String settleId) {
        this.settleId = settleId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (products.size() > 0) {
            String productId = products.get(0).getProductId();
            if (requestCode == 5001 || requestCode == 5003) {
                LogUtil.log("服务端更新申请记录");
                refreshCreditByProduct(productId);
            }
            if (requestCode == 5002) {
                refreshWithdrawal(productId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity);
        // Views must be injected before initView, which uses them right away.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
