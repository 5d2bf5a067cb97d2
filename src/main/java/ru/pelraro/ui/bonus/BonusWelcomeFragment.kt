/*
 * Shows the offline bonus program's welcome screen and lets the user accept its terms. The terms
 * text is a string resource formatted with the configured agreement URL and parsed as HTML. Its
 * links are then swapped for spans that resolve the URL through a SegueFinder, so clicks navigate
 * inside the app rather than through the default URL handling. The host activity must implement
 * BonusWelcomeClickListener, which is checked in onAttach. Pressing the discounts button accepts
 * the terms through BonusManager, notifies the activity and logs an analytics event.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.SegueCallback
import ru.pelraro.logic.navigation.SegueFinder
import ru.pelraro.logic.navigation.ActivityNavigation
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.utils.Locator
import ru.pelraro.widget.LinkClickMovementMethod

/**
 * Welcome screen of the offline bonus program.
 */
class BonusWelcomeFragment : Fragment() {
    /**
     * Both views are looked up again on every access through view!!, so they can only be used
     * while the fragment's view exists, between onCreateView and onDestroyView.
     */
    private val terms_of_agreement: android.widget.TextView get() = view!!.findViewById(R.id.terms_of_agreement)
    private val see_discounts_button: android.widget.Button get() = view!!.findViewById(R.id.see_discounts_button)

    /**
     * Resolved on first use from context!!, so it must not be touched before the fragment is
     * attached.
     */
    private val bonusManager by lazy { BonusManager.LOCATOR.from(context!!) }

    /**
     * Must be implemented by the host activity, because the button handler casts the activity to
     * this type.
     */
    interface BonusWelcomeClickListener {

        fun onContinueClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing at attach time means the later cast in the button click handler cannot fail for
        // a host that got this far.
        if (context !is BonusWelcomeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }

        // Runs on every attach, including re-attaches after configuration changes.
        CommonDataManager.getInstance(context as Context).refreshAll()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bonus_welcome_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTermsText()
        trackScreenOpened()

        // The handler accepts the terms first, then notifies the activity, then logs the click.
        see_discounts_button.setOnClickListener {
            with(bonusManager) { acceptTerms() }
            (activity as BonusWelcomeClickListener).onContinueClicked()
            trackSeeDiscountsClicked()
        }
    }

    private fun setupTermsText() {
        val settings = ConfigurationRepository.from(context)
                .configuration
                .bonusOfflineSettings

        // The agreement URL is substituted into the resource string before HTML parsing, so it
        // ends up as an anchor's URLSpan.
        val string = resources.getString(R.string.bonus_offline_terms_of_use, settings.agreementURL)
        val htmlText = fromHtml(string)

        // The parsed result is copied into a SpannableString so the existing spans can be removed
        // and replaced.
        val textWithResolvedLinks = SpannableString(htmlText).apply {
            wrapUrlSpans(this)
        }

        terms_of_agreement
                .text = textWithResolvedLinks

        // Without this the TextView does not handle clicks on links
        terms_of_agreement
                .movementMethod = LinkClickMovementMethod.getInstance()
    }

    private fun wrapUrlSpans(spannable: Spannable) {
        // With no activity the spans are left untouched, so the links keep the default URLSpan
        // click behaviour.
        activity?.let { activity ->

            val segueFinder = Locator.from(activity).locate(SegueFinder::class.java)

            // Replace all URLSpan-s with our implementation
            spannable.getSpans(0, spannable.length, URLSpan::class.java)
                    .forEach { span ->

                        val spanStart = spannable.getSpanStart(span)
                        val spanEnd = spannable.getSpanEnd(span)

                        // The old span is removed before the new one is added over the same start
                        // and end, so only the replacement reacts to clicks on that range.
                        spannable.removeSpan(span)

                        spannable.setSpan(object : URLSpan(span.url) {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // The parent still applies the link colour; only the underline is
                                // turned off.
                                ds.isUnderlineText = false
                            }

                            override fun onClick(widget: View) {

                                // The URL is resolved by the SegueFinder, and the result is
                                // delivered on the main thread to a SegueCallback that navigates
                                // through the activity.
                                segueFinder.findSegue(url)
                                        .observe(Dispatchers.mainThreadExecutor(), SegueCallback(ActivityNavigation(activity)))

                                trackTermsOfAgreementClicked()
                            }
                        }, spanStart, spanEnd, 0)
                    }
        }
    }

    /**
     * The flags overload of Html.fromHtml exists only from API 24 (N); older devices use the
     * single-argument form.
     */
    private fun fromHtml(s: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(s)
    }

    @Analytics
    private fun trackScreenOpened() {
        // When the fragment is not added, a fresh AnalyticsContext is chosen and the method
        // returns at once, so the event is logged only while the fragment is added, with the
        // activity as the logger context. The same pattern is repeated in the two tracking methods
        // below.
        val analyticsContext = if (isAdded) activity else AnalyticsContext()
        when (analyticsContext) {
            is AnalyticsContext -> return
            else -> {
                // The event is sent with no parameters.
                val params = linkedMapOf<String, String>()
                AnalyticsLoggers.from(analyticsContext).logEvent(
                        "Bonus_Offline_Welcome_Screen_Opened_Action",
                        params)
            }
        }
    }

    @Analytics
    private fun trackSeeDiscountsClicked() {
        val analyticsContext = if (isAdded) activity else AnalyticsContext()
        when (analyticsContext) {
            is AnalyticsContext -> return
            else -> {
                val params = linkedMapOf<String, String>()
                AnalyticsLoggers.from(analyticsContext).logEvent(
                        "Bonus_Offline_Welcome_See_Discounts_Clicked_Action",
                        params)
            }
        }
    }

    @Analytics
    private fun trackTermsOfAgreementClicked() {
        val analyticsContext = if (isAdded) activity else AnalyticsContext()
        when (analyticsContext) {
            is AnalyticsContext -> return
            else -> {
                val params = linkedMapOf<String, String>()
                AnalyticsLoggers.from(analyticsContext).logEvent(
                        "Bonus_Offline_Welcome_Term_Of_Agreement_Clicked_Action",
                        params)
            }
        }
    }

    companion object
}
