/*
 * Caches the latest accounts state and passes a state on to a listener only when it differs from
 * the cached one. wrap returns a listener that sends each onState value through one
 * CachedValueNotifier, which compares it with the stored copy using HolderCopyStrategy. notify
 * replays the stored state to any listener, and clear empties the cache so that the next state is
 * always delivered.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.logic.copy.HolderCopyStrategy;
import ru.pelraro.logic.observer.AccountsObserver;
import ru.pelraro.util.log.Log;

public class AccountsStateObserver implements Observer<AccountsObserver.AccountsListener> {
    /**
     * This one cache serves every wrapped listener and every replay. Its adapter turns each
     * delivered value into an onState call.
     */
    private final CachedValueNotifier<AccountsObserver.AccountsState, AccountsObserver.AccountsListener> accountsState =
            new CachedValueNotifier<>("accounts state", new HolderCopyStrategy(), new ValueListener<AccountsObserver.AccountsState, AccountsObserver.AccountsListener>() {
                @Override
                public void onValueChanged(AccountsObserver.AccountsListener listener, AccountsObserver.AccountsState value) {
                    listener.onState(value);
                }
            });

    public void notifyListener(Log log, AccountsObserver.AccountsListener target) {
        accountsState.notifyCached(log, target);
    }

    @Override
    public void notify(Log log, AccountsObserver.AccountsListener listener) {
        notifyListener(log, listener);
    }

    /**
     * The wrapper holds on to log and the wrapped listener. All wrappers share the single cache,
     * so a state already delivered through one wrapper is dropped when it arrives at another.
     */
    public AccountsObserver.AccountsListener wrapListener(final Log log, final AccountsObserver.AccountsListener listener) {
        return new AccountsObserver.AccountsListener() {
            @Override
            public void onState(AccountsObserver.AccountsState value) {
                accountsState.update(log, listener, value);
            }
        };
    }

    @Override
    public AccountsObserver.AccountsListener wrap(Log log, AccountsObserver.AccountsListener listener) {
        return wrapListener(log, listener);
    }

    @Override
    public void clear(Log log) {
        accountsState.reset(log);
    }
}
