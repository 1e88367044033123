/*
 * Shows one waybill passed in by the launching screen and lets the driver cancel it with a typed
 * reason. onCreate inflates the layout and injects the annotated views and click handler, then
 * initView loads the stored login and fills the screen from the intent extras. The cancel button
 * checks the reason and calls cancelWaybill, which posts the credentials, waybill number and
 * reason. The submitting flag turns a second tap into a toast until the response arrives. On
 * success the screen closes with RESULT_OK, and the back button closes with RESULT_CANCELED.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import java.util.Map;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 取消运单
 */
public class CancelTaskAcitivity extends BaseActivity {
    @ViewInject(R.id.tvWaybillNumber)
    TextView waybillNumberText;
    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvCustomerName)
    TextView customerNameText;
    @ViewInject(R.id.tvStartAddSmp)
    TextView startAddressText;
    @ViewInject(R.id.tvEndAddSmp)
    TextView endAddressText;
    @ViewInject(R.id.tvStatus)
    TextView statusText;
    @ViewInject(R.id.tvSendCarTime)
    TextView sendCarTimeText;
    @ViewInject(R.id.tvPlanSendCarTime)
    TextView planSendCarTimeText;
    @ViewInject(R.id.etFeedback)
    EditText feedbackEdit;

    /**
     * Holds the login phone and password, which are read on every cancel request as USERNAME and
     * PASSWORD.
     */
    private SharedPreferences preferences;
    private Context context;
    //运单号
    private String waybillNumber;
    /**
     * Waybill fields keyed by server column names, taken from the WAYBILLDATA extra and read only
     * in showWaybillInfo.
     */
    private Map<String, String> waybillData;
    /**
     * Set just before the request and cleared at the start of the response callback, whatever the
     * outcome, so only one cancel request runs at a time.
     */
    private boolean submitting = false;
    private MaterialDialog loadingDialog;

    /**
     * Bound by xUtils event injection during x.view().inject in onCreate.
     */
    @Event(value = {R.id.btnLeft, R.id.btnCancel}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btnCancel:
                // Only an exactly empty reason is rejected; text made of spaces passes because
                // nothing is trimmed.
                if (feedbackEdit.getText().toString().equals("")) {
                    util.createAlertDialog(this, "请输入取消原因").show();
                    return;
                }
                if (!submitting) {
                    submitting = true;
                    cancelWaybill(feedbackEdit.getText().toString());
                } else {
                    CustomToast toastUtil = new CustomToast(this);
                    toastUtil.showMessage("小智已经为您发送请求了，请不要再点击了");
                }
                break;
        }
    }

    /**
     * 填充运单数据
     */
    private void showWaybillInfo() {
        // The number sent to the server comes from this extra, not from the WAYBILL_NUMBER shown
        // on screen.
        waybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
        // Unchecked cast; if the extra is absent, getSerializableExtra returns null and the next
        // line throws.
        waybillData = (Map<String, String>) getIntent().getSerializableExtra("WAYBILLDATA");
        waybillNumberText.setText(waybillData.get("WAYBILL_NUMBER"));
        customerNameText.setText(waybillData.get("customer_name"));
        String fromAddr = waybillData.get("FROM_ADDR_ALIAS");
        String toAddr = waybillData.get("TO_ADDR_ALIAS");
        // Falls back to the city only when the alias is exactly ""; a null alias stays null. For
        // example, alias "" and FROMCITY "A" shows "A".
        fromAddr = "".equals(fromAddr) ? waybillData.get("FROMCITY") : waybillData.get("FROM_ADDR_ALIAS");
        toAddr = "".equals(toAddr) ? waybillData.get("TOCITY") : waybillData.get("TO_ADDR_ALIAS");
        startAddressText.setText(fromAddr);
        endAddressText.setText(toAddr);
        // STATUS must be integer text, or Integer.valueOf throws NumberFormatException.
        util.setOrderStatusText(context, statusText, Integer.valueOf(waybillData.get("STATUS")));
        sendCarTimeText.setText(waybillData.get("CREATE_DATE"));
        planSendCarTimeText.setText(waybillData.get("PLAN_DEPART_TIME"));
    }

    private void initView() {
        titleText.setText("取消运单");
        // Must be set before showWaybillInfo, which passes context to setOrderStatusText.
        context = this;
        preferences = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(this);
        showWaybillInfo();
    }

    /**
     * 取消运单
     */
    private void cancelWaybill(String cancelCause) {
        // Builds a POST body with the stored credentials, the intent's waybill number and the
        // reason text as entered.
        String url = getString(R.string.server_url) + "api/wlpt/waybill/cancelWaybill?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("WAYBILL_NUMBER", waybillNumber);
        params.addBodyParameter("CANCEL_CAUSE", cancelCause);
        HttpRequestHelper request = new HttpRequestHelper(this);
        // Hands the helper and loadingDialog to util.requestWithDialog before sending; the
        // callback below dismisses that same dialog.
        util.requestWithDialog(this, request, loadingDialog, "请求中...");
        request.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissing and clearing the flag come first so they also happen when parsing
                // fails.
                loadingDialog.dismiss();
                submitting = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing state, code or message throws JSONException, which shows the
                    // parsing-failed alert even when state would have been "1".
                    String state = jsonObject.getString("state");
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    // Only the string "1" counts as success; any other state shows the server's
                    // message and keeps the screen open.
                    if ("1".equals(state)) {
                        new CustomToast(CancelTaskAcitivity.this).showMessage("提交成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        util.createAlertDialog(CancelTaskAcitivity.this, message).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(CancelTaskAcitivity.this, CancelTaskAcitivity.this.getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_task);
        // Fills the @ViewInject fields; initView reads them, so it must run after this call.
        x.view().inject(CancelTaskAcitivity.this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
