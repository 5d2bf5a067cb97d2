/*
 * Contract polled during a transfer to decide whether it may continue.
 */
package ru.pelraro.logic.shrink;

public interface CancellationCheck {
    boolean isActive();
}
