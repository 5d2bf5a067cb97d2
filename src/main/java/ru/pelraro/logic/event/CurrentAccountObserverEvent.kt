/*
 * Reacts to mailbox context changes by reporting the current profile's login to the presenter,
 * together with first and last names read from the stored account user data. A null context,
 * profile or login produces no call.
 */
package ru.pelraro.logic.event

import android.accounts.Account
import ru.pelraro.access.AccessOwner
import ru.pelraro.logic.content.AuthProvider
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailboxContext

class CurrentAccountObserverEvent<T : CurrentAccountObserverEvent.CurrentAccountListener>(owner: AccessOwner<T>) : AbstractMailboxContextObserverEvent<T>(owner) {

    override fun handleContextChange(owner: AccessOwner<T>, mailboxContext: MailboxContext?) {
        val login: String? = mailboxContext?.profile?.login
        login?.let { login ->
            val account = Account(login, "com.my.mail")
            val accountsManager = owner.getPresenter().authenticator
            // Either name can be null when the account has no such user data.
            val firstName = accountsManager.getUserData(account, "account_key_first_name")
            val lastName = accountsManager.getUserData(account, "account_key_last_name")
            owner.getPresenter().onCurrentAccount(login, firstName, lastName)
        }
    }

    public interface CurrentAccountListener : DataManagerProvider, AuthProvider {

        fun onCurrentAccount(login: String, firstName: String?, lastName: String?)
    }
}
