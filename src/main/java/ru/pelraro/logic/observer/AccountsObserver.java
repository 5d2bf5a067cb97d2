package ru.pelraro.logic.observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.MailContentApi;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;

/**
 * Publishes the account list with per-account unread count, full name and authorization state,
 * plus the current login.
 */
public class AccountsObserver extends ObserverBase implements ContentObserver, MailContentApi.BindCallback, Observer<AccountsObserver.AccountsListener> {

    private final ObservableContent content;
    private final MailContentApi accounts;
    private MailContentApi.CallbackHandler<AccountsListener> listener;

    public AccountsObserver(MailContentApi accounts, ObservableContent content, AccessExecutor contentStorage) {
        super(contentStorage);
        this.content = content;
        this.accounts = accounts;
    }

    @Override
    public void subscribe(MailContentApi.CallbackHandler<AccountsListener> listener) {
        // Unlike the other observers, publish here runs synchronously on the calling thread, not
        // through post.
        this.listener = listener;
        publish();
        content.observe(this);
        // Registers for mailbox events as well as content changes; unsubscribe releases only the
        // content observer.
        accounts.addBindCallback(this);
    }

    @Override
    public void unsubscribe() {
        content.release(this);
    }

    @Override
    public String[] getContentTypes() {
        return new String[]{"vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message"};
    }

    @Override
    public void onContentChanged() {
        publish();
    }

    @Override
    public void onContextChanged(MailboxContext mailboxContext) {
        publish();
    }

    private void publish() {
        final List<ProfileWrapper> profiles = new ArrayList<>();
        for (MailboxProfile profile : accounts.getProfileList()) {
            profiles.add(toAccountItem(profile));
        }

        // Throws if there is no main profile or it has no profile object.
        String currentLogin = accounts.getMainProfile().getProfile().getLogin();
        final AccountsState state = new AccountsState(currentLogin, profiles);
        listener.handle(new MailContentApi.ValueConsumer<AccountsListener>() {
            @Override
            public void call(AccountsListener listener) {
                listener.onState(state);
            }
        });
    }

    private ProfileWrapper toAccountItem(MailboxProfile profile) {
        final String login = profile.getLogin();
        int unreadCount = accounts.getUnreadCounter(login);
        String fullUserName = accounts.getFullName(login);
        boolean mailBoxAuthorized = BaseMailboxContext.isAuthorized(accounts.getApplication(), login);
        // One wrapper per profile, in the order getProfileList returns them.
        return new ProfileWrapper(profile, fullUserName, unreadCount, mailBoxAuthorized);
    }

    public interface AccountsListener {
        void onState(AccountsState state);
    }

    /**
     * Snapshot of accounts and the current login; equality depends on the list elements' equals.
     */
    public static class AccountsState {
        private final String mCurrentLogin;
        private final List<ProfileWrapper> mAccounts;

        public AccountsState(String currentLogin, List<ProfileWrapper> accounts) {
            mCurrentLogin = currentLogin;
            mAccounts = accounts;
        }

        public String getCurrentLogin() {
            return mCurrentLogin;
        }

        public List<ProfileWrapper> getAccounts() {
            return mAccounts;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AccountsState)) return false;
            AccountsState that = (AccountsState) o;
            return Objects.equals(mCurrentLogin, that.mCurrentLogin) && Objects.equals(mAccounts, that.mAccounts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mCurrentLogin, mAccounts);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("AccountsState{");
            sb.append("mCurrentProfile='").append(mCurrentLogin).append('\'');
            sb.append(", mAccounts=").append(mAccounts);
            sb.append('}');
            return sb.toString();
        }
    }
}
