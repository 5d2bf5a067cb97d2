/*
 * Callback that receives an id as a boxed Long, which may be null.
 */
package ru.pelraro.ui;

public interface IdListener {
    void onId(Long id);
}
