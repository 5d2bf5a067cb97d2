package ru.pelraro.logic.changes;

import ru.pelraro.util.log.Log;

/**
 * Passes the listener's calls straight on: keeps no values, so it has nothing to replay or reset. A use case event
 * restored from saved state takes it in place of its registry, whose values were not saved.
 */
public class PassThroughObserver<L> implements Observer<L> {

    @Override
    public void notify(Log log, L listener) {
    }

    @Override
    public L wrap(Log log, L listener) {
        return listener;
    }

    @Override
    public void clear(Log log) {
    }
}
