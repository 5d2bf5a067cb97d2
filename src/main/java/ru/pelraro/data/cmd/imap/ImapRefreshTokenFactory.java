/*
 * Creates the token-refresh command used for IMAP sessions. It checks the stored account type,
 * picks a token type for default or other accounts, and wraps a mail token together with the login
 * in a RefreshExternalToken.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.O2AuthApp;
import ru.pelraro.auth.TokenPairFactory;
import ru.pelraro.data.cmd.server.MailAccountTypeProvider;
import ru.pelraro.data.cmd.server.PingParamsProvider;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.SessionApi;
import ru.pelraro.serverapi.RefreshExternalToken;

public class ImapRefreshTokenFactory implements SessionApi {
    @Override
    public Command<?, CommandStatus<?>> createCommand(Context context, String login) {
        Account account = new Account(login, "com.my.mail");
        Authenticator.Type type = ImapAccountManagerFactory.createDefault(context)
                .getAccountType(account);

        String tokenType;
        // Default accounts use the plain token type; every other account type uses the
        // direct-access OAuth2 type.
        if (type == Authenticator.Type.DEFAULT) {
            tokenType = "ru.pelraro";
        } else {
            tokenType = "ru.pelraro.oauth2.direct_access";
        }

        String oauthToken = TokenPairFactory.createToken(O2AuthApp.MAIL, tokenType);
        return new RefreshExternalToken(context,
                new RefreshExternalToken.Params(login, oauthToken),
                new PingParamsProvider(context),
                new MailAccountTypeProvider());
    }

    @Override
    public String getApiName() {
        // ImapCommandGroup.onBadSession compares session api names against this value.
        return "IMAP";
    }
}
