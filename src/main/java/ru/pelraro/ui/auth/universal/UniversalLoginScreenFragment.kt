/*
 * Builds a login screen fragment on top of the two-step login flow, adding domain suggestions, an
 * add-account link or button, and analytics for how the user reached a login. The hooks that fill
 * mScreens install the inner step classes (LoginScreen, the three password variants). Their
 * onComplete callbacks then toggle the restore link, the inner restore button, the SMS button and
 * the service logos. Each domain pick goes into domainSuggestion, and getSuggestionState later
 * compares it with the typed login. The result is logged when the user leaves the login step.
 * RestoreLinkScreen, installed in onCreate, shows or hides the same views as the keyboard hides or
 * shows.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.auth.BaseLoginScreenFragment
import ru.pelraro.auth.LoginActivityHost
import ru.pelraro.auth.Message
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.auth.TwoStepLoginScreenFragment
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.uikit.view.Fonts
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.ActivityLocator

@LogConfig(logLevel = Level.D, logTag = "UniversalLoginScreenFragment")
class UniversalLoginScreenFragment : TwoStepLoginScreenFragment() {

    /**
     * Restore control inside the password area; it is shown only by PasswordScreen and hidden by
     * the other two password steps.
     */
    private var innerRestorePassword: View? = null
    /**
     * Logo image; its visibility changes only under the UNIVERSAL_PLAIN_EXTRA_HEADER or
     * UNIVERSAL_PLAIN_BOTTOM themes, and a click on it is logged.
     */
    private var emailServicesLogosView: View? = null

    /**
     * Assigned in onCreateView, so updateAddAccountButton must not run before the view exists.
     */
    private lateinit var addAccountButton: FontTextView

    /**
     * Starts false and flips to true on the first text change, so the edit-started event is logged
     * at most once per fragment instance.
     */
    private var userTyped: Boolean = false

    /**
     * Holds the last picked suggestion for getSuggestionState; it is never reset inside this
     * class.
     */
    private var domainSuggestion = DomainSuggestionState()

    /**
     * Called by every password step so the logos and the outer restore link are hidden while a
     * password is entered.
     */
    val restorePasswordListener: RestorePasswordListener = object : RestorePasswordListener {
        override fun onRestoreHidden() {
            updateLogosVisibility(View.GONE)
            mRestorePassword.visibility = View.GONE
        }
    }

    /**
     * Remembers the full suggested "account@domain" item and whether an earlier suggestion was
     * replaced by a different one.
     */
    class DomainSuggestionState() {
        var domain: String? = null
            set(value) {
                // The first assignment from null leaves the flag false; any later assignment sets
                // it true, and nothing sets it false again.
                if (field != null) {
                    isDomainChanged = true
                }
                field = value
            }
        var isDomainChanged: Boolean = false
            private set

        /**
         * The string values are sent as the "flow" parameter of the suggestion-flow analytics
         * event.
         */
        enum class State(val state: String) {
            FIRST("enteredManually"),
            SECOND("suggestSelected"),
            THIRD("suggestChanged"),
            FOURTH("changedManually")
        }
    }

    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        // Installed before the view exists so keyboard visibility changes can drive the restore
        // link and logos.
        keyboardListener = RestoreLinkScreen()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Clears focus on the login field so the keyboard is not raised just because the view was
        // created; focusLogin and bindLoginView open it only when the theme asks for it.
        mLoginView.clearFocus()

        // Assumes the superclass always returns an inflated view.
        innerRestorePassword = view!!.findViewById(R.id.restore_inner_password)
        addAccountButton = view.findViewById(R.id.add_account_container)
        innerRestorePassword?.setOnClickListener(retryListener)

        emailServicesLogosView = view.findViewById(R.id.email_services_logos_imageview)
        emailServicesLogosView?.setOnClickListener { trackImageClicked(context) }

        // Needs addAccountButton, which is assigned just above.
        updateAddAccountButton()

        return view
    }

    override fun onAuthError2(login: String?, errorCode: Int) {
        super.onAuthError2(login, errorCode)
        // A non-null login string is itself shown as the error text; only a null login falls back
        // to the network error string.
        if (login != null) {
            showErrorMessage(login)
        } else {
            showErrorMessage(resources.getString(R.string.network_error))
        }
    }

    /**
     * Styles the same view in one of two ways, depending on what buildAddAccountContent returned.
     */
    private fun updateAddAccountButton() {
        val addAccountContent = buildAddAccountContent()
        if (addAccountContent is AuthSubtitleText) {
            // In link mode the click is handled only by the ClickableSpan, so the view-level
            // listener is cleared.
            addAccountButton.setOnClickListener(null)
            // LinkMovementMethod is what delivers touches to the ClickableSpan; without it the
            // link text would not respond.
            addAccountButton.movementMethod = LinkMovementMethod.getInstance()
            addAccountButton.setText(addAccountContent.text, TextView.BufferType.SPANNABLE)
            addAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.universal_auth_hyperlink_textsize).toFloat())
            addAccountButton.isAllCaps = false
            addAccountButton.setBackgroundColor(Color.TRANSPARENT)
            addAccountButton.setFont(FontTextView.getTypeface(Fonts.ROBOTO_REGULAR_TTF))
        } else if (addAccountContent is AuthTitleText) {
            // In button mode the whole view triggers backListener and uses the theme's selectable
            // background for touch feedback.
            addAccountButton.setOnClickListener(backListener)
            TextViewCompat.setTextAppearance(addAccountButton, R.style.BorderlessButtonStyle)
            addAccountButton.isClickable = true
            addAccountButton.text = addAccountContent.text
            addAccountButton.isAllCaps = true
            addAccountButton.setTextColor(ContextCompat.getColor(context!!, R.color.enter_with_sms_text_color))
            val intArray = intArrayOf(R.attr.selectableItemBackground)
            // Resolves the theme's selectableItemBackground attribute to a drawable resource id,
            // using 0 if the attribute is missing.
            val a = activity!!.obtainStyledAttributes(intArray)
            val backgroundResource = a.getResourceId(0, 0)
            addAccountButton.setBackgroundResource(backgroundResource)
            addAccountButton.setFont(FontTextView.getTypeface(Fonts.FONT_ROBOTO_MEDIUM))
        }
    }

    override fun autoFillLoginIfPresent() {
        // Registers this fragment's step implementations so the presenter's steps use the
        // overrides below.
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD] = PasswordScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE] = PasswordWithoutRestoreScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS] = PasswordWithSmsScreen()
        mScreens[TwoStepAuthPresenter.View.Step.LOGIN] = LoginScreen()
    }

    /**
     * Supplies the presenter, built with the application context and with this fragment passed in
     * both view and callback roles.
     */
    override fun updateMailruHint(): TwoStepAuthPresenter {
        return UniversalTwoStepAuthPresenter(context!!.applicationContext,
                this, this)
    }

    override fun hideAuthProgress() {
        // When the host activity has no auth data, the activity is closed instead of just hiding
        // the progress.
        val activity = ActivityLocator.checkedCastTo(activity, LoginActivityHost::class.java)
        if (activity.getAuthData() != null) {
            super.hideAuthProgress()
        } else {
            getActivity()?.finish()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildAddAccountContent(): UniversalAuthText {
        val addAccountTitle = getString(R.string.universal_add_account)
        val hyperlinkText = getString(R.string.universal_hyperlink_text)
        val clickableText = getString(R.string.universal_hyperlink_button_text)

        if (!mTheme.authConfiguration.isHyperLink) {
            return AuthTitleText(text = addAccountTitle)
        }

        val clickableSS = SpannableString(clickableText)
        val hyperLinkSS = SpannableString(hyperlinkText)

        // Each part is colored across its full length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at the edges from taking the color.
        clickableSS.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(context!!, R.color.enter_with_sms_text_color)), 0,
                clickableSS.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        hyperLinkSS.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(context!!, R.color.login_text_primary)), 0,
                hyperLinkSS.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Only the clickable part reacts to taps and forwards them to backListener, the same
        // action as the button mode.
        clickableSS.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                backListener?.onClick(v)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Removes the default link underline while keeping the color set above.
                ds.isUnderlineText = false
            }
        }, 0, clickableText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val content = TextUtils.concat(hyperLinkSS, " ", clickableSS)

        return AuthSubtitleText(content)
    }

    /**
     * Records the suggestion first, then logs the picked domain's position in the configured
     * domain list, and only then delegates.
     */
    override fun onDomainSelected(position: Int) {
        saveSuggestedDomain(position)
        val selectedItem = domainsAdapter.getItem(position)
        val domain: List<String>? = selectedItem?.split('@')

        if (domain != null && domain.size == 2) {
            val configuration = ConfigurationRepository.from(context).configuration
            // indexOf returns -1 when the domain is not configured, and the check below then skips
            // logging.
            val domainIndexInConfig = configuration.accountManagerDomains.indexOf(domain[1])
            // positions above 50 are reported as 50
            val index = if (domainIndexInConfig > 50) 50 else domainIndexInConfig

            if (index >= 0 && context != null) {
                trackDomainClicked(index, context!!)
            }
        }

        super.onDomainSelected(position)
    }

    /**
     * Stores the item only when it differs, so picking the same suggestion again does not mark the
     * domain as changed.
     */
    private fun saveSuggestedDomain(position: Int) {
        val selectedItem = domainsAdapter.getItem(position)
        if (domainSuggestion.domain == null || !domainSuggestion.domain.equals(selectedItem)) {
            domainSuggestion.domain = selectedItem
        }
    }

    @Analytics
    private fun trackDomainClicked(indexInConfig: Int, context: Context) {
        val analyticsParams = mutableMapOf<String, String>()
        analyticsParams["indexInConfig"] = "$indexInConfig"

        // Events are logged only when the context is not an AnalyticsContext; the same check
        // appears in every tracking method here.
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("Login_Domain_Clicked_Action", analyticsParams)
        }
    }

    @Analytics
    private fun trackDomainFlow(flow: String?, context: Context) {
        val analyticsParams = mutableMapOf<String, String>()
        analyticsParams["flow"] = "${flow}"

        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("Login_Domain_Suggestion_Flow_Event", analyticsParams)
        }
    }

    /**
     * Logs how the login was produced before the superclass handles the editor action.
     */
    override fun updateEditorAction() {
        if (context != null) {
            val state = getSuggestionState().state
            trackDomainFlow(state, context!!)
        }
        super.updateEditorAction()
    }

    /**
     * Same flow logging as updateEditorAction, for the path that moves focus to the password.
     */
    override fun focusPasswordAndShowKeyboard() {
        if (context != null) {
            val state = getSuggestionState().state
            trackDomainFlow(state, context!!)
        }
        super.focusPasswordAndShowKeyboard()
    }

    fun getSuggestionState(): DomainSuggestionState.State {
        val suggestedDomain = domainSuggestion.domain
        return when {
            suggestedDomain == null ->
                DomainSuggestionState.State.FIRST
            !suggestedDomain.equals(login) ->
                DomainSuggestionState.State.FOURTH
            domainSuggestion.isDomainChanged ->
                DomainSuggestionState.State.THIRD
            else ->
                DomainSuggestionState.State.SECOND
        }
    }

    override fun createDomainListProvider(potentialLogin: String, context: Context): BaseLoginScreenFragment.DomainListProvider {
        return CredentialsSuggestions(potentialLogin, context)
    }

    /**
     * Builds one "account@domain" suggestion per configured domain for the given login prefix.
     */
    private class CredentialsSuggestions(private val account: String,
                                         private val context: Context) : BaseLoginScreenFragment.DomainListProvider {
        /**
         * One builder is reused for every item and cleared after each one, so it must not be
         * shared across threads.
         */
        private val builder: StringBuilder = StringBuilder()

        private fun appendDomainItem(domain: String, domains: MutableList<String>) {
            builder.append(account).append('@').append(domain)
            domains.add(builder.toString())
            builder.setLength(0)
        }

        @Analytics
        fun trackDomainSuggested(context: Context) {
            val analyticsParams = mutableMapOf<String, String>()

            if (context !is AnalyticsContext) {
                AnalyticsLoggers.getLogger(context).log("Login_Domain_Suggested_Event", analyticsParams)
            }
        }

        override fun loadDomains(): Pair<Int, List<String>>? {
            val configuration = ConfigurationRepository.from(context).configuration
            val domains: List<String> = configuration.accountManagerDomains
            val domainsSize = domains.size
            val items = ArrayList<String>(domainsSize)
            for (domain in domains) {
                appendDomainItem(domain, items)
            }
            if (domains.size != 0) {
                trackDomainSuggested(context)
            }
            return Pair(5, items)
        }
    }

    inner class RestoreLinkScreen : TwoStepLoginScreenFragment.VisibilityListener() {
        /**
         * Shows the restore link when the keyboard hides; the logos come back only for the
         * UNIVERSAL_PLAIN_BOTTOM theme.
         */
        override fun onKeyboardHidden() {
            mRestorePassword.setVisibility(View.VISIBLE)
            if (mTheme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
                emailServicesLogosView?.setVisibility(View.VISIBLE)
            }
        }

        /**
         * Hides the restore link and, for the same theme, the logos, mirroring onKeyboardHidden.
         */
        override fun onKeyboardShown() {
            mRestorePassword.setVisibility(View.GONE)
            if (mTheme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
                emailServicesLogosView?.setVisibility(View.GONE)
            }
        }
    }

    @Analytics
    private fun trackImageClicked(context: Context?) {
        val analyticsParams = mutableMapOf<String, String>()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("Login_Image_Clicked_Event", analyticsParams)
        }
    }

    @Analytics
    private fun trackEditStarted(context: Context?) {
        val analyticsParams = mutableMapOf<String, String>()
        if (context !is AnalyticsContext) {
            AnalyticsLoggers.getLogger(context).log("Login_Edit_Started_Event", analyticsParams)
        }
    }

    inner class LoginScreen internal constructor() : TwoStepLoginScreenFragment.LoginStep() {
        override fun onComplete() {
            super.onComplete()
            // A new watcher is added each time this step completes.
            watchLoginInput()
            updateLogosVisibility(View.VISIBLE)
            // Applies the initial colors right away so an empty field starts in the disabled look
            // before any typing.
            if (mTheme.authConfiguration.isLockedWhileEmpty) {
                updateLoginButtonColors(mLoginView.text)
            }
        }

        override fun focusLogin() {
            // Focus and keyboard are requested only when the theme config asks for an open
            // keyboard.
            if (mTheme.authConfiguration.isKeyboardOpen) {
                super.focusLogin()
            }
        }

        private fun watchLoginInput() {
            mLoginView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!userTyped) {
                        trackEditStarted(context)
                        userTyped = true
                    }
                    // Recolors on every change so the button follows whether the field is blank.
                    if (mTheme.authConfiguration.isLockedWhileEmpty) {
                        updateLoginButtonColors(s)
                    }
                }
            })
        }
    }

    inner class PasswordScreen internal constructor() : TwoStepLoginScreenFragment.PasswordStep() {
        override fun onComplete() {
            super.onComplete()
            // All three password steps hide the logos and outer restore link; they differ only in
            // the inner restore and SMS buttons.
            restorePasswordListener.onRestoreHidden()
            innerRestorePassword?.setVisibility(View.VISIBLE)
        }
    }

    inner class PasswordWithSmsScreen internal constructor() : TwoStepLoginScreenFragment.SmsStep() {
        override fun onComplete() {
            super.onComplete()
            restorePasswordListener.onRestoreHidden()
            innerRestorePassword?.setVisibility(View.GONE)
            // SMS variant: the inner restore control is replaced by the send-SMS button.
            sendSmsButton?.setVisibility(View.VISIBLE)
        }
    }


    inner class PasswordWithoutRestoreScreen internal constructor() : TwoStepLoginScreenFragment.PasswordWithoutRestoreStep() {
        override fun onComplete() {
            super.onComplete()
            restorePasswordListener.onRestoreHidden()
            innerRestorePassword?.setVisibility(View.GONE)
            // Neither restore nor SMS controls are offered in this variant.
            sendSmsButton?.setVisibility(View.GONE)
        }
    }

    interface RestorePasswordListener {
        fun onRestoreHidden()
    }

    /**
     * A new callback object is created on each call.
     */
    override fun getMessageCallback(): Message.MessageCallback? {
        return OtherDomainLoginScreen()
    }

    inner class OtherDomainLoginScreen internal constructor() : TwoStepLoginScreenFragment.NextStepCallback() {

        override fun onAuthSucceeded(message: Message?) {
            // Skips navigation when the fragment is detached or has no fragment manager, because
            // opening the next screen needs them.
            if (isAdded && fragmentManager != null) {
                openNextScreen(message)
            }
        }

        override fun buildArguments(message: Message?): Bundle {
            val arguments = super.buildArguments(message)
            // Marks the next screen's arguments with the other-domain login type on top of the
            // superclass arguments.
            arguments.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN")
            return arguments
        }

        /**
         * Copies the "authAccount" value from the message data into the login field and puts the
         * cursor at its end; a null message, data or value leaves the field unchanged.
         */
        override fun fillAccountFromMessage(message: Message?) {
            if (message != null) {
                val messageData = message.data
                if (messageData != null) {
                    val authAccount = messageData.getString("authAccount")
                    if (authAccount != null) {
                        mLoginView.setText(authAccount)
                        mLoginView.setSelection(authAccount.length)
                    }
                }
            }
        }
    }

    private fun updateLoginButtonColors(s: CharSequence?) {
        // Whitespace-only input counts as empty, so "   " still shows the disabled colors.
        if (s == null || s.isBlank()) {
            nextStepButton.setBackgroundColor(ContextCompat.getColor(context!!,
                    R.color.disabled_log_in_button_state))
            nextStepButton.setTextColor(ContextCompat.getColor(context!!,
                    R.color.disabled_log_in_button_text))
        } else {
            nextStepButton.setBackgroundColor(ContextCompat.getColor(context!!,
                    R.color.contrast_primary))
            nextStepButton.setTextColor(ContextCompat.getColor(context!!,
                    R.color.white))
        }
    }

    /**
     * Other themes ignore the request, so callers can pass any visibility without checking the
     * theme.
     */
    private fun updateLogosVisibility(visibility: Int) {
        if (mTheme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_EXTRA_HEADER
                || mTheme == TwoStepAuthPresenter.View.Theme.UNIVERSAL_PLAIN_BOTTOM) {
            emailServicesLogosView?.setVisibility(visibility)
        }
    }

    override fun bindLoginView() {
        // Like focusLogin, the superclass binding runs only when the theme config keeps the
        // keyboard open.
        if (mTheme.authConfiguration.isKeyboardOpen) {
            super.bindLoginView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
