/*
 * Holds one OAuth client's settings as six final strings, set once by the constructor and read
 * back unchanged through the getters. Nothing here builds urls or contacts a server.
 */
package ru.pelraro;

/**
 * The OAuth client of one provider: client id and secret, redirect uri, the authorization and
 * token urls and the scope asked for.
 */
public class AuthAppConfig {

    private final String mClientId;
    private final String mSecretId;
    private final String mRedirectUri;
    private final String mAuthUrl;
    private final String mTokenUrl;
    private final String mScope;

    /**
     * Every value is stored as given, with no check for null or format. Since the fields are final
     * and strings are immutable, the object never changes after construction.
     */
    public AuthAppConfig(String clientId, String secretId, String redirectUri, String authUrl, String tokenUrl, String scope) {
        mClientId = clientId;
        mSecretId = secretId;
        mRedirectUri = redirectUri;
        mAuthUrl = authUrl;
        mTokenUrl = tokenUrl;
        mScope = scope;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecretId() {
        return mSecretId;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getAuthUrl() {
        return mAuthUrl;
    }

    public String getTokenUrl() {
        return mTokenUrl;
    }

    public String getScope() {
        return mScope;
    }
}
