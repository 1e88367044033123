/*
 * Popup that shows a waybill's fees. The constructor inflates the layout, fills the annotated view
 * fields by xUtils injection and makes the close button dismiss the window. Callers then pass the
 * waybill JSON to bindFeeInfo, which writes the code and seven-odd amounts into the text views.
 * They pass the two row lists to showOtherList and showAdjustList, each shown through a
 * WaybillAdjustSimpleAdapter in a MyListView. A MyListView grows to hold every row instead of
 * scrolling on its own.
 */
package cn.com.dorvotro.logistics.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dorvotro.logistics.adapter.WaybillAdjustSimpleAdapter;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.view.MyListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 运单费用明细弹窗：运费、其他费用、调整项和应收运费
 */
public class SettleWaybillFeeWindow extends PopupWindow {
    @ViewInject(R.id.tvWaybillNumber)
    TextView waybillNumberText;
    @ViewInject(R.id.tvTransMoney)
    TextView transMoneyText;
    @ViewInject(R.id.tvTotalOtherMoney)
    TextView totalOtherMoneyText;
    @ViewInject(R.id.tvTotalMoney)
    TextView totalMoneyText;
    @ViewInject(R.id.tvPreMoney)
    TextView preMoneyText;
    @ViewInject(R.id.tvAdjustMoney)
    TextView adjustMoneyText;
    @ViewInject(R.id.tvReceiMoney)
    TextView receiMoneyText;
    @ViewInject(R.id.lvOther)
    MyListView otherListView;
    @ViewInject(R.id.lvAdjust)
    MyListView adjustListView;
    @ViewInject(R.id.btnClose)
    Button closeButton;

    private final Context context;

    public SettleWaybillFeeWindow(Context context) {
        // Full width, as tall as its content, and focusable, so the popup takes input such as the
        // back key while shown.
        super(LayoutInflater.from(context).inflate(R.layout.settle_waybill_fee_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // Injection needs the content view that super has just set; until it runs, every
        // @ViewInject field is null and the listener line below would throw.
        x.view().inject(this, getContentView());
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 运单的费用合计（金额单位：分） */
    public void bindFeeInfo(JSONObject waybill) {
        // Missing keys fall back to "" for the code and to "0" for each amount, so the formatters
        // always receive a string.
        waybillNumberText.setText(CommonTools.getJsonString(waybill, "waybillCode", ""));
        transMoneyText.setText(util.formatYuan(CommonTools.getJsonString(waybill, "transportFee", "0")));
        // The other-fee total and the adjustment total go through formatSignedYuan; the remaining
        // amounts go through formatYuan.
        totalOtherMoneyText.setText(util.formatSignedYuan(CommonTools.getJsonString(waybill, "totalOtherFee", "0")));
        totalMoneyText.setText(util.formatYuan(CommonTools.getJsonString(waybill, "totalFee", "0")));
        preMoneyText.setText(util.formatYuan(CommonTools.getJsonString(waybill, "prepayment", "0")));
        adjustMoneyText.setText(util.formatSignedYuan(CommonTools.getJsonString(waybill, "totalAdjustFee", "0")));
        receiMoneyText.setText(util.formatYuan(CommonTools.getJsonString(waybill, "totalPayableFee", "0")));
    }

    /** 其他费用 */
    public void showOtherList(List<HashMap<String, String>> otherFees) {
        // Each call sets a fresh adapter, replacing any rows shown before.
        otherListView.setAdapter(new WaybillAdjustSimpleAdapter(context, otherFees));
    }

    /** 加扣款项 */
    public void showAdjustList(List<HashMap<String, String>> adjustments) {
        // Works like showOtherList, but fills the adjustment list.
        adjustListView.setAdapter(new WaybillAdjustSimpleAdapter(context, adjustments));
    }
}
