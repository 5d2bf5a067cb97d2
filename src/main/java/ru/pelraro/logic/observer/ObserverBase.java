/*
 * Base for observers, sending every posted Accessor to a shared AccessExecutor so that storage
 * access stays off the caller.
 */
package ru.pelraro.logic.observer;

import ru.pelraro.logic.content.AccessExecutor;
import ru.pelraro.logic.content.Accessor;

public abstract class ObserverBase {
    private final AccessExecutor contentStorage;

    protected ObserverBase(AccessExecutor contentStorage) {
        this.contentStorage = contentStorage;
    }

    /**
     * Final so that all subclasses use one dispatch path; when an accessor runs depends on the
     * executor.
     */
    protected final void post(Accessor accessor) {
        contentStorage.execute(accessor);
    }
}
