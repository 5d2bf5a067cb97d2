package ru.pelraro.data.cmd.imap;

/**
 * Provider info that also keeps the raw source text it was parsed from.
 */
public interface ImapProviderInfo extends ProviderInfo {
    String getSource();
}
