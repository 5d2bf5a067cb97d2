// Stand-in for Google Play services' Smart Lock CredentialRequest (Play services are not here).
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
    private final boolean supportsPasswordLogin;

    private CredentialRequest(boolean supportsPasswordLogin) {
        this.supportsPasswordLogin = supportsPasswordLogin;
    }

    boolean supportsPasswordLogin() {
        return supportsPasswordLogin;
    }

    public static class Builder {
        private boolean supportsPasswordLogin;

        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            this.supportsPasswordLogin = supportsPasswordLogin;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(supportsPasswordLogin);
        }
    }
}
