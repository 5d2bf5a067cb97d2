/*
 * Contract for reading something by id, up to a count, under an AccessCallBackHolder and reporting
 * to a LoadResultCallback.
 */
package ru.pelraro.logic.loader;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.repository.LoadResultCallback;

/**
 * Loads a whole thread by id and delivers it through a LoadResultCallback.
 */
public interface LocalLoader<ID, R> {

    /**
     * Interface constant, implicitly public static final, shared by every implementation.
     */
    Holder holder = Holder.INSTANCE;

    void loadThread(AccessCallBackHolder holder, ID id, boolean fromCache, int count, LoadResultCallback<R> callback);

    final class Holder {
        /**
         * The private constructor keeps this the only instance, the one the holder constant refers
         * to.
         */
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }

}
