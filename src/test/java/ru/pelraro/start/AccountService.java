package ru.pelraro.start;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAccountManager;

import ru.pelraro.auth.Authenticator;

/**
 * The part of the system's account service that Robolectric leaves out: when an activity asks the account manager
 * to add an account, the system asks the app's authenticator and opens the screen it answers with.
 */
final class AccountService {

    private AccountService() {
    }

    /**
     * The screen the app's authenticator opens for an add-account request an activity is waiting on, or null.
     */
    static Intent loginScreenAsked(Context context) throws Exception {
        Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
        pending.setAccessible(true);
        if (pending.get(null) == null) {
            return null;
        }
        return new Authenticator(context).addAccount(null, "com.my.mail", null, null,
                shadowOf(AccountManager.get(context)).peekNextAddAccountOptions()).getParcelable(AccountManager.KEY_INTENT);
    }
}
