/*
 * Callbacks for account selection: a chosen MailboxProfile or a refresh request. The nested
 * AccountLoadListener reports entered credentials with a domain, the start of loading, and the
 * loaded profile items.
 */
package ru.pelraro.ui.account;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

public interface AccountSelectionListener {
    void onProfileSelected(MailboxProfile profile);
    void onRefresh();

    public interface AccountLoadListener {
        void onCredentialsEntered(String login, String password, String domain);
        void onItemsLoaded(List<? extends ProfileWrapper> items, String profileName);
        void onLoadStarted();
    }
}
