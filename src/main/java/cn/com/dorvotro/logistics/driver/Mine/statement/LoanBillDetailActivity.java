/*
 * Shows one financing bill handed over by the list screen, lets the user confirm its contract, and
 * opens the contract list for the related apply id. initViews reads the row map from the
 * "LOAN_BILL" extra and fills the text fields. It then turns STATUS and CONFIRM_STATUS into an
 * icon, a colour and a label, and calls loadApplyDetail to fetch the amounts and daily rate.
 * confirmContract posts the confirmation and, on success, returns to FinancialRecordActivity,
 * whose onResume reloads the list. loanBill, loanBillId and loanApplyId are set once in initViews
 * and then read by both network calls and the click handler.
 */
package cn.com.dorvotro.logistics.driver.Mine.statement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.ContractListActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import com.haitun.xillen.tools.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoanBillDetailActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)           TextView titleView;
    @ViewInject(R.id.imgStatus)         ImageView statusImage;
    @ViewInject(R.id.tvStatus)          TextView statusText;
    @ViewInject(R.id.tvLoanBillId)      TextView loanBillIdView;
    @ViewInject(R.id.tvStatementId)     TextView statementIdView;
    @ViewInject(R.id.tvStatementPeriod) TextView statementPeriodView;
    @ViewInject(R.id.tvApplyAmount)     TextView applyAmountView;
    @ViewInject(R.id.tvDueTime)         TextView dueTimeView;
    @ViewInject(R.id.tvApplyTime)       TextView applyTimeView;
    @ViewInject(R.id.tvPaidDate)        TextView paidDateView;
    @ViewInject(R.id.tvAdvanceDay)      TextView advanceDayView;
    @ViewInject(R.id.tvInterestValue)   TextView interestValueView;
    @ViewInject(R.id.tvInterest)        TextView interestView;
    @ViewInject(R.id.tvApproveAmount)   TextView approveAmountView;
    @ViewInject(R.id.cbAgreeContract)   CheckBox agreeCheckBox;
    @ViewInject(R.id.btnConfirmContract)Button confirmButton;
    @ViewInject(R.id.llCheckContract)   LinearLayout contractLayout;

    private Context context = this;
    private SharedPreferences prefs;
    private String loanBillId = "";
    private String loanApplyId = "";
    private String confirmStatus = "";
    private String createTime;

    private Map<String, String> loanBill = new HashMap<>(); //当前的loanBill
    /**
     * Always two decimals and at least one integer digit, e.g. 12.5 gives "12.50" and 0.256 gives
     * "0.26".
     */
    DecimalFormat moneyFormat = new DecimalFormat("##0.00"); //以2位小数的格式设置金额

    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.btnConfirmContract, R.id.txtCheckContract, 2131230882})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnConfirmContract:
                // The contract is posted only when the agree box is ticked.
                if (agreeCheckBox.isChecked()) {
                    confirmContract();
                } else {
                    ToastUtil.showToast(context, "请先勾选同意合同");
                }
                break;
            case R.id.txtCheckContract:
                //跳转到查看合同页面
                Intent intent = new Intent(context, ContractListActivity.class)
                        .putExtra("LOAN_APPLY_ID", loanApplyId);
                startActivity(intent);
                break;
        }
    }

    // 加载申请单的申请金额及相关信息
    private void loadApplyDetail() {
        String url = getString(R.string.server_url) + "api/wlpt/finance/getLoanApplyDetail?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        // The server names the apply id borrowApplyId; it comes from LOAN_APPLY_ID of the list
        // row.
        params.addBodyParameter("borrowApplyId", loanApplyId);
        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    LogUtil.log(jsonObj.toString());

                    String message = jsonObj.getString("message");
                    String state = jsonObj.getString("state");
                    // Success on this endpoint is "200", unlike the "1" used by the bill list
                    // endpoint.
                    if ("200".equals(state)) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        // Absent amounts or rate default to "0", so the number parsing below still
                        // gets numeric text in that case.
                        String applyAmount = CommonTools.getJsonString(dataObj, "applyAmount", "0");
                        String approveAmount = CommonTools.getJsonString(dataObj, "approveAmount", "0");
                        Double rate = Double.valueOf(CommonTools.getJsonString(dataObj, "rate", "0"));
                        createTime = CommonTools.getJsonString(dataObj, "createTime", "");

                        //审批金额取融资单的实际支付金额
                        approveAmount = loanBill.get("REAL_PAY_AMOUNT");

                        //更新UI
                        applyAmountView.setText("¥" + applyAmount); //申请金额
                        // The approved amount shown is REAL_PAY_AMOUNT from the list row, which
                        // replaced the server's approveAmount just above.
                        approveAmountView.setText("¥" + approveAmount); //审批金额
                        // The rate is a fraction multiplied by 100 and printed with Double's
                        // default text, not moneyFormat; e.g. 0.5 becomes "50.0%/天".
                        interestValueView.setText((rate * 100) + "%/天"); //利率
                        // Interest deducted is the apply amount minus the approved amount, e.g.
                        // 1000 and 990.5 give "¥-9.50".
                        interestView.setText("¥-" + moneyFormat.format(Double.valueOf(applyAmount) - Double.valueOf(approveAmount))); //利息扣除
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                }
            }
        });
    }

    private void initViews() {
        x.view().inject(this);

        titleView.setText("融资单详情");
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);

        //从列表页传入的数据，填写到界面中
        loanBill = (Map<String, String>) getIntent().getSerializableExtra("LOAN_BILL");
        loanBillId = loanBill.get("LOAN_BILL_ID");
        loanApplyId = loanBill.get("LOAN_APPLY_ID");
        confirmStatus = loanBill.get("CONFIRM_STATUS"); //是否确认合同

        //更新UI
        loanBillIdView.setText(loanBillId);
        statementIdView.setText(loanBill.get("STATEMENT_ID"));
        statementPeriodView.setText(loanBill.get("PAY_PERIOD"));

        String applyTime = loanBill.get("APPLY_TIME");
        String paidDate = loanBill.get("REAL_PAY_TIME");
        String dueDate = loanBill.get("DUE_TIME");
        // The seconds between the due date and the paid date, divided by 86400 seconds per day;
        // the int cast drops any partial day, e.g. 129600 seconds gives 1.
        int dueDays = (int) (CommonTools.getTimeDiffSeconds(dueDate, paidDate, "yyyy-MM-dd") / 86400);

        applyTimeView.setText(applyTime);
        paidDateView.setText(paidDate);
        dueTimeView.setText(dueDate);
        advanceDayView.setText(dueDays + "天");

        // STATUS defaults to "0" in the list row, which parses to the in-approval case.
        int statusCode = Integer.parseInt(loanBill.get("STATUS"));
        String statusDesc = "";

        //更改 status的状态码
        switch (statusCode) {
            case -6:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_error));
                statusText.setTextColor(Color.RED);
                statusDesc = "已放弃";
                break;
            case -5:
            case -3:
            case -2:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_error));
                statusText.setTextColor(Color.RED);
                statusDesc = "审批不通过";
                break;
            case -4:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_error));
                statusText.setTextColor(Color.RED);
                statusDesc = "已撤消";
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_approve));
                statusText.setTextColor(getResources().getColor(R.color.text_color_light_blue));
                statusDesc = "审批中";
                break;
            case 5:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_wait));
                statusText.setTextColor(getResources().getColor(R.color.text_color_deep_orange));
                statusDesc = "待确认";
                break;
            case 6:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_approve));
                statusText.setTextColor(getResources().getColor(R.color.text_color_light_blue));
                statusDesc = "待放款";
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.loan_bill_success));
                statusText.setTextColor(getResources().getColor(R.color.text_color_light_blue));
                statusDesc = "已支付";
                break;
        }

        //更改 confirmStatus的状态码
        if ("1".equals(confirmStatus)) { //需要确认合同
            statusDesc = "待确认";
            confirmButton.setVisibility(View.VISIBLE);
            contractLayout.setVisibility(View.VISIBLE);
            titleView.setText("确认合同");
        } else if ("0".equals(confirmStatus)) { // 已确认合同,待确认按审批中显示
            // Only STATUS 5 can have produced 待确认 before this point.
            if ("待确认".equals(statusDesc)) {
                statusDesc = "审批中";
            }
            contractLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            contractLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }

        //设置界面上的状态文字描述
        statusText.setText(statusDesc);
        // Called after loanApplyId and loanBill are set, since the request and its callback read
        // both.
        loadApplyDetail();
    }

    //确认合同
    private void confirmContract() {
        // Disabled so repeated taps cannot send the confirmation twice. It is enabled again by the
        // error callback, after a non-"200" reply, or after a JSON error.
        confirmButton.setEnabled(false);
        String url = getString(R.string.server_url) + "api/wlpt/finance/confirmContract?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", null));
        params.addBodyParameter("PASSWORD", prefs.getString("password", null));
        params.addBodyParameter("loanBillId", loanBillId);
        params.addBodyParameter("borrowApplyId", loanApplyId);
        // The confirmation is always sent with status "1".
        params.addBodyParameter("status", "1");
        HttpRequestHelper requestHelper = new HttpRequestHelper(this);
        // Registered before request so a failed network call also re-enables the button.
        requestHelper.setErrorCallback(new HttpRequestHelper.ErrorCallback() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                confirmButton.setEnabled(true);
            }
        });
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    LogUtil.log(jsonObj.toString());

                    String message = jsonObj.getString("message");
                    String state = jsonObj.getString("state");
                    if ("200".equals(state)) {
                        Intent intent = new Intent(LoanBillDetailActivity.this, FinancialRecordActivity.class);
                        // With SINGLE_TOP, an existing list screen that CLEAR_TOP brings to the
                        // front is reused rather than recreated. Its onResume then reloads the
                        // bills, which shows the new confirm status.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP); // 清空从loan到finance之间的界面
                        startActivity(intent);
                        LoanBillDetailActivity.this.finish();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    // Also runs on the success path after finish, where it has no visible effect.
                    confirmButton.setEnabled(true);
                } catch (JSONException e) {
                    LogUtil.log(e.toString());
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_bill_detail);
        initViews();
    }
}
