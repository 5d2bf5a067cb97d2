/*
 * Runs an OAuth sign-in in an embedded WebView, driven by the oauth2_* client settings in its
 * arguments, and ends the login activity with the new account. For the Outlook provider,
 * bindWebView builds an AppAuth AuthorizationRequest; for the rest it builds a plain authorization
 * url. Both carry mState, and a WebViewClient catches any navigation that starts with the redirect
 * uri. onRedirect checks the state, then sends the answer either to exchangeByAppAuth or to a
 * command from createLoginCommand. Both paths end in onLoginResult, which turns the tokens into an
 * AuthorizeResult for LoginActivity.
 */
package ru.pelraro.auth.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.mail.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.ProviderAuthApp;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.auth.request.AuthorizeResult;
import ru.pelraro.auth.request.GoogleOAuthExchangeAuthTokenRequest;
import ru.pelraro.auth.request.OAuthLoginCode;
import ru.pelraro.auth.request.YahooOAuthLoginRequest;
import ru.pelraro.auth.request.YandexOAuthLoginRequest;
import ru.pelraro.AuthAppConfig;
import ru.pelraro.data.cmd.server.FixedUrlConfig;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Dispatchers;
import ru.pelraro.network.RequestConfig;
import ru.pelraro.util.log.Log;

/**
 * The sign-in page of an OAuth client (a provider's, or the own service's that OAuth2AuthStrategy
 * names) in a web view. It opens the authorization url with a fresh state and catches the redirect to
 * the client's redirect uri: Google's code is exchanged by the app, Microsoft's by AppAuth (with
 * PKCE), Yahoo's code and Yandex's access token go to the own server's login, any other code to the
 * client's token url. The tokens make the account of the login screen.
 */
public class OAuthWebViewFragment extends BaseWebViewFragment {

    private static final Log LOG = Log.getLog(OAuthWebViewFragment.class);

    /**
     * The extra under which OAuth2AuthStrategy hands the client settings to the login screen.
     */
    public static final String EXTRA_OAUTH_PARAMS = "login_extra_outlook_refresh_token";

    private WebView mWebView;
    /**
     * A random UUID made in onCreate; any redirect with a different state is refused. It is not
     * saved in the instance state, so a recreated fragment makes a new one.
     */
    private String mState;
    /**
     * The AppAuth request of a Microsoft login, which holds its PKCE code verifier.
     */
    private AuthorizationRequest mAppAuthRequest;

    public static OAuthWebViewFragment create(Bundle oauthParams) {
        OAuthWebViewFragment fragment = new OAuthWebViewFragment();
        // The bundle is copied, so later puts into the caller's bundle do not reach the arguments.
        fragment.setArguments(new Bundle(oauthParams));
        return fragment;
    }

    /**
     * The OAuth login that the login screen's intent asks for: the client settings of
     * OAuth2AuthStrategy, or an OAUTH account of Google; null for the other logins.
     */
    @Nullable
    public static Bundle getOAuthParams(Context context, @Nullable Bundle extras) {
        if (extras == null) {
            return null;
        }
        // Explicit client settings win over the Google account check below.
        if (extras.getBundle(EXTRA_OAUTH_PARAMS) != null) {
            return extras.getBundle(EXTRA_OAUTH_PARAMS);
        }
        if (Authenticator.Type.OAUTH.toString().equals(extras.getString(Authenticator.KEY_ACCOUNT_TYPE))
                && EmailServiceResources.MailServiceResources.GOOGLE.getService().equals(extras.getString(LoginActivity.EXTRA_EMAIL_SERVICE_TYPE))) {
            // For a Google OAUTH account, the settings are made from ProviderAuthApp.GOOGLE with
            // the login given under add_account_login.
            return ProviderAuthApp.GOOGLE.createParams(context, extras.getString("add_account_login"));
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mState = UUID.randomUUID().toString();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView is set up only once the view exists.
        initWebView(view);
    }

    @Nullable
    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void bindWebView(View view) {
        mWebView = new WebView(getContext());
        ((ViewGroup) view).addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A prefix match catches the redirect whatever query or fragment follows it.
                // Returning true keeps the WebView from loading the redirect address.
                if (url.startsWith(arg("oauth2_redirect_uri"))) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        if (ProviderAuthApp.OUTLOOK.getProvider().equals(arg("oauth2_provider"))) {
            // The built request is kept in mAppAuthRequest so that the exchange can send the code
            // verifier matching the challenge in this url.
            mAppAuthRequest = new AuthorizationRequest.Builder(new AuthorizationServiceConfiguration(Uri.parse(arg("oauth2_auth_url")),
                    Uri.parse(arg("oauth2_token_url"))), arg("oauth2_client_id"), ResponseTypeValues.CODE, Uri.parse(arg("oauth2_redirect_uri")))
                    .setScope(arg("oauth2_scope")).setState(mState).setLoginHint(getArguments().getString("oauth2_login_hint")).build();
            mWebView.loadUrl(mAppAuthRequest.toUri().toString());
            return;
        }
        // Yandex is asked for response_type token, so its answer comes in the url fragment; the
        // other providers are asked for a code. A missing argument is sent as an empty parameter,
        // since arg never returns null.
        mWebView.loadUrl(Uri.parse(arg("oauth2_auth_url")).buildUpon()
                .appendQueryParameter("response_type", ProviderAuthApp.YANDEX.getProvider().equals(arg("oauth2_provider")) ? "token" : "code")
                .appendQueryParameter("client_id", arg("oauth2_client_id"))
                .appendQueryParameter("redirect_uri", arg("oauth2_redirect_uri"))
                .appendQueryParameter("scope", arg("oauth2_scope"))
                .appendQueryParameter("state", mState)
                .appendQueryParameter("login_hint", arg("oauth2_login_hint"))
                .build().toString());
    }

    private String arg(String key) {
        String value = getArguments().getString(key);
        // A missing key becomes "", so callers can compare values and build urls without null
        // checks.
        return value == null ? "" : value;
    }

    /**
     * The redirect carries the code (in the query) or the access token (in the fragment), or the
     * provider's refusal; an answer without this screen's state is not taken.
     */
    private void onRedirect(Uri uri) {
        // A token answer carries its parameters in the fragment. Moving the fragment into the
        // query lets both kinds be read with getQueryParameter: for example,
        // redirect#access_token=t&state=s becomes redirect?access_token=t&state=s.
        Uri answer = uri.getEncodedFragment() == null ? uri : uri.buildUpon().encodedQuery(uri.getEncodedFragment()).fragment(null).build();
        // The state must match exactly. A missing state gives null and is refused like a wrong
        // one.
        if (!mState.equals(answer.getQueryParameter("state")) || answer.getQueryParameter("error") != null) {
            LOG.w("OAuth refused: " + answer.getQueryParameter("error"));
            showAuthFailedError();
            return;
        }
        if (mAppAuthRequest != null) {
            // The response is built from the rewritten answer against the stored request, so the
            // exchange uses that request's code verifier.
            exchangeByAppAuth(new AuthorizationResponse.Builder(mAppAuthRequest).fromUri(answer).build());
            return;
        }
        // The command runs on a background executor, and its result is observed on the main
        // thread, where onLoginResult works with the activity.
        createLoginCommand(answer).execute(CommandExecutors.backgroundExecutor())
                .observe(Dispatchers.mainThreadExecutor(), new CommandResultFuture.CommandCallback<CommandStatus<?>>() {
                    @Override
                    public void onDone(CommandStatus<?> status) {
                        onLoginResult(status);
                    }

                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onError(Exception e) {
                        LOG.e("OAuth login failed", e);
                        // The fragment may be detached by the time the error arrives, and
                        // getString needs an attached fragment.
                        if (getActivity() == null) {
                            return;
                        }
                        showErrorMessage(getString(R.string.network_error));
                    }
                });
    }

    /**
     * AppAuth's exchange of the code at the token url, with the client's Basic credentials.
     */
    private void exchangeByAppAuth(AuthorizationResponse response) {
        // Each exchange gets a new AuthorizationService, which the callback disposes of.
        final AuthorizationService service = new AuthorizationService(getContext(), new AppAuthConfiguration.Builder()
                .setConnectionBuilder(new ConnectionBuilder() {
                    @Override
                    public HttpURLConnection openConnection(Uri uri) throws IOException {
                        // The token url with the scheme that the provider's host settings give.
                        return (HttpURLConnection) new URL(uri.toString()).openConnection();
                    }
                }).build());
        // The client secret is sent with HTTP Basic authentication.
        service.performTokenRequest(response.createTokenExchangeRequest(), new ClientSecretBasic(arg("oauth2_secret_id")),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(@Nullable TokenResponse tokens, @Nullable AuthorizationException e) {
                        // The service is disposed of first, on success and on failure alike.
                        service.dispose();
                        if (tokens == null) {
                            LOG.w("AppAuth token request failed: " + e);
                            // A failed exchange becomes a plain ERROR, which onLoginResult shows
                            // as an auth failure.
                            onLoginResult(new CommandStatus.ERROR<>());
                            return;
                        }
                        TokenData data = new AppAuthTokenData(tokens);
                        onLoginResult(new CommandStatus.OK<>(new AuthorizeRequestCommand.TokenResult(data.getAccessToken(), data.getRefreshToken())));
                    }
                });
    }

    private Command<?, CommandStatus<?>> createLoginCommand(Uri answer) {
        // The application context is used, so the running command does not hold on to the
        // activity.
        Context context = getContext().getApplicationContext();
        String provider = arg("oauth2_provider");
        // Null for Yandex, whose answer carries an access token instead of a code.
        String code = answer.getQueryParameter("code");
        AuthAppConfig config = new AuthAppConfig(arg("oauth2_client_id"), arg("oauth2_secret_id"), arg("oauth2_redirect_uri"),
                arg("oauth2_auth_url"), arg("oauth2_token_url"), arg("oauth2_scope"));
        RequestConfig authHost = AuthorizeRequestCommand.createAuthHostProvider(context);
        // Google's exchange goes to Google's host from ProviderAuthApp; Yahoo, Yandex and the rest
        // go through the own auth host.
        if (ProviderAuthApp.GOOGLE.getProvider().equals(provider)) {
            return new GoogleOAuthExchangeAuthTokenRequest(context, ProviderAuthApp.GOOGLE.getHostProvider(context),
                    new GoogleOAuthExchangeAuthTokenRequest.Params(code, config.getClientId(), config.getSecretId()));
        } else if (ProviderAuthApp.YAHOO.getProvider().equals(provider)) {
            return new YahooOAuthLoginRequest(context, authHost, code, config);
        } else if (ProviderAuthApp.YANDEX.getProvider().equals(provider)) {
            String expires = answer.getQueryParameter("expires_in");
            // A missing expires_in is passed on as 0.
            return new YandexOAuthLoginRequest(context, authHost, answer.getQueryParameter("access_token"),
                    expires == null ? 0 : Long.parseLong(expires), config);
        }
        // For any other provider, the code is posted to the client's token url, reached through
        // FixedUrlConfig over the auth host's settings.
        return new OAuthLoginCode(context, new FixedUrlConfig(authHost, config.getTokenUrl()),
                new OAuthLoginCode.Params(config.getClientId(), config.getSecretId(), code), arg("oauth2_login_hint"));
    }

    /**
     * Puts the account with its tokens into the account manager and closes the login screen with it.
     */
    private void onLoginResult(CommandStatus<?> status) {
        LOG.d("onLoginResult " + status);
        Activity activity = getActivity();
        // The activity may be gone by the time the result comes; the result is then dropped.
        if (activity == null) {
            return;
        }
        // Any status that is not OK, the ERROR from AppAuth included, shows the auth-failed
        // message.
        if (!(status instanceof CommandStatus.OK)) {
            showAuthFailedError();
            return;
        }
        Object data = status.getData();
        // Google's exchange returns its own Tokens type, which is converted here. The OK data of
        // every other path is cast to AuthorizeResult as it is.
        AuthorizeResult result = data instanceof GoogleOAuthExchangeAuthTokenRequest.Tokens
                ? new AuthorizeRequestCommand.TokenResult(((GoogleOAuthExchangeAuthTokenRequest.Tokens) data).getAccessToken(),
                        ((GoogleOAuthExchangeAuthTokenRequest.Tokens) data).getRefreshToken())
                : (AuthorizeResult) data;
        String accountType = arg("oauth2_account_type");
        // An empty oauth2_account_type means OAUTH. Otherwise the value must be the name of an
        // Authenticator.Type constant, because valueOf throws for any other string.
        Bundle authResult = LoginActivity.addAuthorizedAccount(activity, arg("oauth2_login_hint"),
                accountType.isEmpty() ? Authenticator.Type.OAUTH : Authenticator.Type.valueOf(accountType), result);
        ((LoginActivity) activity).setAccountAuthenticatorResult(authResult);
        // The same result bundle goes to the authenticator response and to the activity's result
        // intent before the activity finishes.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtras(authResult));
        activity.finish();
    }
}
