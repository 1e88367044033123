/*
 * Shows settlement rows, each a map of string fields, as checkable items and enforces the rules
 * for ticking several rows together. The constructor keeps the caller's list, or an empty one for
 * null, and each accepted tick or untick writes the row's SETTLE_BILL_IS_CHECK flag in place. The
 * selection state lives in the activity: the plan pay date of the last accepted tick, the
 * repayment date stored while none was set, and the selected payer value. The match checks read
 * that state back. onItemChecked runs the checks in a fixed order and refuses a tick by unticking
 * the box. updateItemStyle greys rows using the same checks, and every change posts 3002 to the
 * activity's handler.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdvanceAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private AdvanceActivity activity;
    /**
     * Held by reference, not copied, so flag writes in onItemChecked and onItemUnchecked change
     * the caller's own maps.
     */
    private List<Map<String, String>> dataList;

    /**
     * Fields are filled by xUtils injection from the id on each annotation; since holders are
     * reused, every bind sets the texts, box state and backgrounds again.
     */
    class AdvanceItemHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tvDate)
        TextView dateText;
        @ViewInject(R.id.tvMoney)
        TextView moneyText;
        @ViewInject(R.id.tvPlanPayDate)
        TextView planPayDateText;
        @ViewInject(R.id.llView)
        LinearLayout itemLayout;
        @ViewInject(R.id.cbCheck)
        CheckBox checkBox;
        @ViewInject(R.id.llMainView)
        LinearLayout mainLayout;
        public AdvanceItemHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public AdvanceAdapter(AdvanceActivity activity, List<Map<String, String>> dataList) {
        this.activity = activity;
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<>();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.advance_adapter, parent, false);
        AdvanceItemHolder holder = new AdvanceItemHolder(view);
        return holder;
    }
    /**
     * Listeners are bound before data. With flags of 0 or 1, bindData's later setChecked writes
     * the state bindListener already set, and an unchanged state does not fire the new listener.
     */
    @Override
    public void l(RecyclerView.ViewHolder holder, final int position) {
        final AdvanceItemHolder itemHolder = (AdvanceItemHolder)holder;
        bindListener(itemHolder,position);
        bindData(itemHolder, position);
    }

    /**
     * 数据绑定
     * @param itemHolder
     * @param position
     */
    private void bindData(AdvanceItemHolder itemHolder, int position) {
        final Map<String, String> dataObj = dataList.get(position);
        // Shows the waybill range as begin date, the 至 separator, then end date; a missing key
        // appears as the text "null" through string concatenation.
        String date = dataObj.get("waybillBeginDate")+"至"+dataObj.get("waybillEndDate");
        itemHolder.dateText.setText(date);
        itemHolder.moneyText.setText(util.formatYuan(dataObj.get("settlementAmount")));
        itemHolder.planPayDateText.setText(dataObj.get("planPayDate"));
        // The flag must be a numeric string, since Integer.valueOf throws on null or non-numeric
        // text; 1 ticks the box and any other number unticks it.
        if (Integer.valueOf(dataObj.get("SETTLE_BILL_IS_CHECK")) == 1)
            itemHolder.checkBox.setChecked(true);
        else
            itemHolder.checkBox.setChecked(false);

        // Runs last so the background reflects the activity's current selection state and not only
        // this row's flag.
        updateItemStyle(itemHolder, dataObj);
    }

    /**
     * 监听绑定
     * @param itemHolder
     * @param position
     */
    private void bindListener(AdvanceItemHolder itemHolder, int position) {
        final AdvanceItemHolder holder = itemHolder;
        final Map<String, String> dataObj = dataList.get(position);
        // Removing the listener first keeps the setChecked calls below from firing the listener
        // left by the row this reused holder showed before, which would change that row's flag.
        itemHolder.checkBox.setOnCheckedChangeListener(null);
        String item = dataObj.get("SETTLE_BILL_IS_CHECK");
        // Any flag other than "0" shows as ticked here.
        if (item.equals(String.valueOf(0))){
            itemHolder.checkBox.setChecked(false);
        }else {
            itemHolder.checkBox.setChecked(true);
        }
        // Fires on user taps and also on the setChecked(false) used to refuse a tick, so each
        // refusal runs onItemUnchecked for the same row.
        itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("po",""+position);
                if (isChecked) {
                    onItemChecked(holder, dataObj);

                } else {
                    onItemUnchecked(dataObj);
                }
            }
        });
        // A tap on the row body rather than the box hands the row map to the activity as message
        // 3001.
        itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3001;
                message.obj = dataObj;
                activity.getHandler().sendMessage(message);
            }
        });
    }

    /**
     * 取消勾选
     * @param dataObj
     */
    private void onItemUnchecked(Map<String, String> dataObj) {
        dataObj.put("SETTLE_BILL_IS_CHECK", String.valueOf(0));

        List<Map<String, String>> checkedList = activity.getCheckedBills();
        // The flag is cleared first. When no checked bills remain, the stored plan pay date,
        // repayment date and payer are reset, so the next tick is judged with no stored selection.
        if (checkedList.size() ==0){
            activity.setSettleId(null);
            activity.setWithdrawId(null);
            activity.setSelectedPosition(-1);
        }
        Message message = Message.obtain();
        message.what = 3002;
        activity.getHandler().sendMessage(message);
    }

    /**
     * 勾选
     * @param holder
     * @param dataObj
     */
    private void onItemChecked(AdvanceItemHolder holder, Map<String, String> dataObj) {
        // settleId holds the plan pay date of the last accepted tick and withdrawId the repayment
        // date stored while it was empty; both are read before any check.
        String withdrawId = activity.getWithdrawId();
        String settleId =activity.getSettleId();
        //已选中的单子
        List<Map<String, String>> manys  = activity.getCheckedBills();


        // For a user tick the flag is still "0" here, so the amount rule applies. It refuses when
        // the credit is 0 or when the already checked amounts reach the credit. The new row's own
        // amount is not added.
        if(isAmountCovered(manys) && dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
            util.showToast(activity,"累计勾选金额不能大于可用金额！");
            holder.checkBox.setChecked(false);
            return;
        }
        // The date and payer rules apply only once another bill is checked. Each refusal unticks
        // the box, which then runs through onItemUnchecked.
        if(manys.size()> 0){
            if (!isPlanPayDateMatch(settleId,dataObj)  ){
                util.showToast(activity,"您试图勾选的结算单计划付款日期和已勾选结算单的计划付款日期不一致，请勾选计划付款日期一致的结算单！");
                holder.checkBox.setChecked(false);
                return;
            }
            if (!isRepaymentDateMatch(withdrawId,dataObj)){
                util.showToast(activity,"不可勾选！");
                holder.checkBox.setChecked(false);
                return;
            }
            if(!isSubsidizeMatch(dataObj)){
                util.showToast(activity,"您试图勾选的结算单付息方和已勾选结算单的付息方不一致，请勾选付息方一致的结算单！");
                holder.checkBox.setChecked(false);
                return;
            }
        }
        // This also runs for the first tick, when no plan pay date is stored yet, so the first tick
        // too must take the largest matching row of its bill.
        if (!isLargestAmount(dataObj,settleId,withdrawId) && dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
            util.showToast(activity,"您试图勾选的结算单金额不是账单中最大金额，请勾选本账单中最大金额的结算单！");
            holder.checkBox.setChecked(false);
            return;
        }
        // Reached only when every rule passes. The plan pay date is overwritten on each tick,
        // while the repayment date is kept once set.
        activity.setSettleId(dataObj.get("planPayDate"));
        if(TextUtils.isEmpty(activity.getWithdrawId())){
            activity.setWithdrawId(dataObj.get("repaymentDate"));
        }

        // A row with no payer value leaves an existing payer selection as it is, or resets it to
        // -1 (any payer) when nothing else is checked; otherwise the row's value, parsed as an
        // integer, becomes the selection.
        if(TextUtils.isEmpty(dataObj.get("isSubsidize"))){
            if (manys.size() == 0) {
                activity.setSelectedPosition(-1);
            }
        }else{
            activity.setSelectedPosition(Integer.valueOf(dataObj.get("isSubsidize")));
        }

        // The flag is set only after the checks, so manys and the checks above saw this row as
        // unticked.
        dataObj.put("SETTLE_BILL_IS_CHECK", String.valueOf(1));

        Message message = Message.obtain();
        message.what = 3002;
        activity.getHandler().sendMessage(message);

    }

    /**
     * 是否超过可用金额
     * @param manys
     */
    private boolean isAmountCovered( List<Map<String, String>> manys) {
        long allMoney = 0;
        long availableAmount = activity.getAvailableCredit();
        // A credit of 0 refuses every tick, even the first one, while an empty checked list with
        // credit passes.
        if(availableAmount==0L){
            return true;
        }

        if (manys == null || manys.size()==0){
            return false;
        }
        // Example: credit 1000 with checked bills of 600 and 400 sums to 1000, which is not below
        // the credit, so the method returns true and the next tick is refused; with only the 600
        // bill it returns false.
        for (int i=0; i<manys.size(); i++){
            // Amounts must be whole numbers in string form; Long.valueOf throws on decimals or
            // null.
            long amount = Long.valueOf(manys.get(i).get("settlementAmount"));
            allMoney = allMoney + amount;
        }
        if (allMoney >= activity.getAvailableCredit()) {
            return manys.size() != 0 ? true : false;
        }
        return false;
    }

    /**
     * 是否为最大金额
     * @param dataObj
     * @param settleId
     * @param withDrawId
     */
    private boolean isLargestAmount(Map<String, String> dataObj,String settleId,String withDrawId) {
        // A row is refused while its bill (same pyaAccountBillId) holds a larger unticked row that
        // fits the stored plan pay date, repayment date and payer. Example: a bill has rows of 500
        // and 800, both unticked and matching. The 500 row is refused until the 800 row is ticked.
        String accountId = dataObj.get("pyaAccountBillId");
        long amount = Long.valueOf(dataObj.get("settlementAmount"));
        if (dataList == null || dataList.size() == 0) {
            return true;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, String> orderObj = dataList.get(i);
                long item = Long.valueOf(orderObj.get("settlementAmount"));
                if (accountId.equals(orderObj.get("pyaAccountBillId"))) {
                    if (item > amount){
                        // isSubsidizeMatch is false for ticked rows, so a larger row that is
                        // already ticked never blocks; only an unticked larger row passing all
                        // three checks does.
                        if (isPlanPayDateMatch(settleId,orderObj) && isRepaymentDateMatch(withDrawId,orderObj) && isSubsidizeMatch(orderObj)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * 计划还款日是否一致
     * @param repaymentDate
     * @param dataObj
     */
    private boolean isRepaymentDateMatch(String repaymentDate,Map<String, String> dataObj) {

        if(dataObj==null){
            return false;
        }

        if (TextUtils.isEmpty(repaymentDate)) {
            return true;
        } else {
            // A row with no repayment date matches any stored date. A different date still passes
            // when the row is already ticked, so ticked rows never fail this rule. Example: stored
            // date A and an unticked row with date B gives false.
            if(!TextUtils.isEmpty(dataObj.get("repaymentDate"))){
                if (repaymentDate.trim().equals(dataObj.get("repaymentDate").trim())){
                    return true;
                }else if(!dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
                    return true;
                }else{
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 计划付款日是否一致
     * @param settleDate
     * @param dataObj
     */
    private boolean isPlanPayDateMatch(String settleDate, Map<String, String> dataObj) {

        // As in the repayment check, no stored date matches every row. A non-empty stored date
        // needs a non-null planPayDate on the row.
        if (TextUtils.isEmpty(settleDate)) {
            return true;
        }

        if(dataObj==null){
            return false;
        }
        // Both dates are trimmed before comparing; a ticked row passes even when its date differs.
        if (settleDate ==null || settleDate.trim().equals(dataObj.get("planPayDate").trim())) {
            return true;
        }
        if (!dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
            return true;
        }

        return false;
    }

    /**
     * 付息方是否一致
     * @param dataObj
     */
    private boolean isSubsidizeMatch(Map<String, String> dataObj){
        if(dataObj==null){
            return false;
        }

        // True only for an unticked row whose payer matches; a ticked row returns false whatever
        // its payer.
        if (isSubsidizeIdMatch(dataObj.get("isSubsidize")) && dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
            return true;
        }
        return false;
    }

    /**
     * 付息方是否一致
     */
    private boolean isSubsidizeIdMatch(String isSubsidize) {
        // Example: with selected position 1, a row value "1" matches and "0" does not. An empty
        // row value, or a selection of -1, matches everything. A non-numeric value throws in
        // Integer.valueOf.
        if(TextUtils.isEmpty(isSubsidize)){
            return true;
        }
        if (activity.getSelectedPosition() == -1){
            return true;
        }
        return Integer.valueOf(isSubsidize) == activity.getSelectedPosition() ? true : false;
    }

    /**
     * item 的背景
     */
    private void updateItemStyle(AdvanceItemHolder itemHolder,
                         Map<String, String> dataObj) {

        // Resetting to the normal look first matters because holders are reused; a grey background
        // would otherwise carry over to a row that passes.
        itemHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        itemHolder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_deep_white_mytask_selector_corner));

        // A grey row is one a tick would refuse on dates, payer or size. The rules are tried in
        // onItemChecked's order, and the first failure returns.
        String settleId = activity.getSettleId();
        String withdrawId = activity.getWithdrawId();

        //计划付款日期不匹配
        if(!TextUtils.isEmpty(settleId) && !isPlanPayDateMatch(settleId, dataObj)){
            itemHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.advance_gray_olor));
            itemHolder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_deep_advance_black_selector_corner));

            return;
        }

        if(!TextUtils.isEmpty(withdrawId) && !isRepaymentDateMatch(withdrawId, dataObj)){

            itemHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.advance_gray_olor));
            itemHolder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_deep_advance_black_selector_corner));

            return;
        }


        // Uses the id check rather than isSubsidizeMatch, so a ticked row with a different payer
        // value is greyed too.
        if(activity.getSelectedPosition()!=-1 && !isSubsidizeIdMatch(dataObj.get("isSubsidize")) ){
            itemHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.advance_gray_olor));
            itemHolder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_deep_advance_black_selector_corner));

            return;
        }

        // Only unticked rows can be greyed for size, matching the condition in onItemChecked.
        if(!isLargestAmount(dataObj,settleId,withdrawId) && dataObj.get("SETTLE_BILL_IS_CHECK").equals(String.valueOf(0))){
            itemHolder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.advance_gray_olor));
            itemHolder.itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_deep_advance_black_selector_corner));

            return;
        }


    }

    @Override
    public int z() {
        return dataList.size();
    }

}
