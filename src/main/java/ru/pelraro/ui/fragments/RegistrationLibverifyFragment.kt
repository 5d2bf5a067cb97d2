/*
 * Overrides the registration fragment's account creation: it runs RegMailRuCmd through the request
 * arbiter, handles the result on the main thread and records whether the server enabled libverify.
 * That flag lives in a field and is later written into the confirmation intent, so the field must
 * be set before startConfirmationActivity runs. The agreement URL comes from the app
 * configuration, falling back to the parent's URL when empty.
 */
package ru.pelraro.ui.fragments

import android.content.Intent
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RegMailRuCmd
import ru.pelraro.mailbox.cmd.CommandCallback
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.registration.ui.RegistrationMailRuFragment

class RegistrationLibverifyFragment : RegistrationMailRuFragment() {
    /**
     * Stays false until a registration result arrives; it is set just before the confirmation
     * activity starts.
     */
    private var libVerifyEnabled: Boolean = false

    override fun startCreatingAccount() {
        val cmd = RegMailRuCmd(context, accountData)
        cmd.execute(RequestArbiter.getInstance(context))
                .observe(Dispatchers.mainThreadExecutor(), object : CommandCallback<Any>() {
                    override fun onComplete() {
                        // The callback can arrive after the fragment is detached, and getString
                        // and the activity start both need an attached fragment.
                        if (!isAdded) {
                            return
                        }
                        stopProgress()
                        val result = cmd.result as RegMailRuCmd.Result
                        val checkEmailResult = result.checkEmailResult
                        // An existing address stops the flow with an error; a null check result
                        // counts as no conflict.
                        if (checkEmailResult != null && checkEmailResult.isEmailExist) {
                            setEmailExistsError(getString(R.string.reg_err_email_already_exists))
                            return
                        }
                        libVerifyEnabled = result.isLibVerifyEnabled
                        startConfirmationActivity()
                    }
                })
    }

    override fun getAgreementUrl(): String {
        val agreementUrl = ConfigurationRepository.from(context).configuration.agreementUrl
        // A null or empty configured URL falls back to the parent's URL.
        return if (TextUtils.isEmpty(agreementUrl)) super.getAgreementUrl() else agreementUrl
    }

    override fun putExtrasInConfirmationIntent(intent: Intent) {
        super.putExtrasInConfirmationIntent(intent)
        intent.putExtra(libVerifyExtraKey, libVerifyEnabled)
    }

    companion object {
        @JvmField
        val libVerifyExtraKey = "need_use_lib_verify"
    }
}
