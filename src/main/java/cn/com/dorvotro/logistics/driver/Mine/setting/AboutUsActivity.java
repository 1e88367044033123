/*
 * Loads the about-us text from the agreement endpoint and renders it as HTML. onCreate injects the
 * views, then initViews creates the loading dialog and calls loadAboutUs. loadAboutUs shows the
 * dialog, sends the SCANTYPE resource and a fixed code as query parameters, and fills aboutUsText
 * from data.CONTENT when state is "1". Other states and parse errors appear as toasts, and the
 * back button finishes the activity through an xUtils click event.
 */
package cn.com.dorvotro.logistics.driver.Mine.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvAboutUs)
    TextView aboutUsText;
    /**
     * These initializers run at construction, before onCreate, and the references to this are used
     * only after the activity is created.
     */
    private Context context = this;
    private CommonTools commonTools = new CommonTools(this);
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        titleView.setText(R.string.about_us);
        // Created before loadAboutUs runs, since loadAboutUs shows it immediately.
        loadingDialog = commonTools.createLoadingDialog(context, getString(R.string.loading));

        loadAboutUs();
    }

    private void loadAboutUs() {
        loadingDialog.show();
        String url = getString(R.string.server_url) + "api/wlpt/agreement/getAgreement?";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));
        params.addQueryStringParameter("CODE", "tyAboutUs");
        new HttpRequestHelper(context).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Closed before parsing, so the dialog goes away on every outcome.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String state = jsonRoot.getString("state");
                    jsonRoot.getString("code");
                    String message = jsonRoot.getString("message");

                    if ("1".equals(state)) {
                        JSONObject jsonData = jsonRoot.optJSONObject("data");
                        // CONTENT holds HTML markup that Html.fromHtml turns into styled text, and
                        // a missing CONTENT key throws into the catch below.
                        aboutUsText.setText(Html.fromHtml(jsonData.getString("CONTENT")));
                    } else {
                        new CustomToast(AboutUsActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(AboutUsActivity.this).showMessage("数据解析失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * xUtils binds this handler to the back button during x.view().inject.
     */
    @Event(type = View.OnClickListener.class, value = R.id.btnLeft)
    private void onClick(View view) {
        finish();
    }
}
