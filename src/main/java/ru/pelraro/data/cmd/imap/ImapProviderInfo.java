package ru.pelraro.data.cmd.imap;

/**
 * Provider info that also keeps the raw source text it was parsed from.
 */
public interface ImapProviderInfo extends ProviderInfo {
    String getSource();

    /**
     * True when the provider names an IMAP server to sign in to.
     */
    boolean hasProvider();

    /**
     * True when the server settings needed for an account (IMAP to read and SMTP to send) are
     * not both there.
     */
    boolean isCredentialsNotFound();
}
