/*
 * Draws the message's reminder plate in the fragment footer and opens the reminder dialogs, and
 * serves as the view for a MessageReminderPresenterImpl that it creates. The fragment forwards
 * dialog results and menu actions through handleIntent, confirm, saveReminder and
 * changeReminderTime. The presenter answers through onTimeSelected, onReset, onRangeSelected,
 * onDismiss and onEnabledChanged. The plate is looked up by id in the footer and inflated only
 * when missing, so repeated updates rebind one plate. reminderSet mirrors the last enabled state,
 * and each change triggers an options menu refresh.
 */
package ru.pelraro.ui.reminder

import android.content.Intent
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import java.util.Date
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.presentation.reminder.MessageReminderPresenterImpl
import ru.pelraro.ui.presentation.reminder.ReminderSettings
import ru.pelraro.uikit.dialog.CustomTimeDialog
import ru.pelraro.utils.TimeUtils

class LetterReminderFragmentView(private val fragment: MailViewFragment) : ReminderSettings.ReminderSettingsView {
    /**
     * Pairs a date pattern with whether its label uses the preposition form of the remind string.
     */
    private data class PrefixAndPatternData(val needPreposition: Boolean, val pattern: String)

    /**
     * Used when the reminder falls in a different year from now; every entry takes the plain
     * label.
     */
    private val presentPeriodsAndTime = sequenceOf("", "", "", "")
            .map { PrefixAndPatternData(false, it) }

    /**
     * Used within the current year; only the first entry takes the preposition label.
     */
    private val presentTimeOnly = sequenceOf(
            PrefixAndPatternData(true, ""),
            PrefixAndPatternData(false, ""),
            PrefixAndPatternData(false, "d MMM, HH:mm")
    )

    private var reminderSet = false

    /**
     * The reminder configuration's nextSyncTime is passed as minTimeOffset, so custom times stay
     * at least that far ahead of now.
     */
    val presenter: MessageReminderPresenterImpl = MessageReminderPresenterImpl(this,
            TimeUtils.Clock(), CommonDataManager.from(fragment.context),
            fragment.mailMessageId, ConfigurationRepository.from(fragment.context).configuration.reminderConfig.nextSyncTime, ReminderAnalytics(fragment.context, fragment.analyticsTracker))

    override fun onDismiss() {
        val frg = LetterReminderDialog.newInstance()
        frg.setTarget(fragment, RequestCode.LETTER_REMINDER)
        frg.show(fragment.fragmentManager, "LETTER_REMINDER_DLG")
    }

    override fun onRangeSelected(selectedTime: Long, minTimeOffset: Long) {
        // The tag lookup keeps a second picker from stacking on top of one already shown, for
        // example after a repeated tap.
        if (fragment.fragmentManager != null && fragment.fragmentManager?.findFragmentByTag(CUSTOM_DIALOG_TAG) == null) {
            val frg = CustomTimeDialog()
            val args = Bundle()
            args.putInt("themeResource", R.style.CaldroidMailApp)
            args.putString("header_text_string", fragment.getString(R.string.remind_of_letter))
            args.putBoolean("squareTextViewCell", false)
            args.putLong("selected_time", selectedTime)
            args.putLong("min_time_offset", minTimeOffset)

            frg.arguments = args
            frg.setStartDate(Date())
            frg.setTargetFragment(fragment, RequestCode.LETTER_REMINDER_CUSTOM.id())
            frg.show(fragment.fragmentManager, CUSTOM_DIALOG_TAG)
        }
    }

    override fun onReset() {
        val plate = findPlate()
        if (plate != null) {
            fragment.footerContainer.removeView(plate)
        }
    }

    override fun onTimeSelected(time: Long, showPeriods: Boolean, isPast: Boolean) {
        // Reuses the plate already in the footer; createPlate returns null when the fragment has
        // no activity, and then nothing is bound.
        var plate = findPlate()
        if (plate == null) {
            plate = createPlate()
        }
        plate?.apply {
            val icon: ImageView = findIcon(this)
            bindIcon(icon, isPast)
            val timeLabel: TextView = findTimeLabel(this)
            bindTimeLabel(timeLabel, showPeriods, isPast, time)
            val cancelBtn: View = findCancelButton(this)
            cancelBtn.setOnClickListener { presenter.delete() }
        }
    }

    private fun findIcon(plate: View): ImageView {
        return plate.findViewById(R.id.reminder_icon)
    }

    private fun bindIcon(icon: ImageView, isPast: Boolean) {
        // mutate gives this icon its own drawable state, so the tint does not carry over to other
        // uses of the same resource.
        val drawable = VectorDrawableCompat.create(fragment.resources, R.drawable.ic_reminder, null)?.mutate()
        if (drawable != null) {
            val color: Int
            if (isPast) {
                color = R.color.disabled_reminder_icon
                icon.tag= "remind_disabled"
            } else {
                color = R.color.active_reminder_icon
                icon.tag= "remind_enabled"
            }
            DrawableTinter.applyTint(drawable, resolveColor(color))
            icon.setImageDrawable(drawable)
        }
    }

    private fun findTimeLabel(plate: View): TextView {
        return plate.findViewById(R.id.reminder_time_label)
    }

    private fun bindTimeLabel(timeLabel: TextView, showPeriods: Boolean, isPast: Boolean, time: Long) {
        timeLabel.tag = time
        // Each entry becomes a prefix and formatted time pair, with a trailing space after the
        // label; DateTextSpan draws all the pairs over one placeholder character.
        val parts = (if (showPeriods) presentPeriodsAndTime else presentTimeOnly)
                .map {
                    DateTextSpan.DateText(
                            prefix = "${timeLabel.context.getString(labelRes(isPast, it.needPreposition))} ",
                            time = TimeUtils.formatTime(it.pattern, time)
                    )
                }

        val color = resolveColor(if (isPast) R.color.from_label else R.color.black)

        SpannableStringBuilder(" ").apply {
            setSpan(DateTextSpan(timeLabel.context, parts, color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.let {
            timeLabel.text = it
        }
        timeLabel.setOnClickListener {
                presenter.showCurrentRange()
        }
    }

    @StringRes
    private fun labelRes(isPast: Boolean, needPreposition: Boolean): Int {
        // For example, a past reminder that needs a preposition gets was_reminded_in, and a future
        // one without a preposition gets remind.
        return if (isPast) {
            if (needPreposition) R.string.was_reminded_in
            else R.string.was_reminded
        } else {
            if (needPreposition) R.string.remind_in
            else R.string.remind
        }
    }

    private fun findCancelButton(plate: View): View {
        return plate.findViewById(R.id.reminder_cancel_btn)
    }

    private fun findPlate(): View? {
        return fragment.footerContainer.findViewById(R.id.letter_reminder_plate_layout)
    }

    private fun createPlate(): View? {
        // Inflated without attaching, then added through the fragment's addFooterView.
        return inflater()?.inflate(R.layout.letter_reminder_plate, fragment.footerContainer, false)?.apply {
            fragment.addFooterView(this)
        }
    }

    private fun inflater(): LayoutInflater? {
        return fragment.activity?.layoutInflater
    }

    private fun resolveColor(@ColorRes colorRes: Int): Int {
        // Needs an attached activity, because the non-null assertion throws otherwise.
        return ContextCompat.getColor(fragment.activity!!, colorRes)
    }

    fun handleIntent(intent: Intent) {
        // These keys match the result intent built by LetterReminderDialog; a missing time reads
        // as 0, which calculateTime raises to the earliest allowed time.
        val custom = intent.getBooleanExtra("extra_custom", false)
        val remindTime = intent.getLongExtra("extra_remind_time", 0)
        if (custom) {
            presenter.pickTime(remindTime)
        } else {
            presenter.applyReminder(remindTime)
        }
    }

    fun confirm() {
        presenter.confirm()
    }

    fun saveReminder(remindTime: Long) {
        presenter.setReminder(remindTime)
    }

    fun changeReminderTime(time: Long) = presenter.changeTime(time)

    override fun onEnabledChanged(enabled: Boolean) {
        // Only a real change refreshes the options menu, so repeated calls with the same state do
        // nothing.
        if (enabled != reminderSet) {
            reminderSet = enabled
            fragment.activity?.invalidateOptionsMenu()
        }
    }

    fun isReminderSet() = reminderSet

    companion object {
        const val CUSTOM_DIALOG_TAG = "LETTER_REMINDER_CUSTOM_DLG"
    }
}
