/*
 * Only the callback type lives here; a listener gets the start date first, then the end date.
 */
package ru.pelraro.uikit.dialog;

import java.util.Date;

/**
 * The dialog that picks a range of dates reports it to a DateRangeListener.
 */
public class DateRangeDialog {

    public interface DateRangeListener {
        void onDateRangeSelected(Date startDate, Date endDate);
    }
}
