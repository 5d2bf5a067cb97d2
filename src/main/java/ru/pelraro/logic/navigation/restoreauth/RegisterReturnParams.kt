/*
 * Base for registration flows. The login bundle is flagged with move_to_reg_params = true, and the
 * register intent carries this object serialized under the same key that ReturnParams.fromIntent
 * reads.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Intent
import android.os.Bundle
import ru.pelraro.utils.serialization.SerializationUtils

abstract class RegisterReturnParams(name: String, titleId: Int, textId: Int, hasActiveAccounts: Boolean)
    : ReturnParams(name, titleId, textId, hasActiveAccounts) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putBoolean("move_to_reg_params", true)
    }

    /**
     * Subclasses that override this must call super, or the intent loses the serialized
     * parameters.
     */
    open fun appendRegisterParams(intent: Intent) {
        intent.putExtra("proxy_auth_restore_params", SerializationUtils.serialize(this))
    }
}
