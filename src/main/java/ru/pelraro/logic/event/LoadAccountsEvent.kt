/*
 * Observes the accounts list through the data manager's observeAccounts use case. Each reported
 * state reaches the view as the list of profiles plus the current login. The event supplies the
 * use case and an owner-bound listener to the base use-case event, which is also given a fresh
 * AccountsStateObserver.
 */
package ru.pelraro.logic.event

import ru.pelraro.access.AccessOwner
import ru.pelraro.logic.changes.AccountsStateObserver
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.DataManagerProvider
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.observer.AccountsObserver
import ru.pelraro.ui.fragments.adapter.ProfileWrapper
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "LoadAccountsEvent", logLevel = Level.D)
public class LoadAccountsEvent<T : LoadAccountsEvent.AccountsView>(owner: AccessOwner<T>) : BasePresenterUseCaseEvent<T, AccountsObserver.AccountsListener, AccountsObserver>(owner, AccountsStateObserver()) {

    companion object {
        /**
         * Fixed so serialized instances of this event stay compatible.
         */
        private const val serialVersionUID = -2097744051898145550L
    }

    override fun createUseCase(holder: AccessCallBackHolder, dataManager: MailContentApi): AccountsObserver {
        val useCase = dataManager.observeAccounts(holder)
        return useCase
    }

    override fun createListener(owner: T): AccountsObserver.AccountsListener {
        return AccountsLoadedListener(owner)
    }

    /**
     * Returns false without notifying anyone when no owner is attached. Otherwise it tells the
     * view that loading was cancelled and returns true.
     */
    override fun onCancelled(): Boolean {
        val accessOwner = getOwner()
        if (accessOwner != null) {
            accessOwner.getPresenter().onLoadCancelled()
            return true
        }
        return false
    }

    private class AccountsLoadedListener(view: AccountsView) : AccountsObserver.AccountsListener {

        val view: AccountsView
        init {
            this.view = view
        }

        /**
         * Every state is forwarded whole, so the view receives the full list each time rather than
         * a change set.
         */
        override fun onState(accountsState: AccountsObserver.AccountsState) {
            val accounts = accountsState.accounts
            val currentProfile = accountsState.currentLogin
            view.onAccountsLoaded(accounts, currentProfile)
        }
    }

    public interface AccountsView : DataManagerProvider {

        fun onAccountsLoaded(accounts: List<ProfileWrapper>, currentLogin: String)

        fun onLoadCancelled()
    }
}
