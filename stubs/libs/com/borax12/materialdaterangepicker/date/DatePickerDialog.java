// Stand-in for the material date-range picker library's DatePickerDialog: a DialogFragment with a
// start and an end date picker; OK hands both dates to the listener.
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private String startTitle = "From", endTitle = "To";
    private Integer accentColor;
    private Calendar maxDate;
    private int minYear = 1900, maxYear = 2100;
    private boolean dark;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog d = new DatePickerDialog();
        d.listener = listener;
        d.year = year;
        d.month = monthOfYear;
        d.day = dayOfMonth;
        return d;
    }

    public void setStartTitle(String title) {
        startTitle = title;
    }

    public void setEndTitle(String title) {
        endTitle = title;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setMaxDate(Calendar max) {
        maxDate = max;
    }

    public void setYearRange(int start, int end) {
        minYear = start;
        maxYear = end;
    }

    public void setThemeDark(boolean dark) {
        this.dark = dark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = dark ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        // The labels and pickers take the dialog's theme, so their text shows on its background.
        Context context = new ContextThemeWrapper(getActivity(), theme);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // Unlike the library, which puts the start and end dates on two tabs of its own calendar
        // views, this stub stacks two platform spinner pickers, titled with startTitle and
        // endTitle, in one scroll view.
        final DatePicker start = addPicker(context, box, startTitle);
        final DatePicker end = addPicker(context, box, endTitle);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(box);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), theme)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (listener != null) {
                        listener.onDateSet(this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                end.getYear(), end.getMonth(), end.getDayOfMonth());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The accent colour here reaches only the two titles and the two buttons, not the header
        // or the selected day that the library tints with it.
        if (accentColor != null) {
            dialog.setOnShowListener(d -> {
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button b = dialog.getButton(which);
                    if (b != null) b.setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }

    /** Adds a title and a spinner-style picker limited to the year range and the maximum date. */
    private DatePicker addPicker(Context context, LinearLayout box, String title) {
        TextView label = new TextView(context);
        label.setText(title);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, 0);
        if (accentColor != null) label.setTextColor(accentColor);
        box.addView(label);
        DatePicker picker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(minYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(maxYear, Calendar.DECEMBER, 31);
        if (maxDate != null && maxDate.before(max)) max = maxDate;
        if (max.before(min)) max = min;
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        Calendar initial = Calendar.getInstance();
        initial.clear();
        initial.set(year, month, day);
        if (initial.before(min)) initial = min;
        if (initial.after(max)) initial = max;
        picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        box.addView(picker);
        return picker;
    }
}
