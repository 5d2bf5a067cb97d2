package ru.pelraro.logic.cmd;

/**
 * Receives start, success and failure events carrying a value of type T.
 */
public interface ResultListener<T> {
    void onStart();
    void onSuccess(T t);
    void onFailure(T t);
}
