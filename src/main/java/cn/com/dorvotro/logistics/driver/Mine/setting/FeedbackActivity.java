/*
 * Lets the user type feedback and submits it to the feedback endpoint. FeedbackTextWatcher keeps
 * feedbackContent in step with the trimmed text and enables or greys out the submit button.
 * submitFeedback later sends that field, so the watcher is the only path that fills it. Clicks on
 * the back, right and submit buttons reach one xUtils-bound handler, which rejects blank input
 * with a toast before submitting. On success the screen shows a toast and finishes; otherwise the
 * server message or a retry toast is shown.
 */
package cn.com.dorvotro.logistics.driver.Mine.setting;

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
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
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
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    TextView titleView;
    @ViewInject(R.id.btnRight)
    Button rightButton;
    @ViewInject(R.id.etFeedback)
    EditText feedbackEdit;
    @ViewInject(R.id.btnSubmitFeedback)
    Button submitButton;
    private Context context = this;
    private CommonTools commonTools = new CommonTools(this);
    /**
     * Written only by afterTextChanged, and it holds the trimmed text that submitFeedback sends.
     */
    private String feedbackContent;
    private Dialog submitDialog;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        x.view().inject(this);
        initViews();
        // Must follow initViews, because watcher is created there.
        addListeners();
    }

    private FeedbackTextWatcher watcher;

    private void initViews() {
        titleView.setText(R.string.feedback);
        rightButton.setText("提交");
        // Hidden from view, although onClick still treats a tap on it like the submit button.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setTextColor(context.getResources().getColor(R.color.white));
        watcher = new FeedbackTextWatcher();
        submitDialog = commonTools.createLoadingDialog(context, "提交中...");
        prefs = getSharedPreferences(SharedPrefNames.userInfoPrefsName, Context.MODE_PRIVATE);


    }

    private void addListeners() {
        feedbackEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btnLeft, R.id.btnRight, R.id.btnSubmitFeedback})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
            case R.id.btnSubmitFeedback:
                // Checks the edit text itself instead of feedbackContent, so whitespace-only input
                // such as three spaces trims to empty and is rejected.
                if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
                    new CustomToast(context).showMessage("请填写意见!");
                } else {
                    submitFeedback();
                }
                break;
        }
    }

    private void submitFeedback() {

        submitDialog.show();

        String url = getString(R.string.server_url) + "api/wlpt/feedback/saveFeedBack?";
        RequestParams params = new RequestParams(url);
        // Unlike the bank card screens, missing preferences are sent here as empty strings, not
        // null.
        params.addBodyParameter("USERNAME", prefs.getString("phone", ""));
        params.addBodyParameter("PASSWORD", prefs.getString("password", ""));
        params.addQueryStringParameter("SCANTYPE", getString(R.string.SCANTYPE));
        // The same trimmed text is sent both as CONTENT and as TEXT_CONTENT.
        params.addQueryStringParameter("CONTENT", feedbackContent);
        params.addQueryStringParameter("VERSIONTYPE", String.valueOf(1));
        params.addQueryStringParameter("TYPE", "2");
        params.addQueryStringParameter("CLIENT", "1");
        params.addQueryStringParameter("TEXT_CONTENT", feedbackContent);
        params.addQueryStringParameter("COMPLAINT", "");
        new HttpRequestHelper(context).request(params, false, new HttpRequestHelper.ResultCallback() {
            @Override
            public void onResult(String result) {
                // Dismissed before parsing, so the dialog closes whether or not the reply parses.
                submitDialog.dismiss();
                try {
                    JSONObject jsonRoot = new JSONObject(result);
                    String state = jsonRoot.getString("state");
                    jsonRoot.getString("code");
                    String message = jsonRoot.getString("message");

                    if ("1".equals(state)) {
                        new CustomToast(FeedbackActivity.this).showMessage("反馈成功，感谢您的建议!");
                        finish();
                    } else {
                        new CustomToast(FeedbackActivity.this).showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that lacks state, code or message, ends
                    // here.
                    new CustomToast(FeedbackActivity.this).showMessage("提交失败，请稍后重试!");
                }
            }
        });
    }

    /**
     * Controls both feedbackContent and the submit button's enabled state and background, and only
     * afterTextChanged does any work.
     */
    private class FeedbackTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            feedbackContent = feedbackEdit.getText().toString().trim();
            // For example, typing two spaces, then "ok", then a space stores "ok" and enables the
            // orange button. Deleting back to spaces stores an empty string and greys the button
            // out.
            if (!TextUtils.isEmpty(feedbackContent)) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.background_deep_orange_mytask_selector_corner);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.btn_gray_shape);
            }
        }
    }
}
