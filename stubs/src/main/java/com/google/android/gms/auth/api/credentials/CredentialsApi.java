// Stand-in for Google Play services' Smart Lock CredentialsApi (Play services are not here): a store that starts
// with no saved credential and keeps what is saved for the run; a request with nothing saved answers
// SIGN_IN_REQUIRED, as Play services does.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class CredentialsApi {
    private final Map<String, Credential> saved = new LinkedHashMap<>();

    public synchronized PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        // The first saved credential that fits is returned with SUCCESS even when several fit,
        // where Play services would ask the user to pick one.
        for (Credential credential : saved.values()) {
            if (credential.getPassword() == null || request.supportsPasswordLogin()) {
                return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SUCCESS), credential));
            }
        }
        return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
    }

    public synchronized PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        saved.put(credential.getId(), credential);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        saved.remove(credential.getId());
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
