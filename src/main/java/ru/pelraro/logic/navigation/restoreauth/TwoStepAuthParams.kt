/*
 * Login return parameters that also keep the two-step auth step. Bundle holds one value per key,
 * so the putSerializable here replaces the byte array the base call stored under the same key. The
 * new value is again this object serialized, including step.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle
import java.io.Serializable
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources
import ru.pelraro.utils.serialization.SerializationUtils

class TwoStepAuthParams(val step: String,
                        login: String,
                        emailResources: EmailServiceResources.MailServiceResources,
                        accountType: Authenticator.Type,
                        hasActiveAccounts: Boolean)
    : BaseLoginReturnParams(login, emailResources, accountType, hasActiveAccounts) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putSerializable("proxy_auth_restore_params", SerializationUtils.serialize(this) as Serializable?)
    }
}
