/*
 * Decides whether a message's DKIM result needs an unverified-sender notice and, if so, inserts
 * that notice at the top of a container. Both the warning mode and the optional more-info link
 * come from Configuration. When the link is set, it becomes a clickable, non-underlined "read
 * more" span that opens in a Chrome tab.
 */
package ru.pelraro.ui.dkim

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MailMessageContent.Dkim
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DkimDelegate")
class DkimDelegate(private val context: Context,
                   private val configuration: Configuration) {
    /**
     * FAIL_ONLY warns only for Dkim.FAIL, and NOT_PASS warns for any non-null value other than
     * PASS. A null result never warns, and any other mode never warns.
     */
    fun isWarningRequired(dkim: Dkim?): Boolean {
        val warningForFail = configuration.dkimWarning == Configuration.DKIMWarning.FAIL_ONLY && dkim == Dkim.FAIL && dkim == Dkim.FAIL
        val warningForNotPass = configuration.dkimWarning == Configuration.DKIMWarning.NOT_PASS && dkim != null && dkim != Dkim.PASS
        return warningForFail || warningForNotPass
    }

    /**
     * This method does not check for an existing notice, so callers use hasWarningHeader first to
     * avoid adding a second one.
     */
    fun addWarningHeader(layoutInflater: LayoutInflater, containerView: ViewGroup) {
        val layout = layoutInflater.inflate(R.layout.notice_header, containerView, false)
        val viewGroup = layout as ViewGroup
        val textView = viewGroup.findViewById<TextView>(R.id.warning_message)
        // LinkMovementMethod is needed for the TextView to pass taps to the ClickableSpan. Without
        // it, "read more" would not respond.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(buildWarningMessage(), TextView.BufferType.SPANNABLE)
        // Index 0 makes the notice the container's first child, above the message content.
        containerView.addView(viewGroup, 0)
    }

    fun hasWarningHeader(containerView: ViewGroup): Boolean {
        // This searches the whole subtree for the warning text view that addWarningHeader
        // inflates.
        return containerView.findViewById<View>(R.id.warning_message) != null
    }

    private fun buildWarningMessage(): CharSequence {
        val message = context.getString(R.string.unverified_sender_warning)
        val url = configuration.defaultDkimMoreUrl
        // With no link configured, the notice is plain text with no "read more" part.
        if (TextUtils.isEmpty(url)) {
            return message
        }
        val readMore = context.getString(R.string.read_more)
        val additionalMessage = SpannableString(readMore)
        additionalMessage.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.dkim_hyperlink)), 0, readMore.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        additionalMessage.setSpan(LearnMoreSpan(), 0, readMore.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The spans cover only the "read more" text, so only that part is colored and clickable.
        return TextUtils.concat(message, "  ", additionalMessage)
    }

    private inner class LearnMoreSpan : ClickableSpan() {
        override fun onClick(v: View) {
            log.d("There was a click on the link to learn more about dkim")
            // The URL is read from configuration when the user clicks, not when the message is
            // built.
            ChromeTabsLauncher.forUrl(configuration.defaultDkimMoreUrl).launch(context)
        }

        /**
         * Skipping the base implementation drops the default underline and link color, so the
         * ForegroundColorSpan color shows.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }



    companion object {
        private val log = Log.getLog(DkimDelegate::class.java)
    }
}
