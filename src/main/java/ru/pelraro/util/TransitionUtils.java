/*
 * Keeps events in a map keyed by a counter that starts at 1, with every method synchronized on the
 * instance. get removes the entry, so a second get with the same id returns null.
 */
package ru.pelraro.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The application's store of events in transit between screens (see TransitionProvider). Each
 * event is taken back once.
 */
@LogConfig(logLevel = Level.D, logTag = "TransitionUtils")
public class TransitionUtils implements TransitionProvider {

    private static final Log LOG = Log.getLog(TransitionUtils.class);

    private final Map<Integer, Detachable<?>> events = new HashMap<>();
    private int nextId = 1;

    public static TransitionUtils from(Context context) {
        // Cast from the located TransitionProvider; any other implementation registered there
        // makes this throw ClassCastException.
        return (TransitionUtils) Locator.from(context).locate(TransitionProvider.class);
    }

    public static TransitionUtils getInstance(Context context) {
        return from(context);
    }

    @Override
    public synchronized Integer registerTransition(Detachable<?> event) {
        // Each call takes a new id, even for an event already stored, so the same event can sit
        // under several ids.
        int id = nextId++;
        events.put(id, event);
        LOG.d("registered " + event + " as " + id);
        return id;
    }

    public int putEvent(Detachable<?> event) {
        return registerTransition(event);
    }

    /**
     * The id the event is stored under, storing it when it is not there yet.
     */
    public synchronized Integer getUndoId(Detachable<?> event) {
        // Linear scan by identity, not equals, so only the very same object is found.
        for (Map.Entry<Integer, Detachable<?>> entry : events.entrySet()) {
            if (entry.getValue() == event) {
                return entry.getKey();
            }
        }
        return registerTransition(event);
    }

    /**
     * Takes the event stored under the id out of the store; null when there is none.
     */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> Detachable<T> get(int id) {
        return (Detachable<T>) events.remove(id);
    }
}
