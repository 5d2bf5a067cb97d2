/*
 * Tells from a login alone whether its mail service uses OAuth, using the service resolved from
 * that login.
 */
package ru.pelraro.logic.auth;

import ru.pelraro.auth.EmailServiceResources.MailServiceResources;

/**
 * What the login flows share about a login before they ask a server.
 */
public class BaseAuthDelegate {

    /**
     * True for a login of a service that signs in through its own OAuth page (Google, Outlook,
     * Hotmail, Live), whose password the app never checks itself.
     */
    public static boolean isOAuthDomain(String login) {
        // Every other service constant falls to default and gives false.
        switch (MailServiceResources.fromAccount(login)) {
            case GOOGLE:
            case OUTLOOK:
            case HOTMAIL:
            case LIVE:
                return true;
            default:
                return false;
        }
    }
}
