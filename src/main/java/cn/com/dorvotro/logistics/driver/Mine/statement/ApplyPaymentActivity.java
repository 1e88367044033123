/*
 * Shows one receivable statement passed in through the Intent and lets a contracted driver apply
 * to have it paid out before its due date. onCreate runs initData, which computes advanceDays from
 * the statement's due date and renders the statement. For a pending statement with more than one
 * advance day, a chain of callbacks follows: the product list, then the first product's payment
 * options, then a repayment-plan preview, whose first row sets paidAmount and shows the apply
 * button. The button checks signing state from SharedPreferences, which onResume re-reads. It then
 * opens either a signing dialog or a confirm dialog, and the confirm dialog submits the loan
 * application.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.PayCostAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.UserContractActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;
import cn.com.dorvotro.logistics.view.AlertDeleteDialogwindow;

import com.haitun.xillen.tools.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplyPaymentActivity extends BaseActivity {

    /**
     * Points at this activity; it is passed to the adapter, toasts and dialogs, and cast to
     * Activity for the popup window.
     */
    private Context context = this;

    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvStatementId)
    TextView statementIdText;
    @ViewInject(R.id.tvStatementPeriod)
    TextView statementPeriodText;
    @ViewInject(R.id.tvTotalCost)
    TextView totalCostText;      //本期总费用
    @ViewInject(R.id.tvReceivableCost)
    TextView receivableCostText;  //应收金额
    @ViewInject(R.id.tvReceivableDate)
    TextView receivableDateText; //应收日期
    @ViewInject(R.id.listView)
    ListView statementListView;
    @ViewInject(R.id.txtReceivableCost)
    TextView receivableCostValueText; //费用金额

    @ViewInject(R.id.tvApplyTime)
    TextView applyTimeText; //申请日期
    @ViewInject(R.id.tvPaidDate)
    TextView paidDateText; //预期到账日期
    @ViewInject(R.id.tvAdvanceDay)
    TextView advanceDayText; //提前结付天数
    @ViewInject(R.id.tvInterestValue)
    TextView interestRateText; //利率
    @ViewInject(R.id.tvInterest)
    TextView interestText; //利息
    @ViewInject(R.id.tvPaidCost)
    TextView paidCostText; //到账金额

    @ViewInject(R.id.llApplyContent)
    LinearLayout applyContentLayout;
    @ViewInject(R.id.btnApplyAdvancePayment)
    Button applyAdvanceButton;
    /**
     * Built once in showStatement over payCostItems, so rows exist only for the cost categories
     * the statement contains.
     */
    private PayCostAdapter statementAdapter; //对账单费用列表适配器
    /**
     * Holds whichever popup is showing, either the signing prompt or the confirm prompt; the
     * listener attached to each one dismisses it through this field.
     */
    private AlertDeleteDialogwindow dialog;
    private SharedPreferences preferences;
    /**
     * Filled only by showStatement; each entry has "typeName" and "payCost" keys for
     * PayCostAdapter.
     */
    private List<Map<String,String>> payCostItems; //费用明细项列表
    /**
     * Cleared and refilled by loadProductList; only entry 0 is used, to set productId.
     */
    private List<Map<String,String>> productList; //金融产品列表
    /**
     * Replaced with a new list on each successful loadProductDetail; it stays null until then, and
     * submit and showRepaymentInfo index into it.
     */
    private List<Map<String,String>> paymentOptions; //金融产品明细
    /**
     * Holds the statement map taken from the Intent extra; its upper-case keys are read
     * throughout, including by the network requests.
     */
    private Map<String,String> paymentInfo; //对账单信息
    /**
     * Set by loadRepaymentPlan; showRepaymentInfo reads only row 0.
     */
    private List<Map<String,String>> repaymentPlan; //还款计划预览
    /**
     * Stays empty until loadProductList picks its first product, and the click handler treats
     * empty as "no product available".
     */
    private String productId = "";
    /**
     * Index into paymentOptions used by showRepaymentInfo and submit. loadRepaymentPlan reads
     * index 0 directly, so the preview and the submitted request match only while this stays 0.
     */
    private int selectedIndex = 0; //默认选择第一种还款方式
    /**
     * Pattern with no required integer digit and exactly two decimals, rounding HALF_EVEN by
     * DecimalFormat's default; for example, 1234.5 formats as "1234.50". It is used only for
     * REAL_PAY_AMOUNT in the submit request.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###.00");
    /**
     * Always prints at least one integer digit and two decimals; for example, 12.5 shows as
     * "12.50".
     */
    private DecimalFormat displayFormat = new DecimalFormat("0.00"); //金额显示格式
    /**
     * Formatted as yyyy-MM-dd, so it can be passed to CommonTools together with dueTime in the
     * same pattern.
     */
    private String today; //当前日期
    private String dueTime; //应收日期
    /**
     * Used three ways: to gate the advance option (it must be greater than 1), as the rateCycle
     * sent for the plan preview, and as advanceDays - 1 for display.
     */
    private int advanceDays; //提前结付的天数
    /**
     * Set only in showRepaymentInfo as the first plan row's capital minus its interest; submit
     * formats it as REAL_PAY_AMOUNT.
     */
    private Double paidAmount; //实际到账金额
    private String userId = "";
    private String contractId = "";
    private String contractStatus = "";

    private void initData() {
        //注入控件
        x.view().inject(this);

        titleText.setText("应收账单");

        // Reads the signing identifiers here so the first render has them; onResume reads them
        // again because it runs after onCreate and after returning from the signing screen.
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        userId = preferences.getString("tw_user_id","");
        contractId = preferences.getString("tw_contract_id","");
        contractStatus = preferences.getString("tw_contract_status","");

        // The empty map is replaced at once by the "paywill" extra. If that extra is absent,
        // paymentInfo becomes null and the get on DUE_TIME throws.
        paymentInfo = new HashMap<>();
        // The extra must deserialize as a Map of strings; the cast is unchecked, so a map with
        // other value types fails later when values are read as String.
        paymentInfo = (Map<String,String>) this.getIntent().getSerializableExtra("paywill");

        payCostItems = new ArrayList<>();
        productList = new ArrayList<>();

        //应收日期
        dueTime = paymentInfo.get("DUE_TIME");
        // The day count divides the seconds difference by 86400 with integer truncation, then
        // subtracts 2 and adds 1. For example, a 10-day gap (864000 seconds) gives 10 - 2 + 1 = 9
        // advance days. Both dates must use this yyyy-MM-dd pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        today = format.format(new Date(System.currentTimeMillis()));
        //提前天数 = 相隔天数 - 2 + 1
        advanceDays = (int) (CommonTools.getTimeDiffSeconds(dueTime,today,"yyyy-MM-dd")/86400) - 2 + 1;

        // Runs last because showStatement reads advanceDays and today, which are set just above.
        showStatement(paymentInfo);
    }

    /**
     * 重新绘制费用列表高度
     *
     * @param statementListView 对账单费用列表
     */
    private static void setListViewHeightBasedOnChildren(ListView statementListView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = statementListView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        // Measures every row at full height so the ListView is sized to show all rows at once
        // instead of scrolling inside itself.
        int totalHeight = 0;
        // 布局前宽度为0时按屏幕宽度计算
        int width = statementListView.getWidth() > 0 ? statementListView.getWidth() : statementListView.getResources().getDisplayMetrics().widthPixels;
        // Each row is inflated fresh with a null convertView, measured against the list's width
        // (or the screen width before layout) with unbounded height, and its measured height is
        // summed.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, statementListView);
            // 计算子项View 的宽高
            listItem.measure(View.MeasureSpec.makeMeasureSpec(statementListView.getWidth(), View.MeasureSpec.AT_MOST), 0);
            // 计算所有子项的高度
            listItem.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = statementListView.getLayoutParams();
        // Divider space is counted only between rows. For example, 3 rows of 60 px with 1 px
        // dividers give 180 + 2 = 182 px.
        params.height = totalHeight + (statementListView.getDividerHeight() * (listAdapter.getCount() - 1));
        statementListView.setLayoutParams(params);
    }

    /**
     * 提交提前结付申请
     **/
    private void submitAdvancePayment() {
        // Sends the application for the statement: the stored login, the displayed payout date,
        // the computed payout amount, the statement's payment id, amount and due date, the chosen
        // product and the selected payment option. It requires paymentOptions and paidAmount to
        // have been set by the load chain.
        String url = getString(R.string.server_url) + "api/wlpt/finance/applyLoan?";
        RequestParams params = new RequestParams(url);
        // The stored phone and password are sent as body fields, the same way as in every other
        // request in this class.
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        // Takes the payout date from the text view; for a pending statement, showStatement filled
        // it from today plus an offset.
        params.addBodyParameter("REAL_PAY_TIME",paidDateText.getText().toString());
        // decimalFormat needs paidAmount to be non-null, which holds only after showRepaymentInfo
        // has run.
        params.addBodyParameter("REAL_PAY_AMOUNT",decimalFormat.format(paidAmount));
        params.addBodyParameter("paymentId",paymentInfo.get("PAYMENT_ID"));
        params.addBodyParameter("applyAmount",paymentInfo.get("DUE_AMOUNT"));
        params.addBodyParameter("deadlineDate",paymentInfo.get("DUE_TIME"));
        params.addBodyParameter("productId",productId);
        // The payment way and interest type come from the same option that showRepaymentInfo used
        // for the preview, as long as selectedIndex matches index 0.
        params.addBodyParameter("paymentWay", paymentOptions.get(selectedIndex).get("paymentWay"));
        params.addBodyParameter("rateType", paymentOptions.get(selectedIndex).get("interestType"));
        params.addBodyParameter("repaymentWay", "1");
        // All three outcomes are handled in the callback: success navigates away, a non-200 state
        // shows the server message, and unparsable JSON is only logged.
        new HttpRequestHelper(this).request(params,false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.log(jsonObject.toString());
                    String mes = jsonObject.getString("message");
                    // The state is compared as a string, so a numeric 200 in the JSON also
                    // matches, because getString converts it to its text form.
                    if ("200".equals(jsonObject.getString("state"))) {
                        //申请结付成功，跳转应收账单列表
                        Intent intent = new Intent(ApplyPaymentActivity.this, StatementListActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an existing StatementListActivity in the
                        // task is brought forward, and the activities above it, including this
                        // one, are closed instead of a new list being created.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        ApplyPaymentActivity.this.finish();
                    } else {
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    }
                    // Re-enables the button that ClickListener disabled before sending, so a
                    // failed attempt can be retried.
                    applyAdvanceButton.setEnabled(true);
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                    applyAdvanceButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 计算应还金额、利息等信息
     **/
    private void showRepaymentInfo() {
        // Both values must be numeric strings; Double.valueOf throws NumberFormatException on null
        // or empty input.
        Double dueAmount = Double.valueOf(paymentInfo.get("DUE_AMOUNT"));
        // The interest value and the DUE_AMOUNT feed the local total formula below. That total is
        // not displayed; the figures shown come from the server's plan preview.
        Double interest = Double.valueOf(paymentOptions.get(selectedIndex).get("interestValue"));
        //应还款 = 贷款金额 + 贷款天数 * 费率
        Double totalAmount = dueAmount + dueAmount * advanceDays * interest;
        //实际到账 = 本金 - 利息
        Double principalForRepay = Double.valueOf(repaymentPlan.get(0).get("repaymentCapital")); //本金
        // Only row 0 of the plan is read. For example, a capital of 1000.00 and interest of 12.50
        // give paidAmount 987.50, shown as "¥987.50" and "¥-12.50".
        Double interestForRepay = Double.valueOf(repaymentPlan.get(0).get("repaymentInterest")); //利息
        paidAmount = principalForRepay - interestForRepay;
        interestText.setText("¥-" + displayFormat.format(interestForRepay));
        paidCostText.setText("¥" + displayFormat.format(paidAmount));
        // This is the only place that makes the apply button visible, so it appears only after the
        // whole product → options → plan chain has succeeded.
        applyAdvanceButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示对账单信息
     *
     * @param statement 对账单信息
     */
    private void showStatement(Map<String, String> statement) {
        // Fills the header fields straight from the statement map without formatting, so amounts
        // show exactly as the server sent them, after a "¥" prefix.
        statementIdText.setText(statement.get("STATEMENT_ID"));
        receivableCostText.setText("¥" + statement.get("DUE_AMOUNT"));
        receivableCostValueText.setText("¥" + statement.get("DUE_AMOUNT"));
        receivableDateText.setText(statement.get("DUE_TIME"));
        statementPeriodText.setText(statement.get("STATEMENT_PERIOD"));
        totalCostText.setText("¥" + statement.get("TOTAL_AMOUNT"));

        // Each cost category is listed only when its value is not exactly the string "0", so a
        // value such as "0.00" still produces a row. The rows keep this fixed order: car loan,
        // fuel, tolls, down payment, receivable, other.
        if (!"0".equals(statement.get("CARLOANS"))) {
            Map<String, String> carLoanItem = new HashMap<>();
            carLoanItem.put("typeName", "车贷");
            carLoanItem.put("payCost", statement.get("CARLOANS"));
            payCostItems.add(carLoanItem);
        }
        if (!"0".equals(statement.get("FUELCOST"))) {
            Map<String, String> fuelCostItem = new HashMap<>();
            fuelCostItem.put("typeName", "燃油费");
            fuelCostItem.put("payCost", statement.get("FUELCOST"));
            payCostItems.add(fuelCostItem);
        }
        if (!"0".equals(statement.get("TOLLSCOST"))) {
            Map<String, String> tollsCostItem = new HashMap<>();
            tollsCostItem.put("typeName", "过路费");
            tollsCostItem.put("payCost", statement.get("TOLLSCOST"));
            payCostItems.add(tollsCostItem);
        }
        if (!"0".equals(statement.get("DOWNPAYMENT"))) {
            Map<String, String> downPaymentItem = new HashMap<>();
            downPaymentItem.put("typeName", "汽车首付款");
            downPaymentItem.put("payCost", statement.get("DOWNPAYMENT"));
            payCostItems.add(downPaymentItem);
        }
        if (!"0".equals(statement.get("PAIDCOST"))) {
            Map<String, String> paidCostItem = new HashMap<>();
            paidCostItem.put("typeName", "应收金额");
            paidCostItem.put("payCost", statement.get("PAIDCOST"));
            payCostItems.add(paidCostItem);
        }
        if (!"0".equals(statement.get("ELSECOST"))) {
            Map<String, String> elseCostItem = new HashMap<>();
            elseCostItem.put("typeName", "其他");
            elseCostItem.put("payCost", statement.get("ELSECOST"));
            payCostItems.add(elseCostItem);
        }
        // The adapter is created after all items have been added, and the height pass right after
        // it needs the adapter to be set.
        statementAdapter = new PayCostAdapter(context,payCostItems);
        statementListView.setAdapter(statementAdapter);
        //重新计算费用列表高度
        setListViewHeightBasedOnChildren(statementListView);

        //根据账单状态显示申请提前结付或申请结付
        if ("1".equals(statement.get("STATUS"))) {
            //待结付账单，需要判断提前结付天数，超过1天显示“申请提前结付”，否则不显示金融产品列表
            if (advanceDays > 1) {
                // STATUS "1" with more than one advance day turns the screen into an application
                // form; otherwise the form and the button are hidden.
                titleText.setText("申请提前结付");
                // CommonTools derives the expected payout date from today, and the submit request
                // later reads that date back from this view.
                String payDate = CommonTools.addDateDays(today,2, "yyyy-MM-dd",1);
                paidDateText.setText(payDate);
                // The subtraction runs before the string concatenation, so 9 advance days display
                // as "8天".
                advanceDayText.setText(advanceDays - 1 + "天");
                // Starts the async chain that ends in showRepaymentInfo; until that chain
                // finishes, productId may be set while the button is still hidden.
                loadProductList();//加载产品列表
            } else {
                // Hides both the form and the button when there are too few advance days, so no
                // product data is requested.
                applyContentLayout.setVisibility(View.GONE);
                applyAdvanceButton.setVisibility(View.GONE);
            }
        } else {
            //申请结付之后无法再申请提前结付，显示申请结果
            if (!"".equals(statement.get("LOAN_APPLY_ID"))) {
                // For statements that are not pending but already have a loan application, the
                // saved application is shown read-only. The day count here is the plain whole-day
                // difference between DUE_TIME and REAL_PAY_TIME, without the -2 + 1 adjustment
                // used for advanceDays.
                String paidDate = statement.get("REAL_PAY_TIME");
                // Integer division truncates any partial day; for example, a difference of 3.5
                // days in seconds displays as "3天".
                int limitDays = (int)(CommonTools.getTimeDiffSeconds(statement.get("DUE_TIME"),paidDate,"yyyy-MM-dd")/86400); //计算提前天数
                applyTimeText.setText(statement.get("APPLY_TIME"));
                paidDateText.setText(paidDate);
                advanceDayText.setText(limitDays + "天");
                applyAdvanceButton.setVisibility(View.GONE);
                // Loads the rate and interest for the existing application; the payout amount
                // comes from REAL_PAY_AMOUNT in the statement map.
                loadLoanApplyDetail();//加载申请详情
            } else {
                //非待结付账单不显示申请结果
                applyAdvanceButton.setVisibility(View.GONE);
            }
        }
        //特殊账单不允许提前结付，此时开关为关闭，账单已逾期
        if (Integer.valueOf(statement.get("IS_ADVANCE_PAY")) == 0 && Integer.valueOf(statement.get("STATUS")) == 2) {
            // Runs after the branches above and overrides them: a statement with IS_ADVANCE_PAY 0
            // and STATUS 2 always hides the form. Both values must be integer strings, because
            // Integer.valueOf throws NumberFormatException otherwise.
            applyContentLayout.setVisibility(View.GONE);
            applyAdvanceButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示确认申请提前结付对话框
     */
    private void showConfirmDialog(){
        // The confirm prompt goes into the shared dialog field so that ClickListener can dismiss
        // it.
        ClickListener itemsOnClick = new ClickListener();
        // The cast to Activity holds because context is this activity.
        dialog = new AlertDeleteDialogwindow((Activity) context, itemsOnClick,"确认申请提前结付？", "确认");
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置软键盘不会挡住popupwindow
        //设置layout在PopupWindow中显示的位置
        dialog.showAtLocation((View) findViewById(R.id.activity_apply_payment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 提前结付确认申请事件监听
     */
    class ClickListener implements View.OnClickListener {

        /**
         * Fires only from the confirm prompt shown by showConfirmDialog.
         */
        @Override
        public void onClick(View v) {
            // The button is disabled before the request so it cannot be tapped again while the
            // request is in flight; submitAdvancePayment's callback re-enables it on failure.
            applyAdvanceButton.setEnabled(false);
            // Dismisses the dialog through the shared field, which showConfirmDialog has just set.
            dialog.dismiss();
            submitAdvancePayment();
        }
    }

    /**
     * xUtils binds this handler during x.view().inject in initData.
     */
    @Event(value = {R.id.btnLeft,R.id.btnApplyAdvancePayment}, type = View.OnClickListener.class)
    private void onClick(View view) {
        // The back button closes the screen; the apply button runs the checks below in order.
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnApplyAdvancePayment:
                //只有在有金融产品的情况下才允许提交申请提前结付
                if("".equals(productId)) {
                    // The first matching check wins: no product, then no user id, then no contract
                    // id, then the contract status. A contractStatus other than "0" or "2"
                    // produces no response at all.
                    ToastUtil.show(context,"请选择金融产品");
                } else if ("".equals(userId)) {
                    ToastUtil.show(context,"您需要签约后才能申请提前结付，请联系示例物流客服人员！");
                } else if ("".equals(contractId)) {
                    ToastUtil.show(context,"您需要签约后才能申请提前结付，请联系示例物流客服人员！");
                } else if("0".equals(contractStatus)){
                    // Status "0" sends the user to sign first; onResume refreshes contractStatus
                    // when they come back.
                    showSignDialog();
                } else if("2".equals(contractStatus)){
                    //签约成功，显示确认申请提前结付
                    showConfirmDialog();
                }
                break;
        }
    }

    /**
     * 显示签约对话框
     */
    private void showSignDialog(){
        // Reuses the shared dialog field, so ApplyListener dismisses this signing prompt.
        ApplyListener itemsOnClick = new ApplyListener();
        // Same popup class as the confirm prompt, with a different message and button label.
        dialog = new AlertDeleteDialogwindow((Activity) context, itemsOnClick,"您与公司签约后才能申请提前结付", "立即签约");
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置软键盘不会挡住popupwindow
        //设置layout在PopupWindow中显示的位置
        dialog.showAtLocation((View) findViewById(R.id.activity_apply_payment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 立即签约按钮事件监听
     */
    class ApplyListener implements View.OnClickListener {

        /**
         * Fires only from the signing prompt shown by showSignDialog.
         */
        @Override
        public void onClick(View v) {
            // This activity stays open underneath; the signing result is picked up in onResume
            // through SharedPreferences.
            dialog.dismiss();
            //签约状态为“待签约”，提示“立即签约”，跳转至签约页面
            //进入签约页面
            startActivity(new Intent(context, UserContractActivity.class));

        }
    }

    /**
     * The content view must be set before initData injects views from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_payment);
        // Builds the whole screen and starts any network loading.
        initData();
    }

    /**
     * Runs after onCreate and on every return to this screen, so the button checks see the signing
     * state saved by the signing screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only the contract fields are refreshed here; the statement and the loaded products are
        // not reloaded.
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        userId = preferences.getString("tw_user_id","");
        contractId = preferences.getString("tw_contract_id","");
        contractStatus = preferences.getString("tw_contract_status","");
    }

    /**
     * 加载申请详情
     **/
    private void loadLoanApplyDetail() {
        // Fetches the saved loan application by LOAN_APPLY_ID and fills in its rate and interest.
        String url = getString(R.string.server_url) + "api/wlpt/finance/getLoanApplyDetail?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        // LOAN_APPLY_ID is non-empty here, because showStatement calls this only in that case.
        params.addBodyParameter("borrowApplyId",paymentInfo.get("LOAN_APPLY_ID"));
        new HttpRequestHelper(this).request(params,false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.log(jsonObject.toString());
                    String mes = jsonObject.getString("message");
                    if ("200".equals(jsonObject.getString("state"))) {

                        // The approved amount is read but not shown; only applyAmount and rate are
                        // used below.
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // Missing fields fall back to "0", which keeps the Double parsing below
                        // numeric.
                        String applyAmount = CommonTools.getJsonString(dataObj,"applyAmount","0");
                        String approveAmount = CommonTools.getJsonString(dataObj,"approveAmount","0");
                        Double rate = Double.valueOf(CommonTools.getJsonString(dataObj,"rate","0"));
                        //显示申请详情
                        String paidAmount = paymentInfo.get("REAL_PAY_AMOUNT");
                        // The payout amount is taken from the statement map rather than the
                        // response, and is shown as sent without displayFormat.
                        paidCostText.setText("¥" + paidAmount);
                        // The rate is multiplied by 100 and printed with Double's default
                        // toString, so it is not rounded to two decimals.
                        interestRateText.setText(rate * 100 + "%/天");
                        // Interest is the applied amount minus the amount paid out. For example,
                        // 1000 applied with 987.5 paid shows "¥-12.50". REAL_PAY_AMOUNT must be
                        // numeric for this to parse.
                        interestText.setText("¥-" + displayFormat.format(Double.valueOf(applyAmount) - Double.valueOf(paidAmount)));

                    } else {
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    /**
     * 加载产品详情
     *
     * @param productId 产品id
     */
    private void loadProductDetail(String productId) {
        // Loads the payment options for one product, shows the first option's daily rate, and then
        // requests the repayment preview.
        String url = getString(R.string.server_url) + "api/wlpt/finance/getProductDetail?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        params.addBodyParameter("productId",productId);
        new HttpRequestHelper(this).request(params,false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.log(jsonObject.toString());
                    String mes = jsonObject.getString("message");
                    if ("200".equals(jsonObject.getString("state"))) {

                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // The options are read from data.records, not from data directly as the
                        // product list is.
                        JSONArray paymentOptionsArray = dataObj.getJSONArray("records");
                        LogUtil.log(paymentOptionsArray.toString());
                        // An empty records array leaves paymentOptions unchanged and stops the
                        // chain, so the apply button stays hidden.
                        if (paymentOptionsArray.length() > 0) {
                            // A new list is created rather than cleared, which replaces any
                            // options from an earlier call.
                            paymentOptions = new ArrayList<>();
                            for (int i = 0; i < paymentOptionsArray.length(); i++) {
                                JSONObject itemObj = paymentOptionsArray.getJSONObject(i);
                                Map<String,String> paymentOption = new HashMap<>();
                                paymentOption.put("id",CommonTools.getJsonString(itemObj,"id",""));
                                paymentOption.put("appId",CommonTools.getJsonString(itemObj,"appId",""));
                                paymentOption.put("interestValue",CommonTools.getJsonString(itemObj,"interestValue",""));
                                paymentOption.put("interestType",CommonTools.getJsonString(itemObj,"interestType","0"));
                                paymentOption.put("paymentWay",CommonTools.getJsonString(itemObj,"paymentWay","0"));
                                paymentOption.put("paymentWayName",CommonTools.getJsonString(itemObj,"paymentWayName",""));
                                paymentOption.put("rateCycle",CommonTools.getJsonString(itemObj,"rateCycle",""));
                                paymentOptions.add(paymentOption);
                            }
                            //默认显示第一种产品方案
                            if (paymentOptions.size() > 0) {
                                // interestValue defaults to an empty string when missing, and
                                // Double.valueOf then throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                Double rate = Double.valueOf(paymentOptions.get(0).get("interestValue")) * 100;
                                interestRateText.setText(rate + "%/天");
                                //计算还款计划减去待还利息，获取到账金额
                                loadRepaymentPlan();
                            }

                        }

                    } else {
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    /**
     * 加载金融产品列表
     **/
    private void loadProductList() {
        // First step of the chain: it fetches the products available to this user and loads
        // details for the first one.
        String url = getString(R.string.server_url) + "api/wlpt/finance/getProductList?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        new HttpRequestHelper(this).request(params,false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.log(jsonObject.toString());
                    String mes = jsonObject.getString("message");
                    if ("200".equals(jsonObject.getString("state"))) {
                        // Here "data" is a JSON array; getJSONArray throws JSONException if the
                        // server sends an object, and that exception is only logged.
                        JSONArray productArray = jsonObject.getJSONArray("data");
                        LogUtil.log(productArray.toString());
                        // An empty list leaves productList and productId untouched, so productId
                        // stays "" and the click handler reports that no product is chosen.
                        if (productArray.length() > 0) {
                            // Cleared only when replacement data exists, so the old list survives
                            // an empty response.
                            productList.clear();
                            for (int i = 0; i < productArray.length(); i++) {
                                JSONObject itemObj = productArray.getJSONObject(i);
                                Map<String,String> product = new HashMap<>();
                                product.put("productId",CommonTools.getJsonString(itemObj,"productId",""));
                                product.put("productName",CommonTools.getJsonString(itemObj,"productName",""));
                                product.put("creditValue",CommonTools.getJsonString(itemObj,"creditValue",""));
                                product.put("creditBanlance",CommonTools.getJsonString(itemObj,"creditBanlance",""));
                                product.put("expiryDateBegin",CommonTools.getJsonString(itemObj,"expiryDateBegin",""));
                                product.put("expiryDateEnd",CommonTools.getJsonString(itemObj,"expiryDateEnd",""));
                                productList.add(product);
                            }
                            //默认显示第一个产品
                            if (productList.size() > 0) {
                                Map<String,String> defaultProduct = productList.get(0);
                                // Only the first product is ever chosen; its id is both sent with
                                // the application and passed on for loading details.
                                productId = defaultProduct.get("productId");
                                //加载产品详情
                                loadProductDetail(productId);
                            }

                        }

                    } else {
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    /**
     * 获取还款计划，并以此来计算到账金额
     * */
    private void loadRepaymentPlan() {
        // Asks the server to preview the repayment plan for the statement amount at the first
        // option's rate, and then computes the payout from that preview.
        String url = getString(R.string.server_url) + "api/wlpt/finance/getRepaymentPlanPreview?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        // Uses option 0 directly rather than selectedIndex.
        params.addBodyParameter("rate", paymentOptions.get(0).get("interestValue"));
        params.addBodyParameter("amount", paymentInfo.get("DUE_AMOUNT"));
        // Sends the full advanceDays, not the displayed advanceDays - 1; for example, 9 is sent as
        // "9天".
        params.addBodyParameter("rateCycle", advanceDays + "天");
        params.addBodyParameter("paymentWay", paymentOptions.get(0).get("paymentWay"));
        params.addBodyParameter("interestType", paymentOptions.get(0).get("interestType"));
        new HttpRequestHelper(this).request(params,false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtil.log(jsonObject.toString());
                    String mes = jsonObject.getString("message");
                    if ("200".equals(jsonObject.getString("state"))) {
                        // "data" must be an array of plan rows; an empty array leaves
                        // repaymentPlan unset and the apply button hidden.
                        JSONArray repaymentArray = jsonObject.getJSONArray("data");
                        LogUtil.log(repaymentArray.toString());
                        if (repaymentArray.length() > 0) {
                            // Replaced on each successful response, and showRepaymentInfo then
                            // reads its first row.
                            repaymentPlan = new ArrayList<>();
                            for (int i = 0; i < repaymentArray.length(); i++) {
                                JSONObject itemObj = repaymentArray.getJSONObject(i);
                                Map<String,String> paymentPlan = new HashMap<>();
                                paymentPlan.put("repaymentAmount",CommonTools.getJsonString(itemObj,"repaymentAmount",""));
                                paymentPlan.put("repaymentCapital",CommonTools.getJsonString(itemObj,"repaymentCapital",""));
                                paymentPlan.put("repaymentInterest",CommonTools.getJsonString(itemObj,"repaymentInterest",""));
                                paymentPlan.put("repaymentDate",CommonTools.getJsonString(itemObj,"repaymentDate",""));
                                paymentPlan.put("currentPeriod",CommonTools.getJsonString(itemObj,"currentPeriod",""));
                                paymentPlan.put("totalPeriod",CommonTools.getJsonString(itemObj,"totalPeriod",""));
                                repaymentPlan.add(paymentPlan);
                            }
                            //显示应还金额、利息等信息
                            showRepaymentInfo();
                        }

                    } else {
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }
}
