/*
 * Lists withdrawal applications, each an ApplyWithdrawalEntity, with action buttons and detail
 * rows chosen by the entity's status. For each bind, bindButtons hides all four buttons, attaches
 * fresh listeners and then shows the set for the status. bindRecordData likewise hides the
 * optional rows before showing the ones the status needs. Each button posts its own code to the
 * activity's handler with the entity as payload: contract 3001, detail 3002, cancel 3003, apply
 * 3004. Tapping the fail row shows the failure reason.
 */
package cn.com.dorvotro.logistics.adapter;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.dorvotro.logistics.driver.HomePage.advance.AdvanceRecordActivity;
import cn.com.dorvotro.logistics.driver.R;
import cn.com.dorvotro.logistics.entity.ApplyWithdrawalEntity;
import cn.com.dorvotro.logistics.utils.util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AdvanceRecordAdapter extends com.marshalchen.ultimaterecyclerview.d_2 {
    private AdvanceRecordActivity activity;
    private List<ApplyWithdrawalEntity> dataList;

    /**
     * Keeps the caller's list by reference; null becomes an empty list.
     */
    public AdvanceRecordAdapter(AdvanceRecordActivity activity, List<ApplyWithdrawalEntity> dataList) {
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
        View view = inflater.inflate(R.layout.advance_record_adapter, parent, false);
        AdvanceRecordHolder holder = new AdvanceRecordHolder(view);
        return holder;
    }

    @Override
    public void l(RecyclerView.ViewHolder holder, final int position) {
        AdvanceRecordHolder recordHolder = (AdvanceRecordHolder)holder;
        bindButtons(recordHolder, position);
        bindRecordData(recordHolder, position);
    }

    private void bindButtons(AdvanceRecordHolder holder, int position) {
        final ApplyWithdrawalEntity entity = dataList.get(position);
        // Everything starts hidden because holders are reused; a button shown for an earlier row's
        // status would otherwise stay visible.
        holder.contractButton.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.applyButton.setVisibility(View.GONE);

        holder.contractButton.setOnClickListener(null);
        holder.detailButton.setOnClickListener(null);
        holder.cancelButton.setOnClickListener(null);
        holder.applyButton.setOnClickListener(null);
        holder.failLayout.setOnClickListener(null);

        // Each listener captures this bind's entity, so a tap reports the row currently shown and
        // not the one the holder held before.
        holder.contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3001;
                message.obj = entity;
                activity.getHandler().sendMessage(message);
            }
        });
        holder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3002;
                message.obj = entity;
                activity.getHandler().sendMessage(message);
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3003;
                message.obj = entity;
                activity.getHandler().sendMessage(message);
            }
        });
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = Message.obtain();
                message.what = 3004;
                message.obj = entity;
                activity.getHandler().sendMessage(message);
            }
        });
        // A null or empty failure reason only shows a short toast; otherwise the reason is shown
        // in an alert dialog.
        holder.failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(entity.getFailReason())) {
                    util.showToast(activity, "空");
                } else {
                    util.createAlertDialog(activity, entity.getFailReason()).show();
                }
            }
        });

        // Status 0 shows cancel, apply and detail. Statuses 1 to 7, 10 and 12 show only detail, 8
        // shows contract and detail, and 11 shows apply and detail. Any other value, such as 9,
        // leaves all four buttons hidden.
        switch (entity.getApplyWithdrawalStatus()) {
            case 0:
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case 8:
                holder.contractButton.setVisibility(View.VISIBLE);
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            case 11:
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.detailButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindRecordData(AdvanceRecordHolder holder, int position) {
        ApplyWithdrawalEntity entity = dataList.get(position);
        // The optional rows are hidden and the button bar shown first, which undoes what an
        // earlier status set on a reused holder.
        holder.actualLayout.setVisibility(View.GONE);
        holder.loanDateLayout.setVisibility(View.GONE);
        holder.failLayout.setVisibility(View.GONE);
        holder.buttonLayout.setVisibility(View.VISIBLE);

        // Every text is filled whatever the status; the switch below only changes which rows are
        // visible.
        holder.projectNameText.setText(entity.getProductName());
        // The label comes from util.getPayStatusLabel, keyed by the same status integer the
        // switches use.
        holder.statusText.setText(util.getPayStatusLabel(entity.getApplyWithdrawalStatus()));
        holder.applyNumText.setText(entity.getApplyWithdrawalId());
        holder.advanceMoneyText.setText(util.formatYuan(entity.getWithdrawalAmount()));
        holder.realMoneyText.setText(util.formatYuan(entity.getActualLoanAmount()));
        holder.applyDateText.setText(entity.getApplyWithdrawalTime());
        holder.loanDateText.setText(entity.getLoanDate());

        // Statuses 1 to 6 and 8 show the actual amount and loan date rows. Status 7 shows those
        // plus the fail row, whose tap shows the reason. Statuses 9 and 10 hide the button bar,
        // and other values keep the defaults set above. Example: status 7 ends with all three rows
        // visible and, from bindButtons, only the detail button.
        switch (entity.getApplyWithdrawalStatus()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                holder.actualLayout.setVisibility(View.VISIBLE);
                holder.loanDateLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                holder.actualLayout.setVisibility(View.VISIBLE);
                holder.loanDateLayout.setVisibility(View.VISIBLE);
                holder.failLayout.setVisibility(View.VISIBLE);
                break;
            case 9:
            case 10:
                holder.buttonLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int z() {
        return dataList.size();
    }
    /**
     * Views are filled by xUtils injection from the annotated ids. failLayout gets its listener in
     * bindButtons and its visibility in bindRecordData, so both steps must run on each bind.
     */
    class AdvanceRecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.btnContract)
        Button contractButton;
        @ViewInject(R.id.btnDetail)
        Button detailButton;
        @ViewInject(R.id.btnCancel)
        Button cancelButton;
        @ViewInject(R.id.btnApply)
        Button applyButton;
        @ViewInject(R.id.llActual)
        LinearLayout actualLayout;
        @ViewInject(R.id.llLoanDate)
        LinearLayout loanDateLayout;
        @ViewInject(R.id.llFail)
        LinearLayout failLayout;
        @ViewInject(R.id.llBtnDir)
        LinearLayout buttonLayout;
        @ViewInject(R.id.tvProjectName)
        TextView projectNameText;
        @ViewInject(R.id.tvStatus)
        TextView statusText;
        @ViewInject(R.id.tvAppliNum)
        TextView applyNumText;
        @ViewInject(R.id.tvAdvanceMoney)
        TextView advanceMoneyText;
        @ViewInject(R.id.tvRealMoney)
        TextView realMoneyText;
        @ViewInject(R.id.tvApplyDate)
        TextView applyDateText;
        @ViewInject(R.id.tvLoanDate)
        TextView loanDateText;
        public AdvanceRecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
