package ru.pelraro.data.cmd.imap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AccountSettings;

public class ImapProviderInfoImpl extends ProviderInfoImpl implements ImapProviderInfo {
    private final String source;

    public ImapProviderInfoImpl(String source, AccountSettings settings) {
        super(settings);
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public boolean hasProvider() {
        return !getImapEndpoints().isEmpty();
    }

    @Override
    public boolean isCredentialsNotFound() {
        return getImapEndpoints().isEmpty() || getSmtpEndpoints().isEmpty();
    }

    /**
     * Keeps the whole JSON text as the source; malformed JSON throws JSONException.
     */
    public static ImapProviderInfo parseAuthMechanism(String data) throws JSONException {
        AccountSettings settings = new ProviderJsonParser().parseProvider(new JSONObject(data));
        return new ImapProviderInfoImpl(data, settings);
    }
}
