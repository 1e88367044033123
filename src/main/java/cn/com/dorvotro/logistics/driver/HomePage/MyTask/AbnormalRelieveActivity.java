/*
 * Shows one reported waybill exception and lets the user clear it. onCreate inflates the layout
 * and lets xUtils inject the annotated views and the click handler. initView then sets up the
 * context, loading dialog, preferences and phone helper, and bindData fills the views from the
 * waybill map passed in the Intent. The relieve button posts the exception id with the stored
 * credentials; a reply state of "1" closes the screen, and any other state shows the server
 * message.
 */
package cn.com.dorvotro.logistics.driver.HomePage.MyTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.adapter.AbnormalImageAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AbnormalRelieveActivity extends BaseActivity {
	
	@ViewInject(R.id.tvTitle)
	TextView titleText;
	@ViewInject(R.id.tvWaybillNumber)
	TextView waybillNumberText;
	@ViewInject(R.id.tvCustomerName)
	TextView customerNameText;
	@ViewInject(R.id.tvStartAddSmp)
	TextView startAddressText;
	@ViewInject(R.id.tvEndAddSmp)
	TextView endAddressText;
	@ViewInject(R.id.tvStatus)
	TextView statusText;
	@ViewInject(R.id.tvCarNumber)
	TextView carNumberText;
	@ViewInject(R.id.tvPerson)
	TextView personText;
	@ViewInject(R.id.tvTime)
	TextView timeText;
	@ViewInject(R.id.tvText)
	TextView contentText;
	@ViewInject(R.id.tvHandle)
	TextView handleText;
	@ViewInject(R.id.tvHandleTime)
	TextView handleTimeText;
	@ViewInject(R.id.gvGrid)
	GridView imageGrid;
	private AbnormalImageAdapter imageAdapter;
	private MaterialDialog progressDialog;
	/**
	 * Waybill row as string keys and values taken from the Intent; bindData sets it, and the phone
	 * row and submitRelieve read from it afterwards.
	 */
	private Map<String, String> waybillData;
	private Context context;
	private SharedPreferences preferences;
	private CommonTools commonTools;
	
	/**
	 * xUtils binds this handler during x.view().inject in onCreate, so it receives clicks from the
	 * back button, the relieve button and the phone row.
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.btnLeft, R.id.btnRelieve, R.id.llPhone })
	private void click(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				this.finish();
				break;
			case R.id.btnRelieve:
				submitRelieve();
				break;
			case R.id.llPhone:
				commonTools.callPhone(this,
						waybillData.get("DriverName"),
						waybillData.get("DriverMobile"));
				break;
		}
	}
		
	private void bindData() {
		String waybillNumber = getIntent().getStringExtra("WAYBILLNUMBER");
		// The Intent must carry this extra as a map of strings; the cast is unchecked, and every
		// following line calls get on the result directly.
		waybillData = (Map<String, String>) getIntent().getSerializableExtra("WAYBILLDATA");
		waybillNumberText.setText(waybillData.get("WAYBILL_NUMBER"));
		customerNameText.setText(waybillData.get("customer_name"));
		final String fromAlias = waybillData.get("FROM_ADDR_ALIAS");
		final String toAlias = waybillData.get("TO_ADDR_ALIAS");
		// An empty alias falls back to the city: with FROM_ADDR_ALIAS "" and FROMCITY "Wuhan", the
		// start view shows Wuhan; a null alias does not equal "" and so does not fall back.
		String from = "".equals(fromAlias) ? waybillData.get("FROMCITY") : waybillData.get("FROM_ADDR_ALIAS");
		String to = "".equals(toAlias) ? waybillData.get("TOCITY") : waybillData.get("TO_ADDR_ALIAS");
		startAddressText.setText(from);
		endAddressText.setText(to);
		carNumberText.setText(waybillData.get("CarNumber"));
		personText.setText(waybillData.get("DriverName") +"   "+waybillData.get("DriverMobile"));
		timeText.setText(waybillData.get("UNUSUAL_CREATE_TIME"));
		contentText.setText(waybillData.get("UNUSUAL_CONTENT"));
		String filesText = waybillData.get("UNUSUAL_IMG");
		
		// UNUSUAL_IMG must be present; an empty value leaves the grid without an adapter, while
		// "a.jpg,b.jpg" splits into two entries for AbnormalImageAdapter.
		if(!filesText.equals("")) {
			final String[] files = filesText.split(",");
			imageAdapter = new AbnormalImageAdapter(this, files);
			imageGrid.setAdapter(imageAdapter);	
		}
		// The follow-up remark and time are set only when UNUSUAL_FOLLOW_TIME is present;
		// otherwise both views keep their layout text.
		if(waybillData.get("UNUSUAL_FOLLOW_TIME")!=null) {
			handleText.setText(waybillData.get("UNUSUAL_FOLLOW_REMARKS"));
			handleTimeText.setText(waybillData.get("UNUSUAL_FOLLOW_TIME"));
		}
		
		// STATUS must parse as an integer, since Integer.valueOf throws NumberFormatException on
		// null or non-digit text.
		util.setOrderStatusText(context, statusText, Integer.valueOf(waybillData.get("STATUS")));
		
	}
	
    private void initView() {
    	titleText.setText("异常详情");
    	context = this;
    	progressDialog = util.createLoadingDialog(this);
		preferences = context.getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
		commonTools=new CommonTools(context);
  
		// Called last because bindData passes context to util.setOrderStatusText, and context is
		// assigned above.
		bindData();
    }
    
    private void submitRelieve() {   
        
        // Sends the exception id, an empty DISPOSE_REMARKS, and the phone and password stored in
        // preferences; the JSON reply arrives in the ResultCallback.
        String url = getString(R.string.server_url)+ "api/wlpt/waybill/clearUnusual?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", preferences.getString("phone", null));
        params.addBodyParameter("PASSWORD", preferences.getString("password", null));
        params.addBodyParameter("UNUSUAL_ID", waybillData.get("UNUSUAL_ID"));
        params.addBodyParameter("DISPOSE_REMARKS", "");
        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
        	@Override
        	public void onResult(String result) {
        		try {
        			progressDialog.dismiss();
        			JSONObject obj = new JSONObject(result);
        			String status = obj.getString("state");
        			String code = obj.getString("code");
        			String message = obj.getString("message");
        			// Only a state of "1" counts as cleared, and then a toast confirms and the
        			// screen closes.
        			if("1".equals(status)) {
        				new CustomToast(AbnormalRelieveActivity.this).showMessage("提交成功!");
        				AbnormalRelieveActivity.this.finish();
        			}
        			else {
        				util.createAlertDialog(AbnormalRelieveActivity.this, message).show();
        			}
        		} catch(JSONException e) {
        			progressDialog.dismiss();
        			e.printStackTrace();
        			util.createAlertDialog(AbnormalRelieveActivity.this, getString(R.string.parsing_failed)).show();
        		}
        	}
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abnormal_relieve);
        // Injection must follow setContentView so the annotated ids resolve in the inflated
        // layout, and must precede initView, which writes to those views.
        x.view().inject(this);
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
