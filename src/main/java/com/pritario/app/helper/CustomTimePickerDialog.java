package com.pritario.app.helper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/* A time picker whose minutes are handed on rounded down to steps of 5 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int INTERVAL = 5;

    public CustomTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int min) {
                listener.onTimeSet(view, hour, getRoundedMinute(min));
            }
        }, hourOfDay, getRoundedMinute(minute), is24HourView);
    }

    /* minute rounded down to the step, within 0-59 (60 and over wrap) */
    public static int getRoundedMinute(int minute) {
        return (minute - minute % INTERVAL) % 60;
    }
}
