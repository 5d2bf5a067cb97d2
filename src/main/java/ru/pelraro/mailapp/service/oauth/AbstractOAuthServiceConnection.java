/*
 * Binds to the OAuth info service and turns one remote call into a callback. When the binder
 * arrives, a subclass converts it to a service interface, and the call runs on a shared background
 * thread. Its result, or null on failure, is handed to the caller's executor, which maps the
 * result code to an OperationStatus. Subclasses supply the conversion, the call itself, the code
 * extraction and the client-facing result.
 */
package ru.pelraro.mailapp.service.oauth;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class AbstractOAuthServiceConnection<S, ServiceResult, ClientResult>
        implements ServiceConnection {

    /**
     * Static, so all connections share this one thread and their remote calls run one after
     * another, never in parallel.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor();
    private ResultCallback<ClientResult> callback;
    private final Executor callbackExecutor;

    public AbstractOAuthServiceConnection(final ResultCallback<ClientResult> callback,
                                          final Executor callbackExecutor) {
        this.callback = callback;
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        Log.d("OAuthServiceConnection", "onServiceConnected");
        // Conversion runs on the thread that delivered the connection, before the hand-off to the
        // background thread.
        final S serviceResult = toServiceResult(service);
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResult result = callService(serviceResult);
                    postResult(result);
                } catch (RemoteException | RuntimeException e) {
                    // A RemoteException or RuntimeException becomes a null result, which is
                    // reported as REMOTE_ERROR.
                    postResult(null);
                }
            }
        });
    }

    private void dispatchResult(@Nullable ServiceResult result, @NonNull ResultCallback<ClientResult> callback) {
        if (result != null) {
            // Unknown codes come back from from as REMOTE_ERROR, and MAIL_APP_ABSENT and
            // UNSUPPORTED_MAIL_APP also fall to default, so for example a code of -4 is reported
            // as REMOTE_ERROR.
            switch (OperationStatus.from(getResultCode(result))) {
                case RESULT_OK:
                    // Only a successful result is converted for the client; every other status
                    // delivers null.
                    callback.onResult(toClientResult(result), OperationStatus.RESULT_OK);
                    break;
                case NO_ACCOUNTS:
                    callback.onResult(null, OperationStatus.NO_ACCOUNTS);
                    break;
                case ACCESS_DENIED:
                    callback.onResult(null, OperationStatus.ACCESS_DENIED);
                    break;
                default:
                    callback.onResult(null, OperationStatus.REMOTE_ERROR);
                    break;
            }
        } else {
            callback.onResult(null, OperationStatus.REMOTE_ERROR);
        }
    }

    /**
     * Moves delivery from the background thread onto the caller's executor, so callbacks run
     * wherever the caller chose.
     */
    private void postResult(@Nullable final ServiceResult res) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatchResult(res, callback);
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("OAuthServiceConnection", "onServiceDisconnected");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.d("OAuthServiceConnection", "onBindingDied");
    }

    /**
     * Setting the package points the intent at one app, as bindService requires on modern Android,
     * and the action selects the service inside it.
     */
    public Intent createServiceIntent() {
        Intent intent = new Intent("ru.pelraro.mailapp.service.oauth.OAuthInfoServiceV2");
        intent.setPackage("ru.pelraro.mailapp");

        return intent;
    }

    abstract ClientResult toClientResult(ServiceResult serviceResult);

    abstract S toServiceResult(IBinder service);

    abstract int getResultCode(ServiceResult serviceResult);

    abstract ServiceResult callService(S service) throws RemoteException;
}
