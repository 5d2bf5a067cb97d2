/*
 * Robolectric tests of the OAuth logins. Each test drives LoginActivity until an
 * OAuthWebViewFragment shows, then acts as the browser itself. browserRedirect takes the url the
 * web view last loaded and adds the user's credentials. It requests that url from the local server
 * without following redirects and reads the 302's Location. deliver hands that url to the web
 * view's client, as if the page had redirected. browse joins the two and waits for the activity to
 * finish. assertAccount then checks the account's type, its refresh token and the name returned in
 * the result intent.
 */
package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.my.mail.R;

import ru.pelraro.LoginScreen;
import ru.pelraro.MainLooper;
import ru.pelraro.Screens;
import ru.pelraro.auth.webview.OAuthWebViewFragment;
import ru.pelraro.ui.auth.MailRuLoginActivity;

/**
 * Logging in through an OAuth provider's sign-in page, against the stand-in server playing the providers'
 * authorization and token endpoints and the own server's logins: the test is the browser, which signs the user in
 * at the authorization url that the login screen's web view opens and hands the redirect back to the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest extends LoginScreen {

    public OAuthLoginTest() {
        super("auth", "oauth_google", "oauth_yahoo", "oauth_yandex", "oauth_outlook", "config_content", "rb");
    }

    /** The "add a Google account" plate: the app exchanges Google's code for the tokens itself. */
    @Test
    public void googleCodeIsExchangedByTheApp() throws Exception {
        // The options of the add-account plate: the login to prefill, the OAuth account type and
        // Google as the service. With them the activity reaches Google's page without the chooser,
        // as browse is called right away.
        Bundle options = new Bundle();
        options.putString("add_account_login", "greta@gmail.com");
        options.putString(Authenticator.KEY_ACCOUNT_TYPE, Authenticator.Type.OAUTH.toString());
        options.putString(LoginActivity.EXTRA_EMAIL_SERVICE_TYPE, EmailServiceResources.MailServiceResources.GOOGLE.getService());
        LoginActivity activity = open(LoginActivity.class, options);
        browse(activity, "greta@gmail.com", "greta-pass");
        assertAccount(activity, "greta@gmail.com", Authenticator.Type.OAUTH);
    }

    /** The chooser's Google: a Gmail mailbox signs in on Google's page, whose code the app exchanges itself. */
    @Test
    public void googleFromTheChooserLogsInOnGooglesPage() throws Exception {
        // The configuration, as stored from the server, names Gmail's servers: the IMAP check finds an OAuth domain.
        JSONObject servers = new JSONObject()
                .put("imap", new JSONArray().put(new JSONObject().put("hostname", "imap.gmail.com").put("port", 993)))
                .put("smtp", new JSONArray().put(new JSONObject().put("hostname", "smtp.gmail.com").put("port", 465)));
        // The configuration is stored as a string. In domain-match, the Java literal gmail\\.com
        // becomes the regex gmail\.com, whose dot matches only a literal dot.
        configure("jsonname", new JSONObject().put("gmail", new JSONObject()
                .put("domain-match", new JSONArray().put("gmail\\.com")).put("servers", servers)).toString());
        fromTheChooser("Google", "greta@gmail.com", "greta-pass", Authenticator.Type.OAUTH);
    }

    /** The chooser's other services: the server asks a Yahoo mailbox for OAuth; Yahoo's code goes to the own server. */
    @Test
    public void yahooMailboxFromTheChooserLogsInWithTheCode() throws Exception {
        // Yahoo and Yandex both go through the chooser's Other entry, so the login alone sets the
        // two tests apart.
        fromTheChooser("Other", "yuri@yahoo.com", "yuri-pass", Authenticator.Type.OAUTH);
    }

    /** Yandex gives the access token itself, which goes to the own server. */
    @Test
    public void yandexMailboxFromTheChooserLogsInWithTheToken() throws Exception {
        fromTheChooser("Other", "yana@yandex.ru", "yana-pass", Authenticator.Type.OAUTH);
    }

    /**
     * The chooser's Outlook screen: AppAuth exchanges Microsoft's code, with its PKCE verifier, for the tokens; later
     * the Authenticator gets a new access token with the refresh token (LiveO2AuthStrategy).
     */
    @Test
    public void outlookFromTheChooserLogsInThroughMicrosoftAndRefreshes() throws Exception {
        fromTheChooser("Outlook", "olga@outlook.com", "olga-pass", Authenticator.Type.OUTLOOK_OAUTH);
        Account olga = new Account("olga@outlook.com", TYPE);
        // The current access token is read and then invalidated, so getAuthToken cannot return the
        // cached one and has to use the refresh token. A non-null value different from the old one
        // shows that it did.
        String old = accounts.peekAuthToken(olga, "ru.pelraro.oauth2.access");
        accounts.invalidateAuthToken(TYPE, old);
        String fresh = new Authenticator(app).getAuthToken(null, olga, "ru.pelraro.oauth2.access", null)
                .getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(fresh);
        assertNotEquals(old, fresh);
    }

    /**
     * The Authenticator asked for a token that an account of the own service lacks: OAuth2AuthStrategy's login
     * screen, the own service's OAuth page, whose code the app exchanges at the own token url.
     */
    @Test
    public void authenticatorOpensTheOwnOAuthPageForAnAccountWithoutToken() throws Exception {
        Account alice = new Account("alice@example.com", TYPE);
        Bundle data = new Bundle();
        data.putString("type", Authenticator.Type.DEFAULT.toString());
        // Added with no password and no tokens, and typed DEFAULT, so the Authenticator has no
        // token to answer with.
        accounts.addAccountExplicitly(alice, null, data);
        // Lacking a token, the result bundle carries an intent for the login screen instead of
        // KEY_AUTHTOKEN, and that intent starts the activity.
        Intent intent = new Authenticator(app).getAuthToken(null, alice, "ru.pelraro.oauth2.access", null)
                .getParcelable(AccountManager.KEY_INTENT);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        browse(activity, "alice@example.com", "alice-pass");
        assertAccount(activity, "alice@example.com", Authenticator.Type.DEFAULT);
    }

    @Test
    public void aRefusalOrAWrongCodeAddsNoAccount() throws Exception {
        LoginActivity activity = open(MailRuLoginActivity.class, null);
        signIn(activity, "yuri@yahoo.com", "yuri-pass");
        OAuthWebViewFragment page = waitForPage(activity);

        // The user fails to sign in at the provider: the redirect says so.
        deliver(page, browserRedirect(page, "yuri@yahoo.com", "wrong-pass"));
        // No wait is needed here: the toast is already shown once deliver has idled the looper.
        assertEquals(app.getString(R.string.auth_invalid_login_or_password), ShadowToast.getTextOfLatestToast());

        // A code that the provider never gave is refused by the server.
        ShadowToast.reset();
        // The state is taken from the page's own url, so only the code differs from a real
        // redirect.
        String state = Uri.parse(shadowOf(page.getWebView()).getLastLoadedUrl()).getQueryParameter("state");
        deliver(page, "com.my.mail:/oauth2/yahoo?code=forged&state=" + state);
        // This attempt goes to the server, so the toast is waited for.
        MainLooper.waitFor(30_000, () -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.auth_invalid_login_or_password), ShadowToast.getTextOfLatestToast());
        // Neither attempt may have left an account behind.
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
    }

    /**
     * From the start: the login screen, the service picked in its chooser, the mailbox's login and password there,
     * then the provider's page.
     */
    private void fromTheChooser(String service, String login, String password, Authenticator.Type type) throws Exception {
        // signIn goes first so that the chooser's login form decides which provider page opens.
        // browse then enters the same credentials on that page.
        LoginActivity activity = (LoginActivity) Screens.loginScreen();
        pickService(activity, service);
        signIn(activity, login, password);
        browse(activity, login, password);
        assertAccount(activity, login, type);
    }

    private static OAuthWebViewFragment waitForPage(LoginActivity activity) throws Exception {
        // Polls for up to 30 seconds until android.R.id.content holds the web view fragment, then
        // returns it.
        MainLooper.waitFor(30_000, () -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof OAuthWebViewFragment);
        return (OAuthWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The browser's part: signs the user in on the provider's page and follows the redirect back into the app. */
    private void browse(LoginActivity activity, String login, String password) throws Exception {
        OAuthWebViewFragment page = waitForPage(activity);
        deliver(page, browserRedirect(page, login, password));
        MainLooper.waitFor(30_000, activity::isFinishing);
    }

    private static String browserRedirect(OAuthWebViewFragment page, String login, String password) throws Exception {
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "&Login=" + Uri.encode(login)
                + "&Password=" + Uri.encode(password)).openConnection();
        // Redirects are not followed: the 302 is asserted and its Location is returned. That
        // Location is an app url such as com.my.mail:/oauth2/yahoo?code=..., which only the app
        // handles.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static void deliver(OAuthWebViewFragment page, String redirect) {
        WebView webView = page.getWebView();
        // Calls the client directly, as the web view would on navigation. Its boolean result is
        // ignored, and idle then runs whatever the client queued.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        idle();
    }

    private void assertAccount(LoginActivity activity, String login, Authenticator.Type type) {
        Account account = assertLoggedIn(login);
        // The type and the refresh token are read from the account manager. The name in the result
        // intent is what the activity returned to its caller.
        assertEquals(type.toString(), accounts.getUserData(account, "type"));
        assertNotNull(accounts.peekAuthToken(account, "ru.pelraro.oauth2.refresh"));
        assertEquals(login, shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
    }

    private static void idle() {
        // Runs everything already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
