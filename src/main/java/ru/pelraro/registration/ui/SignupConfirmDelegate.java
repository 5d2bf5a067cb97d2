/*
 * Callbacks for the confirmation step of registration. Confirmation starts from account data
 * alone, with a cookie and token, or with a registration token. The nested interfaces report
 * failure as a list of errors or a string resource, or report success with a RegistrationResult
 * whose credentials may each be null.
 */
package ru.pelraro.registration.ui;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.List;

public interface SignupConfirmDelegate {
    void onStartRegAnketaConfirm(AccountData accountData);

    void onStartRegVerifyConfirm(AccountData accountData, String cookie, String token);

    void onStartRegTokenConfirm(AccountData accountData, String regToken);

    interface ConfirmResultReceiver {
        void onRegistrationFail(List<ErrorValue> errorValues);

        void onRegistrationFail(@StringRes int confirmationError);

        void onAccountRegistered(RegistrationResult result);
    }

    interface RegistrationResult {

        @Nullable
        String getCookie();

        @Nullable
        String getAccessToken();

        @Nullable
        String getRefreshToken();
    }
}
