/*
 * Return parameters for an interrupted login, with the fixed name "Login" and the auth-interrupted
 * notification texts. When the login screen is started, the base class first stores this object
 * serialized. Then the login, the account type string and the service id of the mail service
 * resources are added as plain bundle entries. A null login is stored as a null string.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle
import com.my.mail.R
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources

abstract class BaseLoginReturnParams(private val login: String?,
                                     private val emailResources: EmailServiceResources.MailServiceResources,
                                     private val accountType: Authenticator.Type,
                                     hasActiveAccounts: Boolean)
    : ReturnParams("Login", R.string.auth_interrupted_title, R.string.auth_interrupted_text, hasActiveAccounts) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        putAccountParams(bundle, emailResources)
    }

    private fun putAccountParams(bundle: Bundle, resources: EmailServiceResources.MailServiceResources) {
        bundle.putString("add_account_login", login)
        bundle.putString("mailru_accountType", accountType.toString())
        bundle.putString("EMAIL_SERVICE_TYPE", resources.service)
    }
}
