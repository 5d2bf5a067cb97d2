/*
 * Turns reminder callbacks into analytics events. Each callback converts its timestamps with a
 * ReminderTimeFormatter into half-hour ranges, weekday names, a relative offset and an
 * active/outdated status. It then logs a LetterReminder_Action or LetterReminderDialog_Action
 * event. The custom-set callback instead hands a ReminderViewEvent to the tracker, which logs
 * LetterReminder_View when a context is attached, and every log call is skipped when the context
 * is an AnalyticsContext.
 */
package ru.pelraro.ui.reminder

import android.content.Context

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.ui.fragments.mailbox.AnalyticEventId
import ru.pelraro.ui.fragments.mailbox.AnalyticsTracker
import ru.pelraro.ui.fragments.mailbox.ContextAware

internal class ReminderAnalytics(val context: Context?, private val analytics: AnalyticsTracker?) : RemindCallbacks {
    private val timeFormatter = ReminderTimeFormatter()

    /**
     * A cancelled reminder is logged as the dialog item close, with only the time's half-hour
     * range and weekday.
     */
    override fun onRemindCancelled(time: Long) {
        trackDialogItem("close", timeFormatter.getTimeRange(time), timeFormatter.getDayName(time))
    }

    /**
     * A null alarmTime skips the event, because apply runs only on a non-null receiver. The same
     * holds for the changed and snoozed callbacks.
     */
    override fun onRemindRescheduled(time: Long, alarmTime: Long?) {
        alarmTime?.apply {
            trackPlateAction("close", timeFormatter.getStatus(time, alarmTime), "plate", timeFormatter.getTimeRange(time), timeFormatter.getDayName(time), timeFormatter.getTimeRange(alarmTime), timeFormatter.getRelativeOffset(time, alarmTime))
        }
    }

    /**
     * The dialog item is the period's key, such as morning for MORNING or custom for ANOTHER.
     */
    override fun onRemindPeriodSet(time: Long, period: RemindPeriod) {
        trackDialogItem(timeFormatter.getPeriodKey(period), timeFormatter.getTimeRange(time), timeFormatter.getDayName(time))
    }

    /**
     * Logged as action add from the dots place, without any reminder target fields.
     */
    override fun onRemindTimeSet(time: Long) {
        trackAction("add", "dots", timeFormatter.getTimeRange(time), timeFormatter.getDayName(time))
    }

    override fun onRemindTimeChanged(time: Long, alarmTime: Long?) {
        alarmTime?.apply {
            trackPlateAction("change", timeFormatter.getStatus(time, alarmTime), "plate", timeFormatter.getTimeRange(time), timeFormatter.getDayName(time), timeFormatter.getTimeRange(alarmTime), timeFormatter.getRelativeOffset(time, alarmTime))
        }
    }

    /**
     * Same action as onRemindTimeChanged, but with place dots instead of plate.
     */
    override fun onRemindSnoozed(time: Long, alarmTime: Long?) {
        alarmTime?.apply {
            trackPlateAction("change", timeFormatter.getStatus(time, alarmTime), "dots", timeFormatter.getTimeRange(time), timeFormatter.getDayName(time), timeFormatter.getTimeRange(alarmTime), timeFormatter.getRelativeOffset(time,alarmTime))
        }
    }

    /**
     * Logged as the dialog item date, carrying both the source and the target time.
     */
    override fun onRemindRangeSet(time: Long, alarmTime: Long) {
        trackDateChange(timeFormatter.getTimeRange(time), timeFormatter.getDayName(time), timeFormatter.getTimeRange(alarmTime), timeFormatter.getRelativeOffset(time,alarmTime))
    }

    /**
     * Nothing is tracked when analytics is null. Otherwise the event is passed along with the
     * messageId, and it logs only when its attachContext is called.
     */
    override fun onRemindCustomSet(messageId: String, time: Long, alarmTime: Long) {
        analytics?.track(AnalyticEventId.MESSAGE_VIEW_REMINDER_SHOWN,
                ReminderViewEvent(timeFormatter.getStatus(time, alarmTime), timeFormatter.getTimeRange(time), timeFormatter.getDayName(time), timeFormatter.getTimeRange(alarmTime), timeFormatter.getRelativeOffset(time,alarmTime)),
                messageId)
    }

    /**
     * Parameters map one to one onto event keys: status to state, sourceTime and sourceDay to the
     * current fields, targetTime to reminderTime and daysLeft to reminderDate.
     */
    @Analytics
    private fun trackPlateAction(action: String, status: String, place: String, sourceTime: String, sourceDay: String, targetTime: String, daysLeft: String) {
        // A null context also passes this check, since null is not an AnalyticsContext. The same
        // gate guards every log method below.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("LetterReminder_Action", mapOf(
                    "action" to action,
                    "state" to status,
                    "place" to place,
                    "currentTime" to sourceTime,
                    "currentDayOfWeek" to sourceDay,
                    "reminderTime" to targetTime,
                    "reminderDate" to daysLeft
            ))
        }
    }

    @Analytics
    private fun trackAction(action: String, place: String, sourceTime: String, sourceDay: String) {
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("LetterReminder_Action", mapOf(
                    "action" to action,
                    "place" to place,
                    "currentTime" to sourceTime,
                    "currentDayOfWeek" to sourceDay
            ))
        }
    }

    @Analytics
    private fun trackDialogItem(action: String, sourceTime: String, sourceDay: String) {
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("LetterReminderDialog_Action", mapOf(
                    "item" to action,
                    "currentTime" to sourceTime,
                    "currentDayOfWeek" to sourceDay
            ))
        }
    }

    @Analytics
    private fun trackDateChange(sourceTime: String, sourceDay: String, targetTime: String, daysLeft: String) {
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).logEvent("LetterReminderDialog_Action", mapOf(
                    "item" to "date",
                    "currentTime" to sourceTime,
                    "currentDayOfWeek" to sourceDay,
                    "reminderTime" to targetTime,
                    "reminderDate" to daysLeft
            ))
        }
    }

    /**
     * Carries precomputed strings; nothing is logged at construction, only when attachContext is
     * called.
     */
    class ReminderViewEvent(
            val state: String,
            val currentTime: String,
            val currentDayOfWeek: String,
            val reminderTime: String,
            val reminderDate: String
    ) : ContextAware {

        /**
         * Uses the passed context, not the enclosing class's, for both the AnalyticsContext check
         * and the logger.
         */
        @Analytics
        override fun attachContext(context: Context?) {
            if (context !is AnalyticsContext) {
                AnalyticsLoggers.getLogger(context).logEvent("LetterReminder_View", mapOf(
                        "state" to state,
                        "currentTime" to currentTime,
                        "currentDayOfWeek" to currentDayOfWeek,
                        "reminderTime" to reminderTime,
                        "reminderDate" to reminderDate
                ))
            }
        }
    }


}
