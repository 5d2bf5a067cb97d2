package ru.pelraro.auth;

import android.os.Bundle;

/**
 * The activity of the login screens: it holds the data of the authentication it runs.
 */
public interface LoginActivityHost {

    /**
     * The data of the authentication in progress or done; null when none was started.
     */
    Bundle getAuthData();
}
