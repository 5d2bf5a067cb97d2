/*
 * Condition whose answer is fixed when it is built: isSatisfied returns the stored flag for any
 * Context, and events are ignored, so the answer never changes.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

public class ConstantPlateCondition implements PlateCondition {

    private final boolean enabled;

    public ConstantPlateCondition(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return enabled;
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
