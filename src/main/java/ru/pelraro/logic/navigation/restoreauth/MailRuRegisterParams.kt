/*
 * Registration return parameters named "MailRuRegister" that carry the entered AccountData inside
 * the serialized object.
 */
package ru.pelraro.logic.navigation.restoreauth

import com.my.mail.R
import ru.pelraro.registration.ui.AccountData

class MailRuRegisterParams(val account: AccountData, hasActiveAccounts: Boolean)
    : RegisterReturnParams("MailRuRegister", R.string.register_interrupted_title, R.string.register_interrupted_text, hasActiveAccounts)
