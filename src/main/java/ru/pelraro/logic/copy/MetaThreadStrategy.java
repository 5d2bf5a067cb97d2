/*
 * Copies meta threads with MetaThread's copy constructor. Everything else uses the defaults.
 */
package ru.pelraro.logic.copy;

import ru.pelraro.data.entities.MetaThread;

public class MetaThreadStrategy extends DefaultCopyStrategy<MetaThread> {

    @Override
    public MetaThread copy(MetaThread other) {
        return new MetaThread(other);
    }
}
