/*
 * Real-name verification screen. onCreate first shows the status cached in prefs, then asks the
 * server for the stored name, ID number and status and refreshes both the form and the cache.
 * Submitting checks that the name is not blank and that the ID number has 18 characters, then
 * posts them with the saved phone and password. On success it caches status 1, returns RESULT_OK
 * and closes. The form can be edited and submitted only while the status is neither 1 nor 2.
 */
package cn.com.dorvotro.logistics.driver.Mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.driver.ServiceAgreementActivity;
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

/*
 * 实名认证：显示已提交的认证信息，提交（或驳回后重新提交）姓名与身份证号
 * 认证状态（prefs "status"）：1 认证中，2 已认证，3 审核不通过
 */
public class AuthActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.tvAuthState)
    TextView authStateView;
    @ViewInject(R.id.etRealName)
    EditText realNameEdit;
    @ViewInject(R.id.etIdCardNo)
    EditText idCardEdit;
    @ViewInject(R.id.btnSubmitAuth)
    Button submitButton;

    /**
     * User info prefs: phone and password identify the user to the server, and status caches the
     * verification state.
     */
    private SharedPreferences prefs;
    /**
     * Created once in onCreate and reused for every submit.
     */
    private MaterialDialog loadingDialog;

    /**
     * xUtils routes clicks on the back button, the submit button and the agreement link here.
     */
    @Event(value = {R.id.btnLeft, R.id.btnSubmitAuth, R.id.tvAuthAgreement}, type = View.OnClickListener.class)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvAuthAgreement:
                // Opens the agreement screen, passing Code = Certification to choose which text it
                // shows.
                startActivity(new Intent(this, ServiceAgreementActivity.class).putExtra("Code", "Certification"));
                break;
            case R.id.btnSubmitAuth:
                // Trimmed so whitespace-only input counts as empty and stray spaces don't affect
                // the length check.
                String name = realNameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    new CustomToast(this).showMessage("请输入真实姓名");
                } else if (idCard.length() != 18) {
                    new CustomToast(this).showMessage("请输入18位身份证号码");
                } else {
                    submitCertifyInfo(name, idCard);
                }
                break;
        }
    }

    /**
     * Maps status 1, 2 and 3 to their labels, and anything else, including "0" or null, to
     * unverified.
     */
    private void showState(String status) {
        if ("1".equals(status)) {
            authStateView.setText("认证中");
        } else if ("2".equals(status)) {
            authStateView.setText("已认证");
        } else if ("3".equals(status)) {
            authStateView.setText("审核不通过");
        } else {
            authStateView.setText("未认证");
        }
        // Editing stays open for unverified and rejected (3) users so they can resubmit; status 1
        // or 2 locks both fields and hides the button.
        boolean editable = !"1".equals(status) && !"2".equals(status);
        realNameEdit.setEnabled(editable);
        idCardEdit.setEnabled(editable);
        submitButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /**
     * No loading dialog here. When state is 1, the server's values overwrite whatever is in the
     * fields; any other state changes nothing.
     */
    private void loadCertifyInfo() {
        String url = getString(R.string.server_url) + "api/wlpt/cduser/getQualitycertifyInfo?";
        RequestParams params = new RequestParams(url);
        // The username travels in the query string while the password goes in the body.
        params.addQueryStringParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
        new HttpRequestHelper(this).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.getString("state"))) {
                        JSONObject data = json.getJSONObject("data");
                        realNameEdit.setText(CommonTools.getJsonString(data, "NAME", ""));
                        idCardEdit.setText(CommonTools.getJsonString(data, "IDCARD", ""));
                        // A missing or null STATUS becomes "0", which shows as unverified and
                        // keeps the form editable.
                        String status = CommonTools.getJsonString(data, "STATUS", "0");
                        // commit writes synchronously, so the cache matches what is shown.
                        prefs.edit().putString("status", status).commit();
                        showState(status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast(AuthActivity.this).showMessage("数据解析失败");
                }
            }
        });
    }

    /**
     * Sends the trimmed name and ID number together with the stored phone and password as body
     * parameters.
     */
    private void submitCertifyInfo(String name, String idCard) {
        String url = getString(R.string.server_url) + "api/wlpt/cduser/saveQualitycertifyInfo?";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
        params.addBodyParameter("NAME", name);
        params.addBodyParameter("IDCARD", idCard);
        HttpRequestHelper helper = new HttpRequestHelper(this);
        util.requestWithDialog(this, helper, loadingDialog, "正在提交...");
        helper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissed before parsing, so a JSON error does not leave the dialog on screen.
                loadingDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    if ("1".equals(json.getString("state"))) {
                        // Caching 1 means a reopened screen starts as under review, with the form
                        // locked.
                        prefs.edit().putString("status", "1").commit();
                        new CustomToast(AuthActivity.this).showMessage("认证信息已提交，请等待审核");
                        // RESULT_OK tells the opening screen that information was submitted.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // Any other state shows the server's message and keeps the form for
                        // another try. A missing message key throws and is only logged.
                        new CustomToast(AuthActivity.this).showMessage(json.getString("message"));
                    }
                } catch (JSONException e) {
                    // Only logged here; a parse failure while loading also shows a toast.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Injection must come before any view field is used.
        x.view().inject(this);
        titleView.setText("实名认证");
        // prefs and loadingDialog must be set before showState and loadCertifyInfo, which read
        // them.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);
        loadingDialog = util.createLoadingDialog(this);
        // Shows the cached status at once, before the server answers.
        showState(prefs.getString("status", "0"));
        loadCertifyInfo();
    }
}
