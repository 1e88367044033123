/*
 * Shows one agreement text chosen by the Code extra. An empty or missing code closes the screen at
 * once. Known codes set the title, and the code is then sent as CODE with SCANTYPE 2 to the
 * agreement endpoint while a loading dialog shows. On a success state the CONTENT field of data is
 * rendered as HTML in the text view; otherwise the server message is shown in a toast.
 */
package cn.com.dorvotro.logistics.driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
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
 * 服务协议
 */
public class ServiceAgreementActivity extends BaseActivity {

	@ViewInject(R.id.tvText) TextView contentView;
	@ViewInject(R.id.tvTitle) TextView titleView;
	private MaterialDialog loadingDialog;
	private Context context = ServiceAgreementActivity.this;

	@Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
	private void click(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_agreement);
		x.view().inject(this);
		// The intent must carry extras; Code itself may be absent, and the check below handles
		// that.
		String code = getIntent().getExtras().getString("Code", null);
		// Returning right after finish keeps the request from being sent without a code.
		if(TextUtils.isEmpty(code)){
			util.showToast(ServiceAgreementActivity.this, "CODE不能为空");
			finish();
			return;
		}   
		// Three codes set specific titles; any other code keeps the layout's title, and the
		// agreement is still requested.
		if(code.equals("tyRegister")){
			titleView.setText("服务协议");
		}else if(code.equals("transContractOne")){
			titleView.setText("货物运输协议");
		}else if(code.equals("Certification")){
			titleView.setText("查看协议");
		}else if(code.equals("Certification")){
			util.showToast(ServiceAgreementActivity.this, "CODE不在预期内");
			finish();
			return;
		}
		
		loadingDialog = util.createLoadingDialog(this);
		loadingDialog.setContent("加载中...");
		String url = getString(R.string.server_url) + "api/wlpt/agreement/getAgreement?";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("SCANTYPE", "2");
		params.addBodyParameter("CODE", code);
		loadingDialog.show();
		HttpRequestHelper helper = new HttpRequestHelper(context);
		helper.request(params, false, new HttpRequestHelper.ResultCallback() {
			@Override
			public void onResult(String response) {
				try {
					// Closed before parsing; the catch closes it too, covering responses that fail
					// to parse.
					loadingDialog.dismiss();
					JSONObject resObj = new JSONObject(response);
					String state = resObj.getString("state");
					String msg = resObj.getString("message");
					if ("1".equals(state)) {
						JSONObject dataObj = resObj.getJSONObject("data");
						// A missing CONTENT gives an empty string, so the view is blanked instead
						// of failing.
						contentView.setText(Html.fromHtml(CommonTools.getJsonString(dataObj, "CONTENT", "")));
					} else {
						new CustomToast(ServiceAgreementActivity.this).showMessage(msg);
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					new CustomToast(ServiceAgreementActivity.this).showMessage(getString(R.string.request_failed));
				}
			}
		});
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
