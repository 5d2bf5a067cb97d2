/*
 * Declares a reminder view contract for showing a period list, handling a chosen period, cancel
 * and save, with a listener for loaded and selected periods.
 */
package ru.pelraro.ui.presentation.reminder;

import java.util.List;

import ru.pelraro.logic.reminder.RemindPeriod;

public interface ReminderView {

    interface RemindPeriodListener {
        void onPeriodsLoaded(List<RemindPeriod> periods);
        void onPeriodSelected(RemindPeriod certainPeriod);
    }

    void showPeriodList();

    void onPeriodChosen(RemindPeriod bound);

    void onCancel();

    void onSaveClicked();
}
