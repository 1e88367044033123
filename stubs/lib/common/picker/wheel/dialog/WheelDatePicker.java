/*
 * Stand-in for the wheel date picker dialog (common.picker.wheel.dialog), a package that exists
 * nowhere but in the app's imports. It hands the choice to the platform's DatePickerDialog, kept
 * to the given range, and reports the picked date as zero-padded year, month and day text.
 * Settings of the wheels' look (cycling, weights, padding, colours, divider) are kept but unused.
 */
package common.picker.wheel.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class WheelDatePicker {

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int[] start;
    private int[] end;
    private int[] selected;
    private String title;
    private OnDatePickListener listener;

    public WheelDatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setCycleEnabled(boolean enabled) {
    }

    public void setWeightEnabled(boolean enabled) {
    }

    public void setWheelModeEnabled(boolean enabled) {
    }

    public void setTopPadding(int padding) {
    }

    public void setTextColor(int color) {
    }

    public void setDividerVisible(boolean visible) {
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        int[] at = selected != null ? selected
                : new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(year), String.format(Locale.US, "%02d", month + 1),
                            String.format(Locale.US, "%02d", day));
                }
            }
        }, at[0], at[1] - 1, at[2]);
        if (start != null) {
            dialog.getDatePicker().setMinDate(millis(start));
        }
        if (end != null) {
            dialog.getDatePicker().setMaxDate(millis(end));
        }
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.show();
    }

    private static long millis(int[] date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date[0], date[1] - 1, date[2]);
        return c.getTimeInMillis();
    }
}
