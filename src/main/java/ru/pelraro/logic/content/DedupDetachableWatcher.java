/*
 * Registration goes through the parent watcher unless an equal entry is already contained. In that
 * case the caller gets the detachable held by the stored entry, so repeated registrations share
 * one instance.
 */
package ru.pelraro.logic.content;

public class DedupDetachableWatcher<T> extends DetachableWatcher<T> {
    public DedupDetachableWatcher() {
        super(DedupDetachableWatcher.class);
    }

    @Override
    public Detachable<T> register(Detachable<T> detachable, SingleDetach singleDetach, Recoverable recoverable) {
        return addEntry(detachable, singleDetach, recoverable);
    }

    // Returns the already registered detachable when an equal entry is present
    private Detachable<T> addEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable recoverable) {
        DetachableEntry<T> detachableEntry = new DetachableEntry<>(detachable, singleDetach, recoverable);
        // The new entry serves only as a lookup key. On a match it is discarded, and its
        // singleDetach and recoverable are never stored.
        if (containsEntry(detachableEntry)) {
            return getEntry(indexOfEntry(detachableEntry)).getDetachable();
        } else {
            return super.register(detachable, singleDetach, recoverable);
        }
    }
}
