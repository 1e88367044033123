/*
 * Shows one loan bill per row from a list of string maps, reading the keys LOAN_BILL_ID,
 * STATEMENT_ID, APPLY_AMOUNT and APPLY_TIME. A row view is inflated only when none is offered for
 * reuse. Its holder is kept in the view tag, and xUtils fills the holder's text views from their
 * annotations.
 */
package cn.com.dorvotro.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dorvotro.logistics.driver.R;

import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 融资单列表：融资单号、对账单号、申请金额和申请时间
 */
public class LoanBillListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Kept by reference, so after the caller changes the list it must call notifyDataSetChanged
     * before rows show the change.
     */
    private final List<Map<String, String>> items;

    public LoanBillListAdapter(Context context, List<Map<String, String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoanBillHolder holder;
        // A recycled row already carries its holder in the tag, so inflation and view lookup run
        // only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.loan_bill_list_adapter, parent, false);
            holder = new LoanBillHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LoanBillHolder) convertView.getTag();
        }
        Map<String, String> item = items.get(position);
        // A missing key gives null, which TextView shows as empty.
        holder.loanBillIdText.setText(item.get("LOAN_BILL_ID"));
        holder.statementIdText.setText(item.get("STATEMENT_ID"));
        // The amount is shown as received, behind a yuan sign; a missing key prints "¥null"
        // because string concatenation turns null into that text.
        holder.applyAmountText.setText("¥" + item.get("APPLY_AMOUNT"));
        holder.applyTimeText.setText(item.get("APPLY_TIME"));
        return convertView;
    }

    class LoanBillHolder {
        @ViewInject(R.id.tvLoanBillId)
        TextView loanBillIdText;
        @ViewInject(R.id.tvStatementId)
        TextView statementIdText;
        @ViewInject(R.id.tvApplyAmount)
        TextView applyAmountText;
        @ViewInject(R.id.tvApplyTime)
        TextView applyTimeText;

        LoanBillHolder(View view) {
            // Binds each ViewInject field to the child view with that id inside this row.
            x.view().inject(this, view);
        }
    }
}
