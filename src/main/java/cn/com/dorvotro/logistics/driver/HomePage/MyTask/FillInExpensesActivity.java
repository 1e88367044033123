/*
 * Lets the driver report mileage, parking cost and road-bridge cost for an order. On creation it
 * reads the order number from the intent and requests the order details to get the COST_ID of its
 * cost record. The commit button checks that all three fields are filled and posts them together
 * with that id. Both requests use one loading dialog and the stored login phone and password.
 * costId is set only when the details response succeeds, so a commit sent before then, or after a
 * failed load, carries a null costId.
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
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加运单费用
 */
public class FillInExpensesActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleText;
    /**
     * Mileage input, sent as TRANSPORT_MILE.
     */
    @ViewInject(R.id.etLimt)
    EditText mileageEdit;
    /**
     * Road-bridge cost input, sent as ROAD_COST.
     */
    @ViewInject(R.id.etBrige)
    EditText roadCostEdit;
    /**
     * Parking cost input, sent as PARKING_COST.
     */
    @ViewInject(R.id.etParking)
    EditText parkingCostEdit;

    /**
     * Shared by both requests; each callback dismisses it.
     */
    private MaterialDialog progressDialog;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Taken from the WAYBILLNUMBER extra and sent as ORDER_NO in both the details and the cost
     * requests.
     */
    private String orderNumber;
    /**
     * COST_ID from the details response's data.waybillCost object; null until that response
     * succeeds.
     */
    private String costId;

    @Event(value = {R.id.btnLeft, R.id.btnCommit},type = View.OnClickListener.class)
    private void click(View view){
        switch (view.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnCommit:
                // Fields are checked in the order mileage, parking, road. The first empty one
                // shows an alert and stops. "0" passes, which is how the prompts ask for a missing
                // fee.
                if(mileageEdit.getText().toString().equals("")){
                    util.createAlertDialog(this,"请输入里程").show();
                    return;
                }
                if(parkingCostEdit.getText().toString().equals("")){
                    util.createAlertDialog(this,"请输入停车费用。如果无停车费，请填写0。").show();
                    return;
                }
                if(roadCostEdit.getText().toString().equals("")){
                    util.createAlertDialog(this,"请输入路桥费用。如果无路桥费，请填写0。").show();
                    return;
                }
                submitCost();
                break;
        }
    }

    /**
     * 读取订单号
     */
    private void readOrderNumber(){
        // Must run before loadOrderDetails, which sends orderNumber.
        orderNumber=getIntent().getStringExtra("WAYBILLNUMBER");
    }

    /**
     * 加载订单信息
     */
    private void loadOrderDetails(){
        // USERNAME and ORDER_NO are sent as query parameters and PASSWORD in the body.
        String url=getResources().getString(R.string.server_url)+"api/wlpt/cdsorder/orderDetails?";
        RequestParams params=new RequestParams(url);
        params.addQueryStringParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        params.addQueryStringParameter("ORDER_NO",orderNumber);
        HttpRequestHelper requestHelper=new HttpRequestHelper(this);
        util.requestWithDialog(this,requestHelper,progressDialog,"正在获取数据...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String state=jsonObject.getString("state");
                    String message=jsonObject.getString("message");
                    // On success, a missing data or waybillCost object throws JSONException and
                    // ends in the parsing-failed alert, leaving costId null.
                    if("1".equals(state)){
                        JSONObject orderDetails=jsonObject.getJSONObject("data");
                        JSONObject waybillCost=orderDetails.getJSONObject("waybillCost");
                        // If COST_ID is absent, CommonTools.getJsonString is given "" as the
                        // default.
                        costId=CommonTools.getJsonString(waybillCost,"COST_ID","");
                    }else{
                        // A failed details load only shows a toast; the form stays usable.
                        CustomToast customToast=new CustomToast(FillInExpensesActivity.this);
                        customToast.showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(FillInExpensesActivity.this,getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    private void initView(){
        titleText.setText("填费用");
        // Set before preferences, because the preferences lookup goes through context.
        context=this;
        progressDialog= util.createLoadingDialog(this);
        preferences=context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
        // Order matters: orderNumber must be read before loadOrderDetails uses it, and preferences
        // and the dialog must already exist.
        readOrderNumber();
        loadOrderDetails();
    }

    /**
     * 提交费用
     */
    private void submitCost(){
        String url=getString(R.string.server_url)+"api/wlpt/cdsorder/reportWayBillCost?";
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("USERNAME",preferences.getString("phone",null));
        params.addBodyParameter("PASSWORD",preferences.getString("password",null));
        params.addBodyParameter("ORDER_NO",orderNumber);
        params.addBodyParameter("COST_ID",costId);
        // The field texts are sent as typed; nothing here checks that they are numbers.
        params.addBodyParameter("TRANSPORT_MILE",mileageEdit.getText().toString());
        params.addBodyParameter("PARKING_COST",parkingCostEdit.getText().toString());
        params.addBodyParameter("ROAD_COST",roadCostEdit.getText().toString());
        // The three image fields are always sent as empty strings.
        params.addBodyParameter("TRANSPORT_MILE_START_IMG","");
        params.addBodyParameter("TRANSPORT_MILE_END_IMG","");
        params.addBodyParameter("OTHER_COST_IMG","");
        HttpRequestHelper requestHelper=new HttpRequestHelper(this);
        util.requestWithDialog(this,requestHelper,progressDialog,"正在提交...");
        requestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Dismissed inside try before parsing, and again in catch, so the dialog
                    // closes on both paths.
                    progressDialog.dismiss();
                    JSONObject jsonObject=new JSONObject(result);
                    String state=jsonObject.getString("state");
                    String code=jsonObject.getString("code");
                    String message=jsonObject.getString("message");
                    if("1".equals(state)){
                        CustomToast customToast=new CustomToast(FillInExpensesActivity.this);
                        customToast.showMessage("提交成功！");
                        // Closes without setting a result.
                        finish();
                    }else{
                        util.createAlertDialog(FillInExpensesActivity.this,message).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    util.createAlertDialog(FillInExpensesActivity.this,getString(R.string.parsing_failed)).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_in_expenses);
        // Injection must come before initView, which writes to titleText.
        x.view().inject(FillInExpensesActivity.this);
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
