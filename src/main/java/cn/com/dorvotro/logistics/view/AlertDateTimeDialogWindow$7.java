/*
 * One click handler is shared by the date-time dialog's back, OK, date and time views, and it
 * branches on the clicked view's id. OK hands the combined date and time text to the dialog's
 * listener and closes the dialog. The two tab clicks restyle the texts and indicators.
 */
package cn.com.dorvotro.logistics.view;

import android.view.View;

import cn.com.dorvotro.logistics.driver.R;

class AlertDateTimeDialogWindow$7 implements View.OnClickListener {
    AlertDateTimeDialogWindow dialog;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Back dismisses without calling the listener. A view whose id matches none of the four
        // does nothing.
        if (v.getId() != R.id.btnBack) {
            if (v.getId() == R.id.btnOk) {
                // The two displayed texts are joined with one space, so texts "A" and "B" reach
                // the listener as "A B".
                this.dialog.listener.onSelected(this.dialog.dateText.getText().toString() + " " + this.dialog.timeText.getText().toString());
                this.dialog.dismiss();
            } else if (v.getId() == R.id.txtDate) {
                // The date tab is marked active: black date text, gray time text, and only the
                // date indicator shown. The time branch below mirrors this.
                this.dialog.selectTab(true, false);
                this.dialog.dateText.setTextColor(this.dialog.context.getResources().getColor(R.color.black_text));
                this.dialog.timeText.setTextColor(this.dialog.context.getResources().getColor(R.color.gray_text));
                // INVISIBLE keeps the hidden indicator's space in the layout.
                this.dialog.dateIndicator.setVisibility(View.VISIBLE);
                this.dialog.timeIndicator.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.txtTime) {
                this.dialog.selectTab(false, true);
                this.dialog.dateText.setTextColor(this.dialog.context.getResources().getColor(R.color.gray_text));
                this.dialog.timeText.setTextColor(this.dialog.context.getResources().getColor(R.color.black_text));
                this.dialog.dateIndicator.setVisibility(View.INVISIBLE);
                this.dialog.timeIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            this.dialog.dismiss();
        }
    }
}
