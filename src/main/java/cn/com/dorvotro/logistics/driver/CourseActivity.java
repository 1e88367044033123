/*
 * Shows a course text taken from the agreement endpoint. initViews sets the title, builds a
 * loading dialog and calls loadCourse. loadCourse shows the dialog, requests the agreement with
 * code COURSE, and renders the CONTENT field of the reply as HTML. The dialog is dismissed on both
 * the success path and the JSON-failure path. A state other than "1" shows the server's message in
 * a toast.
 */
package cn.com.dorvotro.logistics.driver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseActivity extends BaseActivity {
	
	@ViewInject(R.id.tvCourse)
	TextView courseView;
	@ViewInject(R.id.tvTitle)
	TextView titleView;
	
	private CommonTools commonTools=new CommonTools(this);
	private Dialog loadingDialog;
	private Context context=CourseActivity.this;
	
	/**
	 * The handler ignores which view was clicked and always closes the screen.
	 */
	@Event(value={2131231413},type=View.OnClickListener.class)
	private void onClick(View view){
		finish();
	}
	
	private void initViews(){
		titleView.setText(R.string.course);
		// The dialog must exist before loadCourse, because loadCourse shows it at once.
		loadingDialog=commonTools.createLoadingDialog(context, getString(R.string.loading));
		loadCourse();
	}
	
	private void loadCourse(){
		loadingDialog.show();
		String url=getString(R.string.server_url)+"api/wlpt/agreement/getAgreement?";
		RequestParams params=new RequestParams(url);
		params.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));
		params.addQueryStringParameter("CODE","COURSE");
		HttpRequestHelper httpRequest=new HttpRequestHelper(context);
		httpRequest.request(params, false, new HttpRequestHelper.ResultCallback() {
			
			@Override
			public void onResult(String resultString) {
				JSONObject rootObject;
				try {
					// The dialog is dismissed before parsing, so it closes even if a getString
					// call below throws.
					loadingDialog.dismiss();
					rootObject=new JSONObject(resultString);
					String message=rootObject.getString("state");
					String code=rootObject.getString("code");
					String msg=rootObject.getString("message");
					// Success depends only on state being "1". In any other case msg, the server's
					// message, is shown to the user.
					if ("1".equals(message)) {
						JSONObject data=rootObject.optJSONObject("data");
						String content=data.getString("CONTENT");
						courseView.setText(Html.fromHtml(content));
					}else {
						new CustomToast(CourseActivity.this).showMessage(msg);
					}
				} catch (JSONException e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					new CustomToast(CourseActivity.this).showMessage(getResources().getString(R.string.request_failed));
				}
			}
		});
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// Injection runs after setContentView and before initViews, which sets text on titleView.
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

}
