/*
 * Adapts the shared login screen to the mail app. Clearing the arbiter cache also cancels all
 * pending RequestArbiter requests, and the account type is resolved against a suppressed-OAuth
 * pattern taken from configuration, one pattern for new registrations and another for existing
 * logins. If the screen pauses before login completes, it schedules a session-restore return for
 * the entered login. Code auth runs through AuthRequestRunner with this fragment as its success
 * listener, and onSuccess shows the code-auth step when allowed.
 */
package ru.pelraro.ui.auth

import android.content.Context
import ru.pelraro.auth.AuthRequestRunner
import ru.pelraro.auth.AuthUtil
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.LoginScreenFragment
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.navigation.restoreauth.LoginParams
import ru.pelraro.logic.navigation.restoreauth.SessionRestoreHelper
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor
import ru.pelraro.util.NetworkUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MailLoginScreenFragment")
open class MailLoginScreenFragment : LoginScreenFragment(), AuthRequestRunner.SuccessListener {

    override fun clearArbiterCache() {
        super.clearArbiterCache()
        // The activity is null once the fragment is detached; then the cancel step is skipped.
        activity?.applicationContext?.let {
            RequestArbiter.getInstance(it).cancelAll()
        }
    }

    override fun getAccountType(login: String, newRegistration: Boolean): Authenticator.Type {
        val configuration = ConfigurationRepository.from(context).configuration
        val pattern = if (newRegistration) configuration.newLoginSuppressedOauthPattern else configuration.existingLoginSuppressedOauthPattern
        return Authenticator.getAccountType(login, null, pattern)
    }

    override fun onPause() {
        super.onPause()
        if (!isLoginCompleted()) {
            context?.let {
                openRestoreAuth(it)
            }
        }
    }

    /**
     * A return is scheduled only when the network is up, the service type is a mail domain and the
     * entered login is non-empty. The account type is always DEFAULT.
     */
    protected open fun openRestoreAuth(context: Context) {
        val hasMailAccount = AuthUtil.hasAccountsOfType(context, "com.my.mail")
        if (NetworkUtils.isNetworkAvailable() && emailServiceType.isMailDomain()) {
            val enteredLogin = login
            if (enteredLogin != null && enteredLogin.isNotEmpty()) {
                SessionRestoreHelper(context).scheduleReturn(
                    LoginParams(
                        login,
                        emailServiceType,
                        Authenticator.Type.DEFAULT,
                        hasMailAccount
                    )
                )
            }
        }
    }

    override fun startMailboxSync() {
        // The trace starts before super runs, so the sync that super starts falls inside the
        // trace.
        PerformanceMonitor.from(context).loginAccountTrace.start()
        super.startMailboxSync()
    }

    /**
     * When code auth is disabled in configuration, nothing is requested, so onSuccess is never
     * reached from here.
     */
    override fun sendCodeRequest() {
        val configuration = ConfigurationRepository.from(context).configuration
        if (configuration.isCodeAuthEnabled) {
            AuthRequestRunner(context).requestAuth(login, this)
        }
    }

    /**
     * Callback from the AuthRequestRunner started in sendCodeRequest. The step is still guarded by
     * canShowCodeAuth at the moment the reply arrives.
     */
    override fun onSuccess() {
        log.d("onCodeAuthAvailable")
        if (canShowCodeAuth()) {
            showCodeAuth()
        }
    }

    override fun getAppPackage(): String? {
        return "com.my.mail"
    }

    companion object {

        private val log = Log.getLog(MailLoginScreenFragment::class.java)
    }

}
