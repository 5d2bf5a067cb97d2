/*
 * Resolves authentication denials through the account manager. With no profile it starts the
 * add-account flow; otherwise it notifies auth message listeners, resets the account and requests
 * a fresh token. Each flow keeps its callback field non-null while it runs, which blocks a
 * duplicate request. When the result arrives, success retries the queued callbacks, while cancel
 * or error cancels them and finishes the activity. Callbacks wait as the pending action while the
 * host is missing, paused or finishing.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.regex.Pattern;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.sync.SyncCallback;
import ru.pelraro.ui.BaseMailActivity;

public class AuthAccessProcessor extends AccessProcessor<AuthAccessProcessor.AuthHost> {
    private static final long serialVersionUID = -3440242053900288598L;

    /**
     * Non-null while a token request is outstanding; GetAuthTokenCallback clears it before
     * retrying or cancelling.
     */
    private transient AccountManagerCallback<Bundle> mAuthorizeCallback;
    /**
     * Non-null while an add-account request is outstanding; AddAccountCallback clears it before
     * retrying or cancelling.
     */
    private transient AccountManagerCallback<Bundle> mAddAccountCallback;

    /**
     * The callback is queued in every case, even when no request starts, so a single account
     * manager result releases every callback that arrived in the meantime.
     */
    public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile currentProfile) {
        addAccessCallback(callBack);
        final AuthHost host = getHost();
        if (currentProfile == null) {
            requestAddAccount();
        } else {
            // No token request is made while the host is finishing or while a retry or cancel is
            // still pending; notifyHostStateChanged replays that pending action instead.
            if (!host.isFinishing()) {
                if (!hasPendingActions()) {
                    requestAuthToken(currentProfile);
                }
            }
        }
    }

    private void requestAddAccount() {
        if (mAddAccountCallback == null) {
            mAddAccountCallback = new AddAccountCallback();
            // The main-looper handler makes the result callback run on the UI thread.
            getHost().getAuthenticator().addAccount("com.my.mail",
                    "ru.pelraro",
                    null,
                    null,
                    getHost().getMailActivity(),
                    mAddAccountCallback,
                    new Handler(Looper.getMainLooper()));
        }
    }

    private void requestAuthToken(MailboxProfile currentProfile) {
        if (mAuthorizeCallback == null) {
            // Listeners hear about the login before the account is reset and the token is
            // requested.
            notifyListeners(currentProfile.getLogin());
            mAuthorizeCallback = new GetAuthTokenCallback();
            Account currentAccount = new Account(currentProfile.getLogin(), "com.my.mail");
            AccountManagerWrapper mAuthenticator = getHost().getAuthenticator();
            mAuthenticator.resetAccount(currentAccount);
            Bundle bundle = new Bundle();
            // The options bundle carries the profile type and the configured pattern to the
            // authenticator.
            bundle.putString("mailru_accountType", currentProfile.getType().toString());
            Pattern multiPinPattern = ConfigurationProvider
                    .getProvider(getHost().getMailActivity())
                    .getConfiguration()
                    .getExistingLoginSuppressedOauthPattern();
            new Authenticator.PatternBundleWriter(bundle).write(multiPinPattern);

            mAuthenticator.getAuthToken(currentAccount,
                    "ru.pelraro",
                    bundle,
                    getHost().getMailActivity(),
                    mAuthorizeCallback,
                    null);
        }
    }

    private void notifyListeners(String accountName) {
        BaseMailActivity ctx = getHost().getMailActivity();
        for (AuthMessageListener listener : getHost().getListeners()) {
            listener.onAuthMessage(accountName, ctx);
        }
    }

    /**
     * Finishes the activity after cancelling, even when the cancel was deferred because the host
     * was not ready; with no host, nothing is finished.
     */
    @Override
    protected boolean cancelAccess() {
        final boolean result = super.cancelAccess();
        if (getHost() != null) {
            getHost().getMailActivity().finish();
        }
        return result;
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // Stricter than the base: the host must be present, resumed and not finishing.
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed() && !getHost().isFinishing();
    }

    public interface AuthMessageListener {
        void onAuthMessage(String accountName, Context ctx);
    }

    public interface AuthHost {
        Collection<AuthMessageListener> getListeners();

        BaseMailActivity getMailActivity();

        AccountManagerWrapper getAuthenticator();

        boolean isActivityResumed();

        boolean isFinishing();
    }

    private class AddAccountCallback extends AuthCallback {
        @Override
        void onFinished() {
            mAddAccountCallback = null;
        }
    }

    private class GetAuthTokenCallback extends AuthCallback {
        @Override
        void onFinished() {
            mAuthorizeCallback = null;
        }
    }

    /**
     * Wraps the future in a SyncCallback that reports one of three outcomes. Each branch calls
     * onFinished first, so the flow's field is already cleared when retry or cancel runs, and a
     * denial queued again can start a new request.
     */
    private abstract class AuthCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            new SyncCallback(future) {
                @Override
                public void onSuccess(String result) {
                    onFinished();
                    retryAccess();
                }

                @Override
                public void onCancelled() {
                    onFinished();
                    cancelAccess();
                }

                @Override
                public void onError() {
                    onFinished();
                    cancelAccess();
                }
            };
        }

        abstract void onFinished();
    }
}
