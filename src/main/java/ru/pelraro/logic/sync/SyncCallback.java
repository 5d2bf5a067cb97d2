/*
 * Base for account manager callbacks. The constructor waits on the future and calls at most one
 * hook: onSuccess with the account name, onCancelled, onAuthFail or onNetworkException. All hooks
 * are empty by default, and onAuthFail and onNetworkException both forward to onError, so a
 * subclass that overrides only onError hears both kinds of failure.
 */
package ru.pelraro.logic.sync;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads the outcome of a finished account manager request as soon as it is made and reports it:
 * the account name on success, or cancel, authentication failure, network failure. Authentication
 * and network failures count as errors unless a subclass tells them apart.
 */
@LogConfig(logLevel = Level.D, logTag = "SyncCallback")
public abstract class SyncCallback {

    private static final Log log = Log.getLog(SyncCallback.class);

    public SyncCallback(AccountManagerFuture<Bundle> future) {
        // The dispatch happens inside the constructor, so the hooks fire before a subclass's field
        // initializers and constructor body have run. Hook code must therefore not rely on the
        // subclass's own fields.
        dispatch(future);
    }

    private void dispatch(AccountManagerFuture<Bundle> future) {
        try {
            // getResult blocks the calling thread until the request ends, so the constructor does
            // not return before then.
            Bundle result = future.getResult();
            // The name is null when the result holds no account name. Unchecked exceptions are not
            // caught and leave the constructor without calling any hook.
            onSuccess(result.getString(AccountManager.KEY_ACCOUNT_NAME));
        } catch (OperationCanceledException e) {
            log.d("Account request cancelled");
            onCancelled();
        } catch (AuthenticatorException e) {
            log.w("Account request failed", e);
            onAuthFail();
        } catch (IOException e) {
            log.w("Account request failed on network", e);
            onNetworkException();
        }
    }

    public void onSuccess(String login) {
    }

    public void onCancelled() {
    }

    public void onError() {
    }

    /**
     * A subclass that overrides this method but not onError stops auth failures from reaching
     * onError; network failures still do.
     */
    public void onAuthFail() {
        onError();
    }

    public void onNetworkException() {
        onError();
    }
}
