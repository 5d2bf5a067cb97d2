package ru.pelraro.logic.cmd;

/**
 * Receives start, success and failure events carrying a value of type T.
 */
public interface ResultListener<T> {
    void attach(T data);
    void detach(T data);
    void onStart();
}
