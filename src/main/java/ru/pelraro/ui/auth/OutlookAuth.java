/*
 * Login screen for Microsoft mail services, built on MailLoginScreenFragment, with its secondary
 * view hidden. It maps the Outlook, Hotmail and Live services to their direct variants. A login
 * counts as an Outlook login only when it passes the shared login validator and its domain is in
 * the microsoft_domains resource list. A valid login with any other domain pops this screen and
 * opens a generic other-domain login fragment instead. Authentication goes to the message handler
 * as an AUTHENTICATE message of type OUTLOOK_OAUTH.
 */
package ru.pelraro.ui.auth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.my.mail.R;

import java.util.Arrays;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.Message;
import ru.pelraro.auth.util.AuthUtils;

public class OutlookAuth extends MailLoginScreenFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSecondaryView().setVisibility(View.GONE);
    }

    @Override
    protected EmailServiceResources.MailServiceResources getMailService(String login) {
        // Any service other than these three is returned unchanged from the base lookup.
        EmailServiceResources.MailServiceResources service = super.getMailService(login);
        switch (service) {
            case OUTLOOK:
                return EmailServiceResources.MailServiceResources.OUTLOOK_DIRECT;
            case HOTMAIL:
                return EmailServiceResources.MailServiceResources.HOTMAIL_DIRECT;
            case LIVE:
                return EmailServiceResources.MailServiceResources.LIVE_DIRECT;
            default:
                break;
        }
        return service;
    }

    @Override
    protected boolean isOutlookLogin() {
        String login = getLogin();
        return isOutlookEmail(login) && isMicrosoftDomain(login);
    }

    private boolean isMicrosoftDomain(String login) {
        // Matching is exact string equality against "@" plus the domain that
        // AuthUtils.extractDomain returns, so list entries need the leading "@".
        return Arrays.asList(getResources().getStringArray(R.array.microsoft_domains))
                .contains("@" + AuthUtils.extractDomain(login));
    }

    @Override
    protected void continueLogin() {
        String login = getLogin();
        boolean outlookEmail = isOutlookEmail(login);
        // A well-formed login outside the Microsoft domains leaves this screen for the generic
        // other-domain login screen.
        if (outlookEmail && !isMicrosoftDomain(login)) {
            switchToOtherDomainLogin();
        } else {
            // Logins that fail validation also take this base path, as do Microsoft-domain logins.
            super.continueLogin();
        }
    }

    private boolean isOutlookEmail(String login) {
        return Authenticator.loginValidator.isValid(login);
    }

    @Override
    protected int getInvalidLoginMessageId() {
        return getServiceResources().getInvalidLoginTextId();
    }

    private void switchToOtherDomainLogin() {
        // The current entry is popped before the replacement screen is shown.
        getFragmentManager().popBackStack();
        // Assumes the host activity is a LoginActivity; any other host fails this cast.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        MailLoginScreenFragment fragment = new MailLoginScreenFragment();
        Bundle args = new Bundle();
        args.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN");
        args.putString("mailru_accountType", getAccountType());
        // addAccountLogin is an inherited field, carried into the new screen's arguments.
        args.putString("add_account_login", addAccountLogin);
        fragment.setArguments(args);
        loginActivity.showFragment(fragment, false);
    }

    @Override
    protected void authenticateWithOutlook(String login, String password, Authenticator.Type accountType, Bundle extra) {
        Bundle authAccount = new Bundle();
        authAccount.putString("authAccount", login);
        authAccount.putString("password", password);
        // The accountType argument is ignored; the type sent is OUTLOOK_OAUTH every time.
        authAccount.putString("mailru_accountType", Authenticator.Type.OUTLOOK_OAUTH.toString());
        authAccount.putBundle("extra_bundle", extra);
        getMessageHandler().onMessageHandle(new Message(Message.Id.AUTHENTICATE, authAccount));
    }
}
