/*
 * Holds a fixed set of content MIME types and reports whether a given type is watched. The
 * callbacks chain into each other, so overriding onChanged alone covers all three kinds of notice.
 */
package ru.pelraro.data.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Hears of changes to the resources of the given content types. Callbacks come on the main
 * thread.
 */
public class ResourceObserver {
    private final Set<String> types;

    public ResourceObserver(String... types) {
        // The types are copied into an unmodifiable set, so later changes to the caller's array
        // have no effect and repeated types collapse into one.
        this.types = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(types)));
    }

    public Set<String> getTypes() {
        return types;
    }

    public boolean isObserving(String type) {
        return types.contains(type);
    }

    /**
     * The resource changed; nothing by default.
     */
    public void onChanged() {
    }

    /**
     * The resource is no longer valid and must be loaded again; by default like a change.
     */
    public void onInvalidated() {
        onChanged();
    }

    /**
     * The resource was removed; by default like an invalidation.
     */
    public void onCleanedUp() {
        onInvalidated();
    }
}
