/*
 * Concrete connection for the single-account query. It wraps the binder with asInterface, calls
 * getOAuthInfo with the client id from the SDK settings, reads the status from the OAuthInfo, and
 * on success hands that same object to the callback. Its overrides only delegate to the base
 * class.
 */
package ru.pelraro.mailapp.service.oauth;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.Executor;

import ru.pelraro.auth.sdk.SdkSettings;

public class OAuthInfoServiceConnection extends AbstractOAuthServiceConnection<IOAuthInfoService, OAuthInfo, OAuthInfo> {
    public OAuthInfoServiceConnection(ResultCallback<OAuthInfo> callback, Executor callbackExecutor) {
        super(callback, callbackExecutor);
    }

    @Override
    public Intent createServiceIntent() {
        return super.createServiceIntent();
    }

    @Override
    IOAuthInfoService toServiceResult(IBinder serviceResult) {
        return IOAuthInfoService.OAuthInfoStub.asInterface(serviceResult);
    }

    @Override
    OAuthInfo callService(IOAuthInfoService service) throws RemoteException {
        // A null interface from asInterface makes this throw NullPointerException, which the base
        // class reports as REMOTE_ERROR.
        return service.getOAuthInfo(SdkSettings.getInstance().getClientConfig().getClientId());
    }

    @Override
    int getResultCode(OAuthInfo serviceResult) {
        return serviceResult.getResultCode();
    }

    @Override
    OAuthInfo toClientResult(OAuthInfo serviceResult) {
        // The reply already is the client type, so it passes through unchanged.
        return serviceResult;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        super.onBindingDied(name);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
    }
}
