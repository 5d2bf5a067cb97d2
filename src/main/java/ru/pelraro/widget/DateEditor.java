/*
 * Holds a Calendar and shows it in the device's date format. setDate and getDate copy the
 * Calendar, so neither the caller nor this view can change the other's instance.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Shows a date in the device's date format; the date is picked elsewhere (on click) and set here.
 */
public class DateEditor extends AppCompatTextView {

    /**
     * Starts at the current date and time, but the text stays empty until setDate is first called.
     */
    private Calendar date = Calendar.getInstance();

    public DateEditor(Context context) {
        super(context);
    }

    public DateEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
        setText(DateFormat.getDateFormat(getContext()).format(this.date.getTime()));
    }

    public Calendar getDate() {
        return (Calendar) date.clone();
    }
}
