/*
 * apply takes two P values and a cancellation check and produces a V.
 */
package ru.pelraro.logic.shrink;

public interface Operation<V, P> {

    V apply(P p1, P p2, CancellationCheck checkForCancel);

}
