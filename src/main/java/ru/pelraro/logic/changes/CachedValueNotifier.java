/*
 * Holds one value of type T and forwards a new value to a listener of type L only when it differs
 * from the stored one. It can also replay the stored value later. A CopyStrategy does the
 * comparing, copying and log text, and a ValueListener picks the listener callback. notifyCached
 * delivers nothing until update has run once, and reset returns the notifier to that empty state.
 */
package ru.pelraro.logic.changes;

import ru.pelraro.logic.copy.CopyStrategy;
import ru.pelraro.logic.copy.DefaultCopyStrategy;
import ru.pelraro.util.log.Log;

public class CachedValueNotifier<T, L> {

    private final String name;
    private final ValueListener<T, L> listener;
    private final CopyStrategy<T> valueStrategy;

    /**
     * A separate flag means that a stored null value or a zero hash still counts as cached.
     */
    private boolean hasCachedValue;
    private T cachedValue;
    private int cachedHash;

    public CachedValueNotifier(String name, ValueListener<T, L> listener) {
        this.name = name;
        this.valueStrategy = new DefaultCopyStrategy<>();
        this.listener = listener;
    }

    public CachedValueNotifier(String name, CopyStrategy<T> valueStrategy, ValueListener<T, L> listener) {
        this.name = name;
        this.valueStrategy = valueStrategy;
        this.listener = listener;
    }

    /**
     * Returns true when the value was stored and delivered. The first call after construction or
     * reset always stores the value. After that, a value is skipped only when both the strategy
     * hash and isEqual match the cache, so the hash works as a cheap first check.
     */
    public boolean update(Log log, L target, T value) {
        int hash = valueStrategy.hashOf(value);
        if (!hasCachedValue) {
            hasCachedValue = true;
            store(log, target, value, hash);
            return true;
        }
        if (cachedHash == hash && valueStrategy.isEqual(cachedValue, value)) {
            log.d("Value of " + name + " is the same. Listener won't be notified.");
            return false;
        } else {
            store(log, target, value, hash);
            return true;
        }
    }

    public void notifyCached(Log log, L target) {
        if (hasCachedValue) {
            log.d("Notify listener of cached value: " + name + " = " + valueStrategy.stringOf(cachedValue));
            listener.onValueChanged(target, cachedValue);
        }
    }

    /**
     * Caches what the strategy's copy returns and delivers that same object. The passed-in value
     * itself is never handed to the listener.
     */
    private void store(Log log, L target, T value, int hash) {
        cachedValue = valueStrategy.copy(value);
        cachedHash = hash;
        log.d("Value of " + name + " is changed. Notify listener: " + name + " = " + valueStrategy.stringOf(cachedValue));
        listener.onValueChanged(target, cachedValue);
    }

    /**
     * Clears the flag, so an update with a value equal to the old one is delivered again.
     */
    public void reset(Log log) {
        log.d("Value of " + name + " is cleared");
        hasCachedValue = false;
        cachedValue = null;
        cachedHash = 0;
    }
}
