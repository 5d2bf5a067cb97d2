/*
 * onAccountRegistered turns the server's answer into an authorize result and adds the account
 * through LoginActivity, keeping the returned Bundle. It sets the registration flag, then calls
 * onRegisteredAccountAdded, which by default runs finishWithResult. Subclasses may override that
 * hook to do more first, using updateProgress and dismissProgress.
 */
package ru.pelraro.registration.ui;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.BaseToolbarActivity;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.registration.RegFlowAnalytics;
import ru.pelraro.registration.Statistic;
import ru.pelraro.util.log.Log;

/**
 * The last step of a registration: the new mailbox goes into the account manager, logged in with
 * what the server gave, and the registration returns it to the caller; meanwhile a progress (of an
 * avatar upload, say) can be shown.
 */
public class BaseRegistrationConfirmActivity extends BaseToolbarActivity {

    private static final Log LOG = Log.getLog(BaseRegistrationConfirmActivity.class);

    private ProgressDialog mProgressDialog;
    /**
     * The Bundle from addAuthorizedAccount. It is null until onAccountRegistered runs, and while
     * it is null finishWithResult finishes without setting a result.
     */
    private Bundle mAccountResult;

    /**
     * Puts the registered account into the account manager; then onRegisteredAccountAdded.
     */
    public void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result, AccountData accountData,
                                    String accountType, RegFlowAnalytics flow) {
        LOG.d("Registered by " + flow);
        // The token pair is preferred; the cookie is used only when the access token is null.
        AuthorizeResult authorizeResult = result.getAccessToken() != null
                ? new AuthorizeRequestCommand.TokenResult(result.getAccessToken(), result.getRefreshToken())
                : new AuthorizeRequestCommand.CookieResult(result.getCookie());
        mAccountResult = LoginActivity.addAuthorizedAccount(this, accountData.getEmail(),
                Authenticator.Type.valueOf(accountType), authorizeResult);
        Statistic.setRegistrationFlag(PreferenceManager.getDefaultSharedPreferences(this), true);
        onRegisteredAccountAdded(accountData);
    }

    /**
     * The account is in the account manager: the registration is done.
     */
    protected void onRegisteredAccountAdded(AccountData accountData) {
        finishWithResult();
    }

    /**
     * Returns the new account to the caller.
     */
    public void finishWithResult() {
        dismissProgress();
        if (mAccountResult != null) {
            Intent data = new Intent().putExtras(mAccountResult);
            data.putExtra(AccountManager.KEY_ACCOUNT_NAME, mAccountResult.getString(AccountManager.KEY_ACCOUNT_NAME));
            setResult(RESULT_OK, data);
        }
        finish();
    }

    public void updateProgress(long progress, long total) {
        // The dialog is made on the first call, shown at once, and kept until dismissProgress.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMax(100);
            mProgressDialog.show();
        }
        // Scaled to 0..100: 300 of 1200 gives 25. A zero or negative total shows 0. The
        // multiplication is done in long, so large sizes do not overflow int.
        mProgressDialog.setProgress(total > 0 ? (int) (progress * 100 / total) : 0);
    }

    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction, so the dialog does not outlive its window.
        dismissProgress();
        super.onDestroy();
    }
}
