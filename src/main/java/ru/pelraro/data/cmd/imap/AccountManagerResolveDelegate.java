/*
 * Adapts the Android account store, reached through the wrapper from Authenticator, to the
 * ImapAccountManager interface, so IMAP code reads an account's type, secret and provider settings
 * from per-account user data. The wrapper is fetched once in the constructor, and every method
 * reads or writes through it; no other state is kept.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import org.json.JSONException;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerResolveDelegate")
public class AccountManagerResolveDelegate implements ImapAccountManager {

    private static final Log log = Log.getLog(AccountManagerResolveDelegate.class);

    private final AccountManagerWrapper authenticator;

    public AccountManagerResolveDelegate(Context context) {
        authenticator = Authenticator.getAccountManagerWrapper(context);
    }

    @Override
    public Authenticator.Type getAccountType(Account account) {
        // Enum.valueOf throws if the stored "type" value is missing or names no constant, so the
        // account must have been saved with a valid type.
        return Authenticator.Type.valueOf(authenticator.getUserData(account, "type"));
    }

    @Override
    public String getAuthToken(Account account, boolean directAccess) {
        // Without direct access the stored account password is the credential; with it, a token of
        // the direct-access type is requested instead.
        if (!directAccess) {
            return authenticator.getPassword(account);
        } else {
            return authenticator.getAuthToken(account, "ru.pelraro.oauth2.direct_access");
        }
    }

    @Override
    public void addAccount(Account account) {
        authenticator.setUserData(account, "key_unauthorized", "value_unauthorized");
    }

    @Override
    public void removeAccount(Account account) {
        // Writing null clears the marker that addAccount set.
        authenticator.setUserData(account, "key_unauthorized", null);
    }

    @Override
    public ImapProviderInfo getProviderInfo(Account account) {
        String data = authenticator.getUserData(account, "key_provider_info");
        // Missing settings and unparsable JSON both give null, so callers cannot tell them apart;
        // only the parse failure is logged.
        if (data == null) {
            return null;
        }
        try {
            return ImapProviderInfoImpl.parseAuthMechanism(data);
        } catch (JSONException e) {
            log.e("Unable to deserialize in SerializableProviderInfo", e);
            return null;
        }
    }
}
