/*
 * Static helpers for the login screens. One asks the account wrapper whether an account of a given
 * type exists; the other two copy an optional extra from a Bundle into an Intent.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Helpers of the login screens: account checks and the extras handed from one screen to the next.
 */
public class AuthUtil {

    private AuthUtil() {
    }

    public static boolean hasAccountsOfType(Context context, String accountType) {
        // Counts only what the filtered listing returns, so with AccountManagerWrapperImpl a
        // MAIL_RU account whose name lacks '@' does not count.
        return Authenticator.getAccountManagerWrapper(context).getAccountsByType(accountType).length > 0;
    }

    /**
     * Copies the byte array extra of the key, when there is one.
     */
    public static void copyByteArrayExtra(Intent intent, Bundle from, String key) {
        if (from != null && from.getByteArray(key) != null) {
            intent.putExtra(key, from.getByteArray(key));
        }
    }

    /**
     * Copies the parcelable extra of the key, when there is one.
     */
    public static void putEmailServiceType(Intent intent, Bundle from, String key) {
        // Copies whatever Parcelable is stored under the key, whatever its class. A null Bundle or
        // a null value leaves the intent as it was.
        if (from != null) {
            Parcelable value = from.getParcelable(key);
            if (value != null) {
                intent.putExtra(key, value);
            }
        }
    }
}
