/*
 * Small working replacement for Caldroid's CaldroidListener (com.roomorama.caldroid; the served
 * Caldroid 3.0.1 is built on the unserved old support library and lacks members the app calls).
 * This is the modified form the app uses: it also hears the fragment's onResume().
 * Months are numbered 1 to 12.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
    /** A day cell that is not disabled was tapped; date is that day at local midnight. */
    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    public void onChangeMonth(int month, int year) {
    }

    /** The calendar's views exist (title, setting, close button, edit, blank and banner layouts). */
    public void onCaldroidViewCreated() {
    }

    /** The calendar fragment was resumed. */
    public void onResume() {
    }
}
