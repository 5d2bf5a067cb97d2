/*
 * A plate condition that reads the quality held in ConnectionQualityStore on every check. It keeps
 * no state of its own and ignores events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import com.facebook.network.connectionclass.ConnectionQuality;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.util.connection_class.ConnectionQualityStore;

/**
 * Satisfied when the measured connection quality is the given one.
 */
public class ConnectionQualityCondition implements PlateCondition {

    private final ConnectionQuality quality;

    public ConnectionQualityCondition(ConnectionQuality quality) {
        this.quality = quality;
    }

    @Override
    public boolean isSatisfied(Context context) {
        // Enum values are compared by identity. A null quality matches only when the store also
        // gives null.
        return ConnectionQualityStore.getQuality() == quality;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
