/*
 * Declares a one-argument function returning a result, which the safe requests take as handlers.
 */
package ru.pelraro.utils.safeutils;

/**
 * A function from an argument to a result, run by the safe requests (on a package manager, on an
 * error, ...).
 */
public interface Callback<A, R> {
    R call(A arg);
}
