/*
 * Receives one outcome; every status except RESULT_OK arrives with a null result.
 */
package ru.pelraro.mailapp.service.oauth;

import android.support.annotation.Nullable;

public interface ResultCallback<R> {
    void onResult(@Nullable R result, OperationStatus status);
}
