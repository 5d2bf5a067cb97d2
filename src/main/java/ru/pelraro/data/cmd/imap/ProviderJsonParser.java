/*
 * Turns a provider catalogue in JSON into AccountSettings. The root object maps account names to
 * entries. Each entry needs a domain-match array and may carry force-logout and for-testing
 * booleans, a mailboxes object naming well-known folders, and a servers object with imap and smtp
 * arrays of hostname, port, ssl, starttls and auth-mechanism. getProviders parses once per parser
 * instance and caches the result, while parseProvider parses a single entry without touching the
 * cache.
 */
package ru.pelraro.data.cmd.imap;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AccountSettings;
import ru.pelraro.logic.content.EmailDomain;
import ru.pelraro.logic.content.NameTimestampPair;
import ru.pelraro.logic.content.ServerSettings;

public class ProviderJsonParser {
    /**
     * Filled on the first getProviders call. Once it is set, later calls return it whatever json
     * they pass.
     */
    private List<AccountSettings> providers;

    public List<AccountSettings> getProviders(String json) throws JSONException {
        return loadProviders(json);
    }

    @Nullable
    public AccountSettings parseProvider(JSONObject jsonObject) throws JSONException {
        AccountSettings accountSettings = null;

        // Returns null when the entry lacks domain-match. Missing flags default to false, but a
        // flag that is present and not a boolean throws JSONException.
        if (jsonObject.has("domain-match")) {
            boolean forceLogout = jsonObject.has("force-logout") && jsonObject.getBoolean("force-logout");

            boolean forTesting = jsonObject.has("for-testing") && jsonObject.getBoolean("for-testing");

            accountSettings = new AccountSettings(forceLogout, forTesting);

            parseDomainMatches(accountSettings, jsonObject);

            if (jsonObject.has("mailboxes")) {
                parseMailboxes(accountSettings, jsonObject);
            }

            if (jsonObject.has("servers")) {
                parseServers(accountSettings, jsonObject);
            }
        }

        return accountSettings;
    }

    private List<AccountSettings> loadProviders(String json) throws JSONException {
        // The list is assigned before parsing. If parsing throws part way, later calls return the
        // providers collected so far and do not parse again.
        if (providers == null) {
            providers = new ArrayList<AccountSettings>();

            parseProviderList(json);
        }

        return providers;
    }

    private void parseProviderList(String json) throws JSONException {
        final JSONObject rootJson = new JSONObject(json);
        final Iterator<String> accountNameIter = rootJson.keys();

        while (accountNameIter.hasNext()) {
            final String accountName = accountNameIter.next();
            final JSONObject accountSettingsJSON = rootJson.getJSONObject(accountName);
            final AccountSettings providerSettings = parseProvider(accountSettingsJSON);

            // Entries that lack domain-match, or for which hasImap or hasSmtp is false, are
            // skipped. Kept entries get their root key as account name, and ProviderSearcher later
            // uses that name to read the raw entry back.
            if (providerSettings != null && providerSettings.hasImap() && providerSettings.hasSmtp()) {
                providerSettings.setAccountName(accountName);
                providers.add(providerSettings);
            }
        }
    }

    private void parseServers(AccountSettings accountSettings, JSONObject jsonObject) throws JSONException {
        final JSONObject serversJSON = jsonObject.getJSONObject("servers");

        // IMAP servers are added before SMTP ones, and a missing kind adds nothing.
        List<ServerSettings> serverSettings = parseEndpoints(serversJSON, "imap");

        for (ServerSettings setting : serverSettings) {
            accountSettings.addServer(setting);
        }

        serverSettings = parseEndpoints(serversJSON, "smtp");

        for (ServerSettings setting : serverSettings) {
            accountSettings.addServer(setting);
        }
    }

    private List<ServerSettings> parseEndpoints(JSONObject serversJSON, String kind) throws JSONException {
        if (serversJSON.has(kind)) {
            return parseEndpointArray(serversJSON.getJSONArray(kind), kind);
        }
        return Collections.emptyList();
    }

    private List<ServerSettings> parseEndpointArray(final JSONArray jsonEndpoints, String protocol) throws JSONException {
        final List<ServerSettings> endpoints = new ArrayList<ServerSettings>();

        for (int i = 0; i < jsonEndpoints.length(); i++) {
            final JSONObject jsonObject = jsonEndpoints.getJSONObject(i);

            final boolean ssl = jsonObject.has("ssl") && jsonObject.getBoolean("ssl");
            final boolean starttls = jsonObject.has("starttls") && jsonObject.getBoolean("starttls");

            // An endpoint without hostname or port is skipped without error. A missing
            // auth-mechanism is stored as an empty path, which ProviderInfoImpl reads as no
            // mechanism.
            if (jsonObject.has("hostname") && jsonObject.has("port")) {
                final ServerSettings serverSettings = new ServerSettings.Builder()
                        .setHost(jsonObject.getString("hostname"))
                        .setPort(jsonObject.getInt("port"))
                        .setSsl(ssl)
                        .setStartTls(starttls)
                        .setProtocol(protocol)
                        .setPath(jsonObject.has("auth-mechanism") ? jsonObject.getString("auth-mechanism") : "").build();
                endpoints.add(serverSettings);
            }
        }

        return endpoints;
    }

    private void parseMailboxes(AccountSettings accountSettings, JSONObject jsonObject) throws JSONException {
        final JSONObject mailboxesJSON = jsonObject.getJSONObject("mailboxes");

        // folder ids assigned to the well-known mailboxes
        parseMailbox(accountSettings, mailboxesJSON, "drafts", 500001L);
        parseMailbox(accountSettings, mailboxesJSON, "spam", 950L);
        parseMailbox(accountSettings, mailboxesJSON, "sentmail", 500000L);
        parseMailbox(accountSettings, mailboxesJSON, "trash", 500002L);
        parseMailbox(accountSettings, mailboxesJSON, "allmail", 500009L);
    }

    /**
     * Adds a pair of the JSON folder name and the fixed id only when the key is present; absent
     * mailboxes get no id.
     */
    private void parseMailbox(AccountSettings accountSettings, JSONObject mailboxesJSON, String mailbox, long type) throws JSONException {
        if (mailboxesJSON.has(mailbox)) {
            final String mailboxName = mailboxesJSON.getString(mailbox);

            accountSettings.addCredential(new NameTimestampPair(mailboxName, type));
        }
    }

    private void parseDomainMatches(AccountSettings accountSettings, JSONObject jsonObject) throws JSONException {
        // Each string becomes an EmailDomain whose address ProviderSearcher compiles as a regular
        // expression and matches against the whole domain.
        final JSONArray domainMatch = jsonObject.getJSONArray("domain-match");

        for (int i = 0; i < domainMatch.length(); i++) {
            accountSettings.addDomain(new EmailDomain(domainMatch.getString(i)));
        }
    }
}
