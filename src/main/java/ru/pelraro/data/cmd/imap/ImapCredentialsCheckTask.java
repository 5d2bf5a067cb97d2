/*
 * Checks an IMAP login and password in the background and reports the outcome as a result code
 * string in a Bundle. It builds an account manager for the given type and password and looks up
 * the mail provider for the login. The credential check command runs only when credentials were
 * found and the login's domain is not an OAuth one. Each command runs through the shared request
 * arbiter and is awaited with a blocking get. onPostExecute adds the login, password, type,
 * provider source and extra bundle before passing the result to the parent task.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AuthResultListener;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.ObservableAuthTask;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.auth.BaseAuthDelegate;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

public class ImapCredentialsCheckTask extends ObservableAuthTask<String, ru.pelraro.auth.request.ProgressStep> {

    private final Context context;
    private final String login;
    private final String password;
    private final Authenticator.Type accountType;
    private final RequestArbiter arbiter;
    @Nullable
    private final Bundle extraData;
    /**
     * Provider source from a successful lookup. It stays null when the lookup fails or finds no
     * credentials, and is sent as key_provider_info.
     */
    @Nullable
    private String errorMessage;

    public ImapCredentialsCheckTask(Context context, Authenticator.Type accountType, String login, String password, AuthResultListener listener, @Nullable Bundle extraData) {
        super(listener);
        this.context = context;
        this.accountType = accountType;
        arbiter = RequestArbiter.getInstance(context);
        this.login = login;
        this.password = password;
        this.extraData = extraData;
    }

    @Override
    protected Bundle doInBackground(String... params) {
        String checkResult = checkCredentials();
        Bundle result = new Bundle();
        result.putString("extra_check_result", checkResult);
        result.putString("extra_account_requested_auth", login);
        return result;
    }

    /**
     * An interrupted wait gives the generic error code, while a failure inside a command is
     * rethrown unchecked and ends the background work.
     */
    private String checkCredentials() {
        try {
            ConfigurationProvider provider = Locator.from(context.getApplicationContext()).locate(ConfigurationProvider.class);
            ImapAccountManager manager = ImapAccountManagerFactory.create(context, provider, accountType, password);
            return checkProviderInfo(manager);
        } catch (InterruptedException e) {
            return "check_result_error";
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private String checkProviderInfo(ImapAccountManager manager) throws ExecutionException, InterruptedException {
        SelectImapProviderCmd selectProviderCmd = new SelectImapProviderCmd(manager, login);
        // Blocks the background thread until the provider lookup finishes.
        Object providerInfoResult = selectProviderCmd.execute(arbiter).get();
        if (providerInfoResult instanceof CommandStatus.OK) {
            ImapProviderInfo providerInfo = ((CommandStatus<ImapProviderInfo>) providerInfoResult).getData();
            if (providerInfo.isCredentialsNotFound()) {
                return "check_result_not_found_credentials";
            }
            errorMessage = providerInfo.getSource();
            // The source is stored before this check, so OAuth domains still report it.
            if (BaseAuthDelegate.isOAuthDomain(login)) {
                return "check_result_oauth_domain";
            }
            return resolveCredentials(manager, providerInfo);
        }
        // Any status other than OK is reported the same way as missing credentials.
        return "check_result_not_found_credentials";
    }

    private String resolveCredentials(ImapAccountManager manager, ProviderInfo providerInfo) throws ExecutionException, InterruptedException {
        ResolveCredentialsCommand resolveCmd = new ResolveCredentialsCommand(login, manager, providerInfo);
        CredentialsCheckCommand cmd = new CredentialsCheckCommand(manager, resolveCmd);
        // Passes this task's observers to the check command so its progress reaches them.
        cmd.addObservers(getObserverList());
        Object result = cmd.execute(arbiter).get();
        if (result instanceof CommandStatus) {
            Object statusData = ((CommandStatus) result).getData();
            // Only a String payload counts as a result code; any other status or payload becomes
            // the generic error.
            if (statusData instanceof String) {
                return (String) statusData;
            }
        }
        return "check_result_error";
    }

    @Override
    protected void onPostExecute(Bundle data) {
        // Listeners get the login and password back together with the check code. extraData may be
        // null and is then stored as a null bundle.
        data.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        data.putString(AccountManager.KEY_PASSWORD, password);
        data.putString("type", accountType.toString());
        data.putString("key_provider_info", errorMessage);
        data.putBundle("extra_bundle_data", extraData);
        super.onPostExecute(data);
    }
}
