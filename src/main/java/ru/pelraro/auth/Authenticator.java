/*
 * Serves the platform's authenticator calls for the app's account type and holds static helpers
 * used across the app. Adding an account, confirming credentials and updating credentials all
 * answer with a KEY_INTENT Bundle that opens the login activity. getAuthToken goes further: it
 * first hands out a stored token, then tries a strategy chosen by the account's "type" user data,
 * and only then falls back to that intent. The static helpers reach the wrapper through the
 * application context, classify logins, check emails, and mark accounts for deletion in user data.
 */
package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.regex.Pattern;

import ru.pelraro.util.log.Log;

/**
 * The authenticator of the app's account type, and the static entry points through which the code
 * reaches the accounts: every add, re-login and token request opens the login screen.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private static final Log LOG = Log.getLog(Authenticator.class);

    /**
     * Options key read by getAccountType(login, options); when present, its value overrides the
     * guess made from the login.
     */
    public static final String KEY_ACCOUNT_TYPE = "mailru_accountType";
    public static final String KEY_LOGIN_PATTERN = "login_pattern";
    /**
     * An account counts as marked for deletion only while this key holds exactly
     * VALUE_MARK_TO_REMOVE; any other value, or none, means it is not marked.
     */
    private static final String KEY_MARK_TO_REMOVE = "mark_to_remove";
    private static final String VALUE_MARK_TO_REMOVE = "remove_it";

    public static final LoginValidator loginValidator = new LoginValidator();

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * How an account logs in.
     */
    public enum Type {
        DEFAULT, SMS, OAUTH, OUTLOOK_OAUTH;

        public static Type getDefaultType() {
            return DEFAULT;
        }
    }

    /**
     * The account types the app accepts.
     */
    public enum ValidAccountTypes {
        /**
         * The first argument is the platform account type used by the listings and token results;
         * the second is the cookie domain.
         */
        MAIL_RU("com.my.mail", ".my.com");

        private final String mValue;
        private final String mCookieDomain;

        ValidAccountTypes(String value, String cookieDomain) {
            mValue = value;
            mCookieDomain = cookieDomain;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * The domain that the session cookie of such an account is for.
         */
        public String getCookieDomain() {
            return mCookieDomain;
        }

        /**
         * Searches the constants linearly for an exact value. An unknown or null value gives null
         * rather than throwing.
         */
        public static ValidAccountTypes getEnumByValue(String value) {
            for (ValidAccountTypes type : values()) {
                if (type.mValue.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Patterns that logins are checked against.
     */
    public static class Validator {
        public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
        /**
         * An optional '+' followed by 5 to 20 digits, parentheses, hyphens or spaces. '+1 (555)
         * 0100' and '12345' match; any login containing a letter never does.
         */
        public static final Pattern PHONE_PATTERN = Pattern.compile("\\+?[0-9()\\- ]{5,20}");
    }

    public static class EmailValidator {
        public static boolean isValid(String email) {
            return !TextUtils.isEmpty(email) && Validator.EMAIL_PATTERN.matcher(email.trim()).matches();
        }
    }

    public static class LoginValidator {
        public boolean isValid(String login) {
            return EmailValidator.isValid(login);
        }
    }

    /**
     * Tells the login screens that a new mailbox is to be registered instead.
     */
    public interface RegistrationListener {
    }

    /**
     * Gives the domain of a login for the analytics, and whether the login had none.
     */
    public static class DomainEvaluator {
        /**
         * Set by every evaluate call, so shouldAbort describes only the most recent login.
         */
        private boolean mAbort;

        public String evaluate(String login) {
            int at = login == null ? -1 : login.lastIndexOf('@');
            mAbort = at < 0 || at == login.length() - 1;
            return mAbort ? null : login.substring(at + 1).toLowerCase();
        }

        public boolean shouldAbort() {
            return mAbort;
        }
    }

    /**
     * Puts the login pattern of the configuration into the options of an account request.
     */
    public static class PatternBundleWriter {
        private final Bundle mBundle;

        public PatternBundleWriter(Bundle bundle) {
            mBundle = bundle;
        }

        public void writePattern(Pattern pattern) {
            // A null pattern writes nothing and leaves any earlier KEY_LOGIN_PATTERN in the
            // Bundle. Only the regex source string is stored.
            if (pattern != null) {
                mBundle.putString(KEY_LOGIN_PATTERN, pattern.pattern());
            }
        }

        public void write(Pattern pattern) {
            writePattern(pattern);
        }
    }

    public static AccountManagerWrapper getAccountManagerWrapper(Context context) {
        // Throws ClassCastException if the application class does not implement AccountProvider.
        // The four methods below only forward to this one.
        return ((AccountProvider) context.getApplicationContext()).getAccountManagerWrapper();
    }

    public static AccountManagerWrapper getAccountManager(Context context) {
        return getAccountManagerWrapper(context);
    }

    public static AccountManagerWrapper getManagerWrapper(Context context) {
        return getAccountManagerWrapper(context);
    }

    public static AccountManagerWrapper getInstance(Context context) {
        return getAccountManagerWrapper(context);
    }

    public static AccountManagerWrapper from(Context context) {
        return getAccountManagerWrapper(context);
    }

    /**
     * The type given in the options wins; else a phone number logs in by SMS, anything else by
     * password.
     */
    public static Type getAccountType(String login, Bundle options) {
        if (options != null && options.getString(KEY_ACCOUNT_TYPE) != null) {
            // Type.valueOf throws IllegalArgumentException for any string that is not exactly a
            // Type name, so lower-case 'default' fails.
            return Type.valueOf(options.getString(KEY_ACCOUNT_TYPE));
        }
        if (!TextUtils.isEmpty(login) && Validator.PHONE_PATTERN.matcher(login).matches()) {
            return Type.SMS;
        }
        return Type.getDefaultType();
    }

    /**
     * A login that matches the pattern of the own service logs in by password; others as
     * getAccountType(login, options) says.
     */
    public static Type getAccountType(String login, Bundle options, Pattern ownLoginPattern) {
        // The own pattern is checked first, so a matching login is DEFAULT even when the options
        // name another type.
        if (ownLoginPattern != null && login != null && ownLoginPattern.matcher(login).matches()) {
            return Type.DEFAULT;
        }
        return getAccountType(login, options);
    }

    public static Type getType(String login, Bundle options, Pattern ownLoginPattern) {
        return getAccountType(login, options, ownLoginPattern);
    }

    public static Type resolveAccountType(String login, Bundle options, Pattern ownLoginPattern) {
        return getAccountType(login, options, ownLoginPattern);
    }

    public static boolean isAccountValid(AccountManagerWrapper manager, Account account) {
        // A marked account is invalid even while it still exists. Otherwise the account is valid
        // only if a MAIL_RU account with exactly this name is listed, so an account of another
        // type is never valid.
        return !isMarkedDeleting(manager, account) && manager.hasAccount(account.name);
    }

    public static void markDeleting(AccountManagerWrapper manager, Account account) {
        // Only records the mark in user data; nothing here removes the account. With
        // AccountManagerWrapperImpl, listeners of this key are notified.
        manager.setUserData(account, KEY_MARK_TO_REMOVE, VALUE_MARK_TO_REMOVE);
    }

    public static boolean isMarkedDeleting(AccountManagerWrapper manager, Account account) {
        return VALUE_MARK_TO_REMOVE.equals(manager.getUserData(account, KEY_MARK_TO_REMOVE));
    }

    public static Intent getLoginIntent(String packageName) {
        // By name, so that the account code does not need the login screens built.
        return new Intent().setClassName(packageName, "ru.pelraro.ui.auth.MailRuLoginActivity");
    }

    private Bundle loginIntentResult(AccountAuthenticatorResponse response, String login, Bundle options) {
        // The response travels in the intent under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE. The options
        // are merged last, so an options entry under KEY_ACCOUNT_NAME replaces the login.
        Intent intent = getLoginIntent(mContext.getPackageName())
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (login != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, login);
        }
        if (options != null) {
            intent.putExtras(options);
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // No property editor is offered; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        LOG.d("addAccount " + accountType);
        // No account name is known yet, so the intent carries only the response and the options.
        return loginIntentResult(response, null, options);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return loginIntentResult(response, account.name, options);
    }

    /**
     * A stored token is handed out; without one the login screen asks again.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Uses the platform AccountManager directly rather than the app wrapper, so no account
        // filtering applies. An empty token is treated the same as a missing one.
        String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(token)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }
        // The 'type' user data is compared with a Type name such as 'DEFAULT'. An account without
        // this value, or of type SMS or OAUTH, goes straight to the login intent.
        String type = AccountManager.get(mContext).getUserData(account, "type");
        if (Type.DEFAULT.toString().equals(type)) {
            // An account of the own service: a new token by the OAuth2 strategy, else its OAuth login screen.
            return new OAuth2AuthStrategy(null, new ru.pelraro.logic.auth.DefaultAuthTypeFactory().createDefaultAuthStrategy())
                    .getAuthToken(mContext, new AuthParams(account.name, type), account.name, options);
        }
        if (Type.OUTLOOK_OAUTH.toString().equals(type)) {
            // A Microsoft account: its refresh token at Microsoft's token url, else the login screen.
            Bundle refreshed = new LiveO2AuthStrategy(ProviderAuthApp.OUTLOOK)
                    .getAuthToken(mContext, new AuthParams(account.name, type), options, account.name, O2AuthApp.OUTLOOK);
            // A null from the strategy falls through to the login intent; a non-null Bundle is
            // returned exactly as the strategy built it.
            if (refreshed != null) {
                return refreshed;
            }
        }
        return loginIntentResult(response, account.name, options);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string also serves as its label.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return loginIntentResult(response, account.name, options);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Reports false for every account and every feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
