/*
 * Observers register once. Each is then given a SimpleAccessor through setAccessor, and
 * clearAccessor tells it to drop that accessor when the screen's accessor goes away.
 */
package ru.pelraro.access;

import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.SimpleAccessor;

/**
 * The accessor of a screen as it comes and goes with its activity, handed to each observer.
 */
public interface AccessProcessorState {

    void addObserver(AccessStateObserver observer);

    interface AccessStateObserver extends AccessStateVisitorAcceptor {

        void setAccessor(SimpleAccessor accessor);

        void clearAccessor();
    }
}
