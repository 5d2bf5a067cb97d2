/*
 * Passes its arguments to the framework DatePickerDialog unchanged; the month is zero-based, as in
 * Calendar.
 */
package ru.pelraro.uikit.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date picker dialog in the app's theme.
 */
public class DateDialog extends DatePickerDialog {

    public DateDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
