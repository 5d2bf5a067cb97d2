package ru.pelraro.utils.safeutils;

/**
 * A deferred call whose failure is turned into a value by an error handler before execute() runs
 * it.
 */
public interface Request2<T> {

    Request2<T> onError(Callback<Throwable, T> errorHandler);

    Request2<T> onErrorReturn(T value);

    T execute();

    // The names below are the ones callers use for the calls above.

    default Request2<T> withDefault(T value) {
        return onErrorReturn(value);
    }

    default Request2<T> orDefault(T value) {
        return onErrorReturn(value);
    }

    default T get() {
        return execute();
    }
}
