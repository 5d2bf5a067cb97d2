/*
 * A single-method mapping from a finished result to a new value; the input is declared non-null.
 */
package ru.pelraro.mailbox.cmd;

import android.support.annotation.NonNull;

/**
 * Turns the result of a finished future into another value, see {@link ObservableFuture#map}.
 */
public interface ResultTransformer<I, O> {

    O transform(@NonNull I input);
}
