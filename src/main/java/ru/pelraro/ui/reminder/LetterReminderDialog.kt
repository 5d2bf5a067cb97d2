/*
 * Shows a list dialog of reminder periods and returns the chosen one to its target fragment as a
 * result intent. onCreate builds the presenter with a period calculator taken from the reminder
 * configuration. onCreateDialog wraps an empty section adapter and asks the presenter for periods,
 * which come back through onPeriodsLoaded as a new adapter section. An item click goes to the
 * presenter, which calls onPeriodSelected to dismiss the dialog and send the time along with a
 * flag for the custom type. Cancelling through the button or the back key reaches the presenter as
 * showPeriodList.
 */
package ru.pelraro.ui.reminder

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.AdapterView
import com.my.mail.R
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.logic.reminder.RemindPeriodCalculator
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.adapter.CompositeListAdapter
import ru.pelraro.ui.presentation.reminder.LetterReminderDialogPresenterImpl
import ru.pelraro.ui.presentation.reminder.ReminderView
import ru.pelraro.uikit.dialog.AlertDialogBuilder
import ru.pelraro.utils.TimeUtils

class LetterReminderDialog : ResultReceiverDialog(), ReminderView.RemindPeriodListener {
    private var presenter: ReminderView? = null
    private var adapter: CompositeListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter has to exist before onCreateDialog runs, because that method calls it at
        // once to load the periods.
        presenter = LetterReminderDialogPresenterImpl(this, TimeUtils.Clock(), with(ConfigurationRepository.from(context).configuration.reminderConfig) {
            RemindPeriodCalculator(retryCount, maxRetries,
                    batchSize, pageSize, lastSyncTime)
        }, ReminderAnalytics(context, null))
    }

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        adapter = EmptyDividerAdapter(context)
        val alertDialogBuilder: AlertDialogBuilder = AlertDialogBuilder(activity, R.style.SelectCategoryDialog)
                .setCustomView(LayoutInflater.from(context).inflate(R.layout.select_remind_period_title, null))
                .setAdapter(adapter, null)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel) { _, _ -> presenter?.showPeriodList() }

        // The periods arrive in the adapter through onPeriodsLoaded, which is why the adapter is
        // assigned above before this call.
        presenter?.onCancel()

        val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            adapter?.let {
                presenter?.onPeriodChosen(it.getItem(position) as RemindPeriod)
            }
        }
        return alertDialogBuilder.create()
                .apply { listView.apply {
                    setDivider(null)
                    // A fully transparent selector hides the click highlight.
                    selector = ColorDrawable(0x00000000)
                    onItemClickListener = itemClickListener
                } }
                .dialog
    }

    override fun onPeriodSelected(period: RemindPeriod) {
        dismissAllowingStateLoss()
        sendResult(Activity.RESULT_OK, createResultIntent(period))
    }

    private fun createResultIntent(period: RemindPeriod): Intent {
        return Intent().apply {
            putExtra("extra_remind_time", period.time)
            // The receiving fragment reads this flag to choose between opening the time picker and
            // applying the time directly.
            putExtra("extra_custom", period.type == RemindPeriod.Type.ANOTHER)
        }
    }

    override fun onDismissed() {
        presenter?.onSaveClicked()
    }

    override fun onCancelledOnConfigChange() {
        presenter?.onSaveClicked()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        presenter?.showPeriodList()
    }

    override fun onPeriodsLoaded(periods: List<RemindPeriod>) {
        context?.let { c ->
            adapter?.addSection(CompositeListAdapter.AdapterSection(RemindPeriodAdapter(c, periods)))
        }
    }

    companion object {

        fun newInstance(): LetterReminderDialog {
            return LetterReminderDialog().apply {
                val arguments = Bundle()
                markCancelAfterConfigChange(arguments)
                setArguments(arguments)
            }
        }
    }
}
