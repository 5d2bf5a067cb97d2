/*
 * Registration return parameters for the "MyComRegister" flow. Besides the serialized object the
 * base class adds, the register intent gets authToken as a separate "phone_token" extra.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Intent
import com.my.mail.R

class MyComRegisterParams(val email: String, val firstName: String, val lastName: String, val authToken: String, hasActiveAccounts: Boolean)
    : RegisterReturnParams("MyComRegister", R.string.register_interrupted_title, R.string.register_interrupted_text, hasActiveAccounts) {

    override fun appendRegisterParams(intent: Intent) {
        super.appendRegisterParams(intent)
        intent.putExtra("phone_token", authToken)
    }
}
