/*
 * Copies an accounts state by keeping its current login and copying each profile wrapper through
 * MailboxProfileStrategy. The new state gets its own list, which shares no wrappers with the old
 * one.
 */
package ru.pelraro.logic.copy;

import ru.pelraro.logic.observer.AccountsObserver;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

public class HolderCopyStrategy extends DefaultCopyStrategy<AccountsObserver.AccountsState> {

    private final ListCopyStrategy<ProfileWrapper> itemsStrategy = new ListCopyStrategy<>(new MailboxProfileStrategy());

    @Override
    public AccountsObserver.AccountsState copy(AccountsObserver.AccountsState other) {
        return new AccountsObserver.AccountsState(other.getCurrentLogin(), itemsStrategy.copyList(other.getAccounts()));
    }
}
