/*
 * Shows a financial organisation's user agreement and, when the user agrees, asks the server for
 * an application address and opens it in an H5 page. initView reads the organisation id, product
 * name and product id from the intent extras, then loads the agreement text. The agree button
 * posts the apply request, and the returned url goes to openProtocolPage. When the H5 page returns
 * under request code 5001, this screen reports RESULT_OK to its caller and closes.
 */
package cn.com.dorvotro.logistics.driver.HomePage.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.H5Activity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.enums.HttpMethodEnum;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.OneSecondClickListener;
import cn.com.dorvotro.logistics.utils.util;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdvanceProtocolActivity extends BaseActivity {

    /**
     * Intent extra keys a caller uses to pass the organisation id, product name and product id.
     * initView reads them back under the same keys.
     */
    public static String FINANCIAL_ORG_ID_KEY = "ADVANCEPROTOCOL_FINANCIALORGID";
    public static String PRODUCT_NAME_KEY = "ADVANCEPROTOCOL_PRODUCTNAME";
    public static String PRODUCT_ID_KEY = "ADVANCEPROTOCOL_PRODUCTID";

    @ViewInject(R.id.tvTitle)
    TextView titleText;
    @ViewInject(R.id.tvText)
    TextView contentText;
    @ViewInject(R.id.tvAgree)
    TextView agreeText;

    private MaterialDialog loadingDialog;

    private String financialOrgId;//金融机构id
    private String productName;//金融产品名字，下一步打开的h5页面的标题
    private String productId;//产品id

    /**
     * Holds the user info preferences. applyProtocol reads the driver id from their "fss_id"
     * entry.
     */
    SharedPreferences prefs;

    @Event(value = {R.id.btnLeft}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * Sends a GET for the server base plus "app/lfsfin/financialOrg/" followed by the id. On code
     * 200 it sets the title from data.userAgreementTitle and renders data.userAgreementDetails as
     * HTML. A non-200 code shows msg in a CustomToast. A JSONException is only printed, which
     * leaves the "-" title set by initView.
     */
    private void loadProtocol() {
        if (TextUtils.isEmpty(financialOrgId)) {
            util.createAlertDialog(this, "\u91d1\u878d\u673a\u6784id\u4e0d\u80fd\u4e3a\u7a7a").show();
            return;
        }
        String url = getString(R.string.lfs_server_url) + "app/lfsfin/financialOrg";
        url += "/" + financialOrgId;
        RequestParams params = new RequestParams(url);
        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.setMethod(HttpMethodEnum.GET);
        util.requestWithDialog(this, helper, loadingDialog, "\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject info = new JSONObject(result);
                    String code = info.getString("code");
                    String msg = info.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        titleText.setText(info.optJSONObject("data")
                                .getString("userAgreementTitle"));
                        contentText.setText(Html.fromHtml(info.optJSONObject("data")
                                .getString("userAgreementDetails")));
                    } else {
                        new CustomToast(AdvanceProtocolActivity.this).showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        financialOrgId = getIntent().getStringExtra(FINANCIAL_ORG_ID_KEY);
        productName = getIntent().getStringExtra(PRODUCT_NAME_KEY);
        productId = getIntent().getStringExtra(PRODUCT_ID_KEY);
        // Placeholder until loadProtocol replaces it with the agreement title.
        titleText.setText("-");

        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(this);
        // OneSecondClickListener sends each click to either onValidClick or onRapidClick. Only
        // onValidClick sends the apply request, so clicks the listener treats as rapid do nothing.
        agreeText.setOnClickListener(new OneSecondClickListener() {
            @Override
            protected void onRapidClick() {

            }

            @Override
            protected void onValidClick() {
                applyProtocol();
            }
        });

        // Called last, so the extras and the loading dialog it needs are already set.
        loadProtocol();
    }

    /**
     * The product name, used as the H5 page title, and the url must both be non-empty. Otherwise
     * an alert is shown and nothing opens.
     */
    private void openProtocolPage(String h5Url) {
        if (TextUtils.isEmpty(productName)) {
            util.createAlertDialog(this, "\u91d1\u878d\u4ea7\u54c1\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a").show();
            return;
        }
        if (TextUtils.isEmpty(h5Url)) {
            util.createAlertDialog(this, "\u7533\u8bf7\u6388\u4fe1\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a").show();
            return;
        }
        Intent i = new Intent(this, H5Activity.class);
        i.putExtra("TITLE_STRING", productName);
        i.putExtra("URL_STRING", h5Url);
        startActivityForResult(i, 5001);
    }

    /**
     * Sends a POST to the server base plus "lfsfin/goApplay" with a JSON body of the stored driver
     * id and the product id, e.g. {"fssDriverId":"D1","productId":"P1"}. fssDriverId falls back to
     * "" when the preference is unset. On code 200 it passes data.url, which defaults to "", to
     * openProtocolPage, and that method rejects an empty url.
     */
    private void applyProtocol() {
        if (TextUtils.isEmpty(productId)) {
            util.showToast(this, "\u4ea7\u54c1id\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        String url = this.getString(R.string.lfs_server_url) + "lfsfin/goApplay";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        JSONObject json = new JSONObject();
        try {
            json.put("fssDriverId", prefs.getString("fss_id", ""));
            json.put("productId", productId);
            params.setBodyContent(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestHelper helper = new HttpRequestHelper(this);
        helper.setMethod(HttpMethodEnum.POST);
        util.requestWithDialog(this, helper, loadingDialog, "\u6b63\u5728\u7533\u8bf7\u5730\u5740...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject info = new JSONObject(result);
                    String code = info.getString("code");
                    String msg = info.getString("msg");
                    if (Integer.valueOf(code) == 200) {
                        String url = CommonTools.getJsonString(info.getJSONObject("data"), "url", "");
                        openProtocolPage(url);
                    } else {
                        // Unlike loadProtocol, both server errors and parse errors here are shown
                        // in an alert dialog.
                        util.createAlertDialog(AdvanceProtocolActivity.this, msg).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    util.createAlertDialog(AdvanceProtocolActivity.this, e.getMessage()).show();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5001:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and the views injected before initView, which writes to titleText
        // and attaches the agree listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_protol_activity);
        x.view().inject(this);

        initView();
    }

    /**
     * These overrides only delegate to BaseActivity. The agreement is loaded once, from initView.
     */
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
