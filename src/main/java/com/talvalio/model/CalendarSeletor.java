/*
 * Shows a date-picking dialog for a TextView in a sales form. showDateTime inflates a layout that
 * holds a DatePicker, sets the picker up from the starting date, and opens an AlertDialog whose
 * title follows the current selection through onDateChanged. On confirm, a changed date is written
 * into the TextView and broadcast with the action "sales_form_reciever". The picker and dialog
 * fields are set in showDateTime, and the listener callbacks depend on both.
 */
package com.talvalio.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarinor.applib.utils.LogUtils;
import com.talvalio.R;
import com.talvalio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarSeletor implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private AlertDialog ad;
    private String dateTime;
    private String initDateTime;
    private Activity activity;

    /**
     * dateSelected is expected to be in year-month-day form separated by '-', or null or empty to
     * start at today.
     */
    public CalendarSeletor(Activity activity, String dateSelected) {
        this.activity = activity;
        this.initDateTime = dateSelected;
    }

    public void init(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // When there is no starting date, today is recorded with month and day left unpadded and
        // month shifted from Calendar's zero-based value. This string is the dialog's first title
        // and the value the confirm handler compares against.
        if (initDateTime == null || "".equals(initDateTime)) {
            initDateTime = calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1) + "-"
                    + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            calendar = getCalendarByInintData(initDateTime);
        }

        // Registers this object as the date listener, so every change in the picker calls
        // onDateChanged.
        datePicker
                .init(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    public AlertDialog showDateTime(final TextView inputDate) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.sales_form_datetime, null);
        this.datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);

        init(this.datePicker, null);

        ad = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // Turns the dateTime title format "yyyy年MM月dd日" into "yyyy-MM-dd",
                                // with month and day zero-padded.
                                String date = dateTime
                                        .replace("年", "-")
                                        .replace("月", "-").replace("日", "");

                                // The text is updated and the broadcast sent only when the
                                // resulting string differs from the starting string.
                                if (!initDateTime.equals(date)) {
                                    inputDate.setText(date);

                                    Intent intent = new Intent();
                                    intent.setAction("sales_form_reciever");
                                    intent.putExtra("date", date);
                                    CalendarSeletor.this.activity.sendBroadcast(intent);
                                    LogUtils.d("salesFormAcitivity",
                                            "broadcast");
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
        // Runs only after show() has assigned ad, because onDateChanged writes the dialog title
        // and would fail on a null ad. This call fills dateTime, so pressing confirm without
        // touching the picker still has a value.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {

        onDateChanged(null, 0, 0, 0);

    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // The callback arguments are ignored and the date is read back from datePicker, which is
        // why calls with null and zeros work.
        Calendar calendar = Calendar.getInstance();

        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        dateTime = sdf.format(calendar.getTime());

        LogUtils.d("salesFormAcitivity", "calender");
        ad.setTitle(dateTime);

    }

    /**
     * Splitting on '-' must give at least three parts, or indexing throws. Parts that don't parse
     * fall back to the defaults passed to CastUtils.cast. Month is reduced by one because Calendar
     * months start at zero.
     */
    private Calendar getCalendarByInintData(String initDateTime) { // initDateTime 形如 2012-09-28
        Calendar calendar = Calendar.getInstance();
        String[] datas = initDateTime.split("-");
        String year = datas[0];
        String month = datas[1];
        String day = datas[2];

        calendar.set(Utils.CastUtils.cast(year.trim(), 2015),
                Utils.CastUtils.cast(month.trim(), 5) - 1,
                Utils.CastUtils.cast(day.trim(), 5));
        return calendar;
    }

}
