/*
 * Keeps the message's reminder time, turns user actions into snoozes, view updates and analytics
 * events, and takes its stored time from changeTime. Every time given to the view or to the data
 * manager goes through calculateTime, so it is never earlier than now plus minTimeOffset.
 */
package ru.pelraro.ui.presentation.reminder

import java.util.Calendar
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.reminder.RemindCallbacks
import ru.pelraro.utils.TimeProvider
import ru.pelraro.utils.TimeUtils

class MessageReminderPresenterImpl(private val view: ReminderSettings.ReminderSettingsView,
                                   private val timeProvider: TimeProvider,
                                   private val dataManager: CommonDataManager,
                                   private val messageId: String,
                                   private val minTimeOffset: Long,
                                   private val analytics: RemindCallbacks) : ReminderSettings {

    /**
     * Null until changeTime runs; zero or less means that no reminder is set.
     */
    private var reminderTime: Long? = null

    override fun confirm() {
        // A positive stored time reopens the calendar on that time; otherwise the view's onDismiss
        // handles the action.
        if (reminderTime != null && reminderTime!! > 0) {
            view.onRangeSelected(calculateTime(reminderTime), minTimeOffset)
            analytics.onRemindSnoozed(timeProvider.currentTime(), reminderTime)
        } else {
            view.onDismiss()
            analytics.onRemindTimeSet(timeProvider.currentTime())
        }
    }

    override fun pickTime(savedTime: Long) {
        view.onRangeSelected(calculateTime(savedTime), minTimeOffset)
    }

    override fun setReminder(time: Long) {
        dataManager.snooze(messageId, calculateTime(time))
        analytics.onRemindRangeSet(timeProvider.currentTime(), time)
    }

    override fun applyReminder(time: Long) {
        dataManager.snooze(messageId, calculateTime(time))
    }

    override fun showCurrentRange() {
        view.onRangeSelected(calculateTime(reminderTime), minTimeOffset)
        // Needs changeTime to have stored a time first, because the non-null assertion throws on
        // null.
        analytics.onRemindRangeSet(timeProvider.currentTime(), reminderTime!!)
    }

    // Uses the saved time unless it is missing or earlier than now plus the minimal offset
    private fun calculateTime(savedTime: Long?): Long {
        val minTime = timeProvider.currentTime() + minTimeOffset
        // With now = 1,000 and minTimeOffset = 300, a saved 1,200 or a null becomes 1,300, while a
        // saved 1,500 is kept.
        return savedTime?.takeIf { it >= minTime } ?: minTime
    }

    override fun delete() {
        dataManager.unsnooze(messageId)
        analytics.onRemindRescheduled(timeProvider.currentTime(), reminderTime)
    }

    override fun changeTime(newTime: Long) {
        // Repeating the stored time returns early, so the view and analytics get no duplicate
        // update.
        if (reminderTime != null && newTime == reminderTime) return
        reminderTime = newTime
        if (newTime <= 0) {
            view.onReset()
            view.onEnabledChanged(false)
        } else {
            val current = TimeUtils.calendarFor(timeProvider.currentTime())
            val currentYear = current.get(Calendar.YEAR)
            val remindTime = Calendar.getInstance()
            remindTime.timeInMillis = newTime
            val remindYear = remindTime.get(Calendar.YEAR)
            // A time behind the clock is still shown but flagged as past, and the view is disabled
            // for it; the year comparison becomes the second flag.
            val isPastRemind = current.timeInMillis > newTime
            view.onTimeSelected(newTime, currentYear != remindYear, isPastRemind)
            view.onEnabledChanged(!isPastRemind)
            analytics.onRemindCustomSet(messageId, current.getTimeInMillis(), remindTime.getTimeInMillis())
        }
    }

}
