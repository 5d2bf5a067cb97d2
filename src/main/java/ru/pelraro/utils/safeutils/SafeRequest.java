/*
 * Builds a deferred call. onError or onErrorReturn sets the value a failure turns into, and
 * execute runs the call and returns either its result or that value.
 */
package ru.pelraro.utils.safeutils;

/**
 * A deferred call whose failure is turned into a value by an error handler before execute() runs
 * it.
 */
public interface SafeRequest<T> {

    SafeRequest<T> onError(Callback<Throwable, T> errorHandler);

    SafeRequest<T> onErrorReturn(T value);

    T execute();

    // The names below are the ones callers use for the calls above.

    default SafeRequest<T> withDefault(T value) {
        return onErrorReturn(value);
    }

    default SafeRequest<T> orDefault(T value) {
        return onErrorReturn(value);
    }

    default T get() {
        return execute();
    }
}
