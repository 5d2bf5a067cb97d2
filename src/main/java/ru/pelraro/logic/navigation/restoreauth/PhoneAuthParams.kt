/*
 * Return parameters for an interrupted phone login. After the base class stores this object, the
 * login bundle gets the phone under "REGISTER_NEW_MYCOM_ACCOUNT" and a fixed service type that no
 * constructor argument can change.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle
import com.my.mail.R
import ru.pelraro.auth.EmailServiceResources

class PhoneAuthParams(private val phone: String, hasActiveAccounts: Boolean)
    : ReturnParams("Phone", R.string.auth_interrupted_title, R.string.auth_interrupted_text, hasActiveAccounts) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putString("REGISTER_NEW_MYCOM_ACCOUNT", phone)
        bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.MYCOM.service)
    }
}
