/*
 * Declares a reminder settings contract: operations to pick, set, apply, change, confirm and
 * delete a reminder time, plus a view callback interface for selections, toggles, reset and
 * dismissal.
 */
package ru.pelraro.ui.presentation.reminder;

public interface ReminderSettings {

    interface ReminderSettingsView {

        void onTimeSelected(long timeToSet, boolean morning, boolean afternoon);

        void onRangeSelected(long timeToSet, long isMorning);

        void onEnabledChanged(boolean enabled);

        void onReset();

        void onDismiss();
    }

    void confirm();

    void pickTime(long savedTime);

    void setReminder(long time);

    void applyReminder(long time);

    void showCurrentRange();

    void delete();

    void changeTime(long newTime);
}
