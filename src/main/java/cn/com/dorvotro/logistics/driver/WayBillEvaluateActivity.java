/*
 * Shows a waybill evaluation form with an overall choice of good, medium or bad, a text comment
 * and four star ratings. loadEvaluateData reads the order and earlier evaluation from the intent
 * extras; if BuyerIsComment is "0" the form stays editable and the submit button is shown,
 * otherwise the form is filled from the extras and locked by setReadOnly. Pressing submit runs
 * submitEvaluate, which checks the order number and comment, turns the choice into "0", "1" or
 * "2", truncates each rating to a whole number and passes everything to uploadEvaluate.
 */
package cn.com.dorvotro.logistics.driver;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.entity.SharedPrefNames;
import cn.com.dorvotro.logistics.utils.LogUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import base.stats.page.PageStatistics;

/**
 * 运单评价
 */

public class WayBillEvaluateActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    TextView titleText;

    @ViewInject(R.id.rbGood)
    RadioButton goodRadio;
    @ViewInject(R.id.rbMedium)
    RadioButton mediumRadio;
    @ViewInject(R.id.rbBad)
    RadioButton badRadio;
    @ViewInject(R.id.rgEvaluateType)
    RadioGroup evaluateTypeGroup;
    @ViewInject(R.id.etEvaluate)
    EditText evaluateEdit;

    @ViewInject(R.id.rBarServiceAttitude)
    RatingBar serviceRating;
    @ViewInject(R.id.rBarTransportCosts)
    RatingBar costRating;
    @ViewInject(R.id.rBarTransportLimitation)
    RatingBar timeRating;
    @ViewInject(R.id.rBarGoodsSafety)
    RatingBar safetyRating;

    @ViewInject(R.id.btnApllyEvaluate)
    Button applyButton;


    //region data
    private Context context = WayBillEvaluateActivity.this;

    private String orderNum;
    /**
     * Replaced in loadEvaluateData by the BuyerIsComment extra, which decides between the editable
     * and the read-only form.
     */
    private String buyerIsComment = "0";

    /**
     * These fields hold the earlier evaluation read from the extras and are used only to fill the
     * read-only form.
     */
    private String sellerCommentType;
    private float servicePoint;
    private float transportCostPoint;
    private float transportLimitPoint;
    private float goodsSafetyPoint;
    private String commentContent;

    //endregion


    //region CreateButtonEvents
    private void submitEvaluate() {
        // Without an order number nothing is validated or sent.
        if (TextUtils.isEmpty(orderNum)) {
            Toast.makeText(context, "订单号为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Starts as "0", so with no radio button checked the evaluation counts as good.
        String evaluateResult = "0";
        switch (evaluateTypeGroup.getCheckedRadioButtonId()) {
            case R.id.rbGood:
                evaluateResult = "0";
                break;
            case R.id.rbMedium:
                evaluateResult = "1";
                break;
            case R.id.rbBad:
                evaluateResult = "2";
                break;
        }
        String evaluateContent = evaluateEdit.getText().toString().trim();
        if (TextUtils.isEmpty(evaluateContent)) {
            Toast.makeText(context, "评价内容不能为空！", Toast.LENGTH_SHORT).show();
            evaluateEdit.requestFocus();
            return;
        }
        // Counted after trim on UTF-16 chars, so each Chinese character counts as one; "  abc  "
        // becomes 3 chars and is rejected.
        if (evaluateContent.length() < 10) {
            Toast.makeText(context, "评价内容不少于10个字符！", Toast.LENGTH_SHORT).show();
            evaluateEdit.requestFocus();
            return;
        }
        float serviceAttitude = serviceRating.getRating();
        float transportCost = costRating.getRating();
        float transportTime = timeRating.getRating();
        float goodsSafe = safetyRating.getRating();

        // This tab-separated text is only logged and is not what gets submitted.
        String comment = evaluateResult + "\t"
                + "服务态度：" + serviceAttitude
                + "运输费用：" + transportCost
                + "运输时效：" + transportTime
                + "货物安全：" + goodsSafe;

        LogUtil.log("评价内容：" + comment);

        // Each rating is truncated by the int cast, so a rating of 3.5 is sent as "3".
        uploadEvaluate(evaluateContent,
                evaluateResult,
                String.valueOf((int) serviceAttitude),
                String.valueOf((int) transportCost),
                String.valueOf((int) transportTime),
                String.valueOf((int) goodsSafe));
    }

    private void uploadEvaluate(final String content, final String type,
                                final String serviceAttitude, final String transportCost,
                                final String transportTime, final String goodsSafety) {
    }
    //endregion


    private void loadEvaluateData() {
        // getExtras() is dereferenced directly, so the activity must be started with extras;
        // OrderNum, SupplierID and BuyerIsComment are read from them.
        titleText.setText(R.string.title_waybill_evaluate);

        getSharedPreferences(SharedPrefNames.userInfoPrefsName, 0);
        orderNum = getIntent().getExtras().getString("OrderNum");
        getIntent().getExtras().getString("SupplierID");
        buyerIsComment = getIntent().getExtras().getString("BuyerIsComment");
        // Any value other than "0", including a missing extra, takes the read-only branch.
        if ("0".equals(buyerIsComment)) {
            applyButton.setVisibility(View.VISIBLE);
        } else {
            sellerCommentType = getIntent().getExtras().getString("SellerCommentResultType");

            // The read-only branch expects all four point extras as numeric strings, since each is
            // parsed with Float.parseFloat.
            servicePoint = Float.parseFloat(getIntent().getExtras().getString("ServiceAttitudePoint"));
            transportCostPoint = Float.parseFloat(getIntent().getExtras().getString("TransportationCostPoint"));
            transportLimitPoint = Float.parseFloat(getIntent().getExtras().getString("TransportLimitationPoint"));
            goodsSafetyPoint = Float.parseFloat(getIntent().getExtras().getString("GoodsSafetyPoint"));

            commentContent = getIntent().getExtras().getString("CommentContent");

            // An unknown type clears all three radio buttons instead of picking one.
            if ("0".equals(sellerCommentType)) {
                goodRadio.setChecked(true);
            } else if ("1".equals(sellerCommentType)) {
                mediumRadio.setChecked(true);
            } else if ("2".equals(sellerCommentType)) {
                badRadio.setChecked(true);
            } else {
                goodRadio.setChecked(false);
                mediumRadio.setChecked(false);
                badRadio.setChecked(false);
            }
            evaluateEdit.setText(commentContent);
            serviceRating.setRating(servicePoint);
            costRating.setRating(transportCostPoint);
            timeRating.setRating(transportLimitPoint);
            safetyRating.setRating(goodsSafetyPoint);

            setReadOnly();
        }
    }

    /**
     * Blocks every input: radios stop taking clicks, the text box is disabled, ratings become
     * display-only and the submit button is hidden.
     */
    private void setReadOnly(){
        goodRadio.setClickable(false);
        mediumRadio.setClickable(false);
        badRadio.setClickable(false);
        evaluateEdit.setEnabled(false);
        serviceRating.setIsIndicator(true);
        costRating.setIsIndicator(true);
        timeRating.setIsIndicator(true);
        safetyRating.setIsIndicator(true);

        applyButton.setVisibility(View.GONE);
    }

    //region Initialization
    @Event(type = View.OnClickListener.class,
            value = {R.id.btnLeft, R.id.btnApllyEvaluate,})
    private void onClick(View v) {
        // btnLeft closes the screen, and the submit button runs the validation in submitEvaluate.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnApllyEvaluate:
                submitEvaluate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before loadEvaluateData because it writes to the injected views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill_evaluate);
        x.view().inject(this);
        loadEvaluateData();
    }

    @Override
    protected void onPause() {
        // The page-statistics pause and resume calls are paired with the activity lifecycle.
        super.onPause();
        PageStatistics.onPagePause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onPageResume(this);
    }
    //endregion
}
