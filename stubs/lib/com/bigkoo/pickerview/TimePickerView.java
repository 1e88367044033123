/*
 * Stand-in for pickerview's TimePickerView (com.bigkoo.pickerview), which no registry here serves,
 * with the members the app calls. u() shows a dialog with the platform's DatePicker and
 * TimePicker, starting at setDate and kept within setRangDate; "确定" hands the chosen time to the
 * listener. Builder.U (centred labels), Y (divider colour), V (text size) and X (decor view) only
 * style the original wheels and are kept without effect; T() builds the picker.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private AlertDialog dialog;

    TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /** shows the picker */
    public void u() {
        Context context = builder.context;
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        Calendar start = builder.date != null ? builder.date : Calendar.getInstance();
        // The range bounds only the day. Hours and minutes on the first or last day can still fall
        // outside it, whereas the library's wheels keep the whole time within the range.
        if (builder.startDate != null) datePicker.setMinDate(builder.startDate.getTimeInMillis());
        if (builder.endDate != null) datePicker.setMaxDate(builder.endDate.getTimeInMillis());
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(start.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        builder.listener.onTimeSelect(chosen.getTime(), null);
                    }
                })
                .create();
        dialog.show();
    }

    public static class Builder {
        final Context context;
        final OnTimeSelectListener listener;
        Calendar date;
        Calendar startDate;
        Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * This is ignored. In the library, setType chooses which of the year, month, day, hour,
         * minute and second columns appear, but this picker always shows a date plus an hour and
         * minute, and the seconds always come out as 0.
         */
        public Builder setType(boolean[] type) {
            return this;
        }

        /**
         * The unit labels are dropped, whereas the library draws them beside its wheels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder U(boolean centerLabel) {
            return this;
        }

        public Builder Y(int dividerColor) {
            return this;
        }

        public Builder V(int textSize) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder X(ViewGroup decorView) {
            return this;
        }

        public TimePickerView T() {
            return new TimePickerView(this);
        }
    }
}
