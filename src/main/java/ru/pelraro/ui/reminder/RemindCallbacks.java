/*
 * Declares the reminder events a listener receives; some carry a local id, and the boxed Long
 * times can be null where the primitive long ones cannot.
 */
package ru.pelraro.ui.reminder;

import ru.pelraro.logic.reminder.RemindPeriod;

public interface RemindCallbacks {

    void onRemindTimeSet(long epochMillis);

    void onRemindRangeSet(long epochMillis, long window);

    void onRemindTimeChanged(long localId, Long epochMillis);

    void onRemindPeriodSet(long localId, RemindPeriod period);

    void onRemindCustomSet(String location, long epochMillis, long window);

    void onRemindCancelled(long localId);

    void onRemindRescheduled(long localId, Long epochMillis);

    void onRemindSnoozed(long epochMillis, Long hideUntil);
}
