package ru.pelraro.utils.safeutils;

/**
 * A deferred call whose failure is turned into a value by an error handler before execute() runs
 * it.
 */
public interface Request2<T> {

    Request2<T> onError(Callback<Throwable, T> errorHandler);

    Request2<T> onErrorReturn(T value);

    T execute();
}
