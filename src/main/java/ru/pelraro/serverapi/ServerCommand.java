/*
 * Resolves a request's session token from the Android AccountManager and passes the SessionAware
 * hooks on to subclasses. applySession(Uri.Builder) calls appendParams and bindSession calls
 * executeRequest, so each subclass chooses whether the token goes into the url or a header.
 * getToken peeks the token of getTokenType() for the login and falls back to mpopFromSession for
 * the mpop and account-type kinds. When nothing is found, it throws BadSessionException.
 */
package ru.pelraro.serverapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ru.pelraro.network.NetworkCommandWithSession;
import ru.pelraro.network.NoAuthInfo;
import ru.pelraro.network.SessionAware;
import ru.pelraro.network.service.NetworkService;

/**
 * Puts the session of a request's account on the request: the account's token of the kind the
 * API wants, read from the account manager. Without a token the request fails as a bad session.
 * By default the token is the account's main session, sent as the "Mpop" cookie; an account without
 * an mpop token of its own uses the session it logged in with.
 */
public abstract class ServerCommand implements SessionAware {

    /**
     * Package-private so ServerApiConstraints can mask the same cookie name in logs.
     */
    static final String SESSION_COOKIE = "Mpop";

    private final Context context;
    private final ServerCommandConfig config;
    private final ServerConfig serverConfig;

    public ServerCommand(Context context, ServerCommandConfig config, ServerConfig serverConfig) {
        this.context = context;
        this.config = config;
        this.serverConfig = serverConfig;
    }

    public abstract void executeRequest(NetworkService service) throws NetworkCommandWithSession.BadSessionException;

    public abstract void appendParams(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException;

    @Override
    public void applySession(Uri.Builder builder) throws NetworkCommandWithSession.BadSessionException {
        appendParams(builder);
    }

    @Override
    public void bindSession(NetworkService service) throws NetworkCommandWithSession.BadSessionException {
        executeRequest(service);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The request's account.
     */
    protected ServerCommandConfig getServerConfig() {
        return config;
    }

    /**
     * The kind of token the API wants, as the account manager names it.
     */
    protected String getTokenType() {
        // The Tornado commands override this; getToken and its exception message both call it, so
        // an override changes the lookup key and the error text together.
        return MailAuthorizationApiType.LEGACY.create(new DefaultAuthConstants());
    }

    /**
     * @throws NetworkCommandWithSession.BadSessionException when the account has no such token
     */
    protected String getToken(String login, NoAuthInfo noAuthInfo) throws NetworkCommandWithSession.BadSessionException {
        String token = null;
        // An empty or null login skips the lookup and ends in the BadSessionException below, with
        // the login in the message.
        if (!TextUtils.isEmpty(login)) {
            AccountManager manager = AccountManager.get(context);
            Account account = new Account(login, serverConfig.getAccountType());
            // peekAuthToken only reads the cached token and never asks the authenticator for a new
            // one, so an empty result means none is stored.
            token = manager.peekAuthToken(account, getTokenType());
            // A legacy session of an account logged in with OAuth is its access token, as its mpop token is.
            if (TextUtils.isEmpty(token) && (isMpopToken(getTokenType()) || new DefaultAuthConstants().getAccountType().equals(getTokenType()))) {
                token = mpopFromSession(manager, account);
            }
        }
        if (TextUtils.isEmpty(token)) {
            throw new NetworkCommandWithSession.BadSessionException("No " + getTokenType() + " for " + login, noAuthInfo);
        }
        return token;
    }

    /**
     * Sends the account's token as the session cookie.
     */
    protected void applySession(NetworkService service, String login, NoAuthInfo noAuthInfo) throws NetworkCommandWithSession.BadSessionException {
        // getToken runs before setHeader, so a missing token throws before any header is set; the
        // value looks like "Mpop=<token>".
        service.setHeader("Cookie", SESSION_COOKIE + "=" + getToken(login, noAuthInfo));
    }

    static boolean isMpopToken(String tokenType) {
        return new DefaultAuthConstants().getMpopTokenKey().equals(tokenType);
    }

    /**
     * The mpop token of an account is the session it logged in with: its session cookie, or for an
     * OAuth account its access token. It is kept as the mpop token from then on.
     */
    static String mpopFromSession(AccountManager manager, Account account) {
        DefaultAuthConstants constants = new DefaultAuthConstants();
        // Tries the token stored under the account type first, then the OAuth token key; the first
        // non-empty one wins.
        String token = manager.peekAuthToken(account, constants.getAccountType());
        if (TextUtils.isEmpty(token)) {
            token = manager.peekAuthToken(account, constants.getOauthTokenKey());
        }
        if (!TextUtils.isEmpty(token)) {
            // Storing it under the mpop key lets the next getToken for the mpop kind find it with
            // its first peek and skip this fallback.
            manager.setAuthToken(account, constants.getMpopTokenKey(), token);
        }
        return token;
    }

    /**
     * What a session command knows of the request it serves.
     */
    public interface ServerCommandConfig {
        String getLogin();

        NoAuthInfo getNoAuthInfo();

        /**
         * TornadoSessionCommand calls this from executeRequest with the same login it used to
         * fetch the token.
         */
        void onSessionApplied(String login);
    }
}
