/*
 * Fills rows of a reminder-period list, each showing a localized title for the period type and,
 * when one can be formatted, the period's time below it. getView reuses a row and its ViewHolder
 * through the view tag. bindItem then picks the title resource and date pattern from the period's
 * type and dateFormat.
 */
package ru.pelraro.ui.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.logic.reminder.RemindPeriod
import ru.pelraro.ui.fragments.adapter.BaseItemAdapter
import ru.pelraro.uikit.view.HighlightedTextView
import ru.pelraro.utils.TimeUtils

class RemindPeriodAdapter(context: Context, items: List<RemindPeriod>) : BaseItemAdapter<RemindPeriod>(context, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val retView: View
        val viewHolder: ViewHolder
        // A new row is inflated without being attached to the parent and gets its ViewHolder as
        // its tag. Recycled rows read the holder back from that tag, so every row must carry one.
        if (convertView == null) {
            retView = LayoutInflater.from(parent.context).inflate(R.layout.select_remind_period_item, parent, false)
            viewHolder = ViewHolder(retView)
            retView.tag = viewHolder
        } else {
            retView = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        bindItem(position, viewHolder)
        return retView
    }

    private fun bindItem(position: Int, viewHolder: ViewHolder) {
        with(getItem(position)) {
            viewHolder.nameView.text = context.getString(getTitleRes(this))
            formatDate(this).apply {
                // An empty formatted date hides the date view with GONE. A non-empty one is shown
                // with its first letter capitalized, as with a weekday name at the start.
                if (isNotEmpty()) {
                    viewHolder.dateView.text = capitalize()
                    viewHolder.dateView.visibility = View.VISIBLE
                } else {
                    viewHolder.dateView.visibility = View.GONE
                }
            }
        }
    }

    private fun getTitleRes(remindPeriod: RemindPeriod): Int {
        return with(remindPeriod) {
            // The when covers the enum with no else branch, so a new Type does not compile until
            // it gets a title here and a key in ReminderTimeFormatter.getPeriodKey.
            when(type) {
                RemindPeriod.Type.MORNING -> R.string.in_morning
                RemindPeriod.Type.AFTERNOON -> R.string.in_afternoon
                RemindPeriod.Type.EVENING -> R.string.in_evening
                RemindPeriod.Type.TOMORROW_MORNING -> R.string.tomorrow_morning
                RemindPeriod.Type.TOMORROW_AFTERNOON -> R.string.tomorrow_afternoon
                RemindPeriod.Type.TOMORROW_EVENING -> R.string.tomorrow_evening
                RemindPeriod.Type.WEEK -> R.string.after_week
                RemindPeriod.Type.ANOTHER -> R.string.other_date_and_time
            }
        }
    }

    private fun formatDate(remindPeriod: RemindPeriod): String {
        val formatString = when(remindPeriod.dateFormat) {
            RemindPeriod.DateFormat.TIME_OF_DAY -> "HH:mm"
            RemindPeriod.DateFormat.DAY_OF_WEEK_AND_TIME -> "EEEE, HH:mm"
            RemindPeriod.DateFormat.DATE -> "d MMMM, HH:mm"
            // NONE passes an empty pattern; the date row is hidden only if formatTime then returns
            // an empty string.
            RemindPeriod.DateFormat.NONE -> ""
        }
        return TimeUtils.formatTime(formatString, remindPeriod.time)
    }

    private class ViewHolder(view: View) {
        val nameView: HighlightedTextView = view.findViewById(R.id.period_name)
        val dateView: HighlightedTextView = view.findViewById(R.id.period_date)
    }
}
