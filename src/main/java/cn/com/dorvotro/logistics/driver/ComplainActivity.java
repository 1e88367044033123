/*
 * Lets a user file a complaint naming a target and a text, then posts it to the feedback endpoint.
 * onCreate sets the layout and lets xUtils inject views and click handlers. initViews then builds
 * the watcher, loading dialog and prefs before addTextWatcher registers the watcher, so that order
 * matters. The watcher keeps the submit button state and the content field current. onClick checks
 * both inputs and calls submitComplaint, whose callback parses the JSON reply and either finishes
 * the activity or shows a failure toast.
 */
package cn.com.dorvotro.logistics.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.CommonTools;
import cn.com.dorvotro.logistics.utils.CustomToast;
import cn.com.dorvotro.logistics.utils.HttpRequestHelper;
import cn.com.dorvotro.logistics.utils.LogUtil;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ComplainActivity extends BaseActivity {
    private Context context = this;
    private CommonTools tools = new CommonTools(this);


    /**
     * xUtils binds this private method to the three ids at inject time. btnRight is hidden in
     * initViews but still shares the submit path with btnSubmit.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft, R.id.btnRight,R.id.btnSubmit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
            case R.id.btnSubmit:
                String object=userEdit.getText().toString().trim();
                String text = contentEdit.getText().toString().trim();
                // The target is checked before the content, so with both empty only the target
                // message appears.
                if (TextUtils.isEmpty(object)) {
                    new CustomToast(this).showMessage("请输入投诉对象!");
                } else if (TextUtils.isEmpty(text)) {
                    new CustomToast(this).showMessage("请输入投诉内容!");
                } else {
                    // submitComplaint sends the content field kept by the watcher. Because
                    // contentEdit is non-empty here, the watcher has already run and content holds
                    // the same trimmed text.
                    submitComplaint();
                }
                break;
        }
    }

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.btnRight)
    Button rightButton;
    @ViewInject(R.id.etComplainUser)
    EditText userEdit;
    @ViewInject(R.id.etComplain)
    EditText contentEdit;
    @ViewInject(R.id.btnSubmit)
    Button submitButton;

    private void initViews() {
        titleView.setText(R.string.contact_complain);
        // The right button gets a label and white text but stays invisible, so on screen
        // submitting goes through btnSubmit.
        rightButton.setText("提交");
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setTextColor(context.getResources().getColor(R.color.white));

        watcher = new ContentTextWatcher();

        loadingDialog = tools.createLoadingDialog(context, "提交中...");

        // prefs must be ready before submitComplaint, which reads phone and password from it with
        // empty strings as defaults.
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, MODE_PRIVATE);
    }

    private void addTextWatcher() {
        // Only contentEdit is watched, so typing in userEdit alone does not re-evaluate the submit
        // button.
        contentEdit.addTextChangedListener(watcher);
    }

    private class ContentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /**
             * 当不为空时，提交按钮可用
             */
            String object = userEdit.getText().toString().trim();
            content = contentEdit.getText().toString().trim();

            // The button is disabled only when both fields are empty, and one non-empty field
            // enables it. onClick still checks each field on its own before sending.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(object)) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.btn_gray_shape);
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.background_deep_orange_mytask_selector_corner);
            }
        }
    }


    /**
     * 提交投诉信息
     */

    private void submitComplaint() {
        // 显示进度对话框
        loadingDialog.show();

        // The server base URL comes from a string resource, and the endpoint path is appended to
        // it.
        String url=getString(R.string.server_url) +"api/wlpt/feedback/saveFeedBack?" ;

        RequestParams params = new RequestParams(url);
        // USERNAME and the fixed SCANTYPE, VERSIONTYPE, TYPE and CLIENT values go in the query
        // string, while PASSWORD goes as a body parameter.
        params.addQueryStringParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
        params.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));
        params.addQueryStringParameter("CONTENT", content);
        params.addQueryStringParameter("VERSIONTYPE", String.valueOf(1));
        params.addQueryStringParameter("TYPE", "1");
        params.addQueryStringParameter("CLIENT", "1");

        // The content is sent twice, under CONTENT and TEXT_CONTENT. The target is read fresh from
        // userEdit rather than from a stored field.
        params.addQueryStringParameter("TEXT_CONTENT",content);
        params.addQueryStringParameter("COMPLAINT",userEdit.getText().toString().trim());

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this);
        httpRequestHelper.request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // 关闭进度条
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


                /**
                 * 网络连接失败
                 */
                try {
                    if (TextUtils.isEmpty(result)) {
                        new CustomToast(ComplainActivity.this).showMessage(getString(R.string.server_connected_failed));
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws when a key is absent, which lands in the catch below
                        // and shows the request_failed toast. The three values are only logged.
                        callBackMessage = jsonObject.getString("message");
                        callBackState = jsonObject.getString("state");
                        callBackCode = jsonObject.getString("code");
                        LogUtil.log("callBackMessage= " + callBackMessage + "\ncallBackState= " + callBackState + "\ncallBackCode= " + callBackCode);
                        // Only a state of exactly "1" counts as success, and any other state
                        // string shows commit_failed and keeps the screen open.
                        if ("1".equals(callBackState)) {
                            new CustomToast(ComplainActivity.this).showMessage("投诉成功!");

                            finish();
                        } else {
                            new CustomToast(ComplainActivity.this).showMessage(getString(R.string.commit_failed));
                        }
                    }
                } catch (Exception e) {
                    new CustomToast(ComplainActivity.this).showMessage(getString(R.string.request_failed));
                }
            }
        });
    }

    /**
     * Assigned in initViews, so addTextWatcher must run after it or a null watcher would be
     * registered.
     */
    private ContentTextWatcher watcher;
    /**
     * Last trimmed text of contentEdit, written by the watcher and read by submitComplaint.
     */
    private String content;
    private Dialog loadingDialog;


    /**
     * 回调数据
     */
    private String callBackCode = "";
    private String callBackMessage = "";
    private String callBackState = "";

    private SharedPreferences prefs;// 保存用户信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        // Injection must come before initViews, because initViews uses the injected views and
        // click bindings need the inflated layout.
        x.view().inject(this);

        initViews();
        addTextWatcher();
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
