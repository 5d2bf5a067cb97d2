/*
 * Bridges the account header and the event system. onRefresh raises one event that loads the
 * account list and one that observes the current account, each with this presenter as owner. Their
 * callbacks are passed to the view unchanged, and a profile selection goes straight to the
 * MailboxProfileCallback.
 */
package ru.pelraro.ui.account

import ru.pelraro.access.AccessEventController
import ru.pelraro.access.ControllerFactory
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.logic.event.LoadAccountsEvent
import ru.pelraro.ui.MailboxProfileCallback
import ru.pelraro.ui.fragments.adapter.ProfileWrapper

class AccountPresenterImpl(private val view: AccountSelectionListener.AccountLoadListener,
                           private val accountManager: AccountManagerWrapper,
                           private val dataManager: MailContentApi,
                           private val accountSelectionListener: MailboxProfileCallback,
                           eventExecutorFactory: ControllerFactory<AccountPresenterImpl>) :
        CurrentAccountObserverEvent.CurrentAccountListener, LoadAccountsEvent.AccountsView, AccountSelectionListener {

    /**
     * The controller is created during construction with this presenter as its owner, so events
     * can be raised as soon as the object exists.
     */
    private val eventExecutor: AccessEventController<AccountPresenterImpl> = eventExecutorFactory.createController(this)

    override fun getAuthenticator(): AccountManagerWrapper = accountManager

    override fun getDataManager(): MailContentApi = dataManager

    override fun onProfileSelected(profile: MailboxProfile) {
        accountSelectionListener.onMailboxProfileSelected(profile)
    }

    override fun onRefresh() {
        // Each event is keyed by its class and built from the owner the controller supplies. The
        // accounts list is requested before the current-account observer.
        eventExecutor.raiseEvent(LoadAccountsEvent::class.java) { owner -> LoadAccountsEvent(owner) }
        eventExecutor.raiseEvent(CurrentAccountObserverEvent::class.java) { owner -> CurrentAccountObserverEvent(owner) }
    }

    override fun onCurrentAccount(login: String, firstName: String?, lastName: String?) {
        view.onCredentialsEntered(login, firstName, lastName)
    }

    override fun onLoadCancelled() {
        // A cancelled accounts load is reported to the view as onLoadStarted, which the list view
        // handles by opening the add-account flow.
        view.onLoadStarted()
    }

    override fun onAccountsLoaded(newAccounts: List<ProfileWrapper>, newActiveLogin: String) {
        // The list and the active login go to the view unchanged, and the view's adapter uses the
        // login to pick the selected item.
        view.onItemsLoaded(newAccounts, newActiveLogin)
    }
}
