/*
 * Supplies the period dialog with four candidate reminder periods and passes the user's choice or
 * cancellation on to the view and to analytics. The dialog calls onCancel to fill its list,
 * onPeriodChosen on an item click, and showPeriodList when the dialog is cancelled.
 */
package ru.pelraro.ui.presentation.reminder

import android.support.annotation.Keep
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.RemindPeriodCalculator
import ru.pelraro.ui.reminder.RemindCallbacks
import ru.pelraro.utils.TimeProvider

class LetterReminderDialogPresenterImpl(private val view: ReminderView.RemindPeriodListener,
                                        private val timeProvider: TimeProvider,
                                        private val reminderPeriodsProvider: RemindPeriodCalculator,
                                        private val analytics: RemindCallbacks) : ReminderView {

    /**
     * Stays null until showPeriodList runs and is then true; nothing here sets it back.
     */
    private var cancelled: Boolean? = null

    @Keep
    fun isCancelled(): Boolean? {
        return cancelled
    }

    override fun onCancel() {
        val now = timeProvider.currentTime()
        // One timestamp feeds all four calculations, so the periods agree with each other.
        view.onPeriodsLoaded(with(reminderPeriodsProvider) {
            listOf<RemindPeriod>(periodFor(now), nextDayPeriod(now), nextWeekPeriod(now), customPeriod(now))
        })
    }

    override fun onPeriodChosen(period: RemindPeriod) {
        view.onPeriodSelected(period)
        analytics.onRemindPeriodSet(timeProvider.currentTime(), period)
    }

    override fun showPeriodList() {
        cancelled = true
        analytics.onRemindCancelled(timeProvider.currentTime())
    }

    override fun onSaveClicked() {
    }
}
