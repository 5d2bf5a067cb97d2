/*
 * Yes/no check evaluated against a Context that also accepts events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

public interface PlateCondition extends EventsAcceptor {

    boolean isSatisfied(Context context);

}
