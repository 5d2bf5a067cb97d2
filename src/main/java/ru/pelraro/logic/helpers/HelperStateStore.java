/*
 * Caches helper states in memory, keyed by account and then helper id, with every public method
 * holding the instance lock. Accounts whose states were fully replaced through putStates are
 * recorded as loaded. For a loaded account a missing helper reads as a default false, zero-count
 * state; for any other account it reads as null. applyChange merges a HelperStateChange into the
 * cached entry and returns the result.
 */
package ru.pelraro.logic.helpers;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HelperStateStore {
    private final Map<String, SparseArray<HelperState>> states;
    /**
     * Accounts filled through putStates; putState and applyChange never add to this set.
     */
    private final Set<String> loadedKeys;

    public HelperStateStore(Map<String, SparseArray<HelperState>> states) {
        this.states = states;
        loadedKeys = new HashSet<String>();
    }

    public synchronized Map<String, SparseArray<HelperState>> getStates() {
        // Returns the live map, not a copy, so the holder sees later changes without taking the
        // lock.
        return states;
    }

    /**
     * Вернёт состояние хэлпера для аккаунта. Если null - хэлпер ещё не показывался.
     *
     * @param mailboxId Аккаунт
     * @param id        Id хэлпера
     * @return Состояние, либо null.
     */
    @Nullable
    public synchronized HelperState getState(String mailboxId, int id) {
        HelperState state = findState(mailboxId, id);
        // Example: helper 63 missing for a loaded account gives (false, 0, 0, 0); for an account
        // never passed to putStates it gives null.
        return (state == null && isLoaded(mailboxId)) ? defaultState() : state;
    }

    @Nullable
    private HelperState findState(String mailboxId, int helperId) {
        SparseArray<HelperState> accountStates = states.get(mailboxId);
        return accountStates != null ? accountStates.get(helperId) : null;
    }

    private HelperState defaultState() {
        return new HelperState(false, 0, 0, 0);
    }

    public synchronized void putStates(String mailboxId, SparseArray<HelperState> accountStates) {
        loadedKeys.add(mailboxId);
        // Replaces the account's whole SparseArray, so helpers missing from the new one are
        // dropped.
        states.put(mailboxId, accountStates);
    }

    private boolean isLoaded(String mailboxId) {
        return loadedKeys.contains(mailboxId);
    }

    public synchronized void putState(String mailboxId, int id, HelperState state) {
        getOrCreateStates(mailboxId).put(id, state);
    }

    public synchronized HelperState applyChange(String mailboxId, HelperStateChange change) {
        SparseArray<HelperState> helperStates = getOrCreateStates(mailboxId);
        HelperState oldState = helperStates.get(change.getId());
        HelperState newState = mergeState(oldState, change);
        helperStates.put(change.getId(), newState);
        return newState;
    }

    private HelperState mergeState(HelperState currentState, HelperStateChange change) {
        if (currentState == null) {
            currentState = defaultState();
        }
        boolean state = change.hasState() ? change.getState() : currentState.getState();
        // The time is reset to now on every change, even one that sets nothing else.
        long time = System.currentTimeMillis();
        int showCount = currentState.getShowCount();
        if (change.hasShown()) {
            // A count grows by one whenever its field is set, whatever its value; for example,
            // showCount 2 plus markShown gives 3.
            showCount++;
        }
        int closeCount = currentState.closeCount();
        if (change.hasClosed()) {
            closeCount++;
        }
        return new HelperState(state, time, showCount, closeCount);
    }

    private SparseArray<HelperState> getOrCreateStates(String login) {
        SparseArray<HelperState> helperStates = states.get(login);
        if (helperStates == null) {
            helperStates = new SparseArray<HelperState>();
            states.put(login, helperStates);
        }
        return helperStates;
    }

}
