/*
 * Receives the Bundle that an auth operation ends with, such as ObservableAuthTask's result.
 */
package ru.pelraro.auth;

import android.os.Bundle;

public interface AuthResultListener {
    void onResult(Bundle result);
}
