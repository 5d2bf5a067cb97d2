/*
 * Converts parsed AccountSettings into a ProviderInfo once, in the constructor, and afterwards
 * only answers lookups. Name and id pairs become a table of folder ids by name. Each server entry
 * becomes an Endpoint in the IMAP or SMTP list according to its protocol string, with its security
 * mode and optional auth mechanism taken from the entry's flags and path.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.content.AccountSettings;
import ru.pelraro.logic.content.NameTimestampPair;
import ru.pelraro.logic.content.ServerSettings;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ProviderInfoImpl")
public class ProviderInfoImpl implements ProviderInfo {

    private static final Log log = Log.getLog(ProviderInfo.class);

    private final Map<String, Long> folderIds = new Hashtable<String, Long>();
    private final List<Endpoint> imapEndpoints = new ArrayList<Endpoint>();
    private final List<Endpoint> smtpEndpoints = new ArrayList<Endpoint>();
    private final boolean forceLogout;
    private final boolean forTesting;

    ProviderInfoImpl(AccountSettings accountSettings) {
        forceLogout = accountSettings.isLoginSupported();
        forTesting = accountSettings.isSyncSupported();

        // A repeated folder name keeps the last id. Hashtable rejects null keys, so a pair with a
        // null name throws NullPointerException.
        for (NameTimestampPair credential : accountSettings.getCredentials()) {
            putFolderId(credential.getTimestamp(), credential.getName());
        }
        // Entries whose protocol is not exactly imap or smtp are dropped, and each list keeps the
        // order of getServers.
        for (ServerSettings serverSettings : accountSettings.getServers()) {
            if (serverSettings.getProtocol().equals("imap")) {
                imapEndpoints.add(createEndpoint(serverSettings));
            } else if (serverSettings.getProtocol().equals("smtp")) {
                smtpEndpoints.add(createEndpoint(serverSettings));
            }
        }
    }

    @Override
    public boolean isForceLogout() {
        return forceLogout;
    }

    @Override
    public boolean isForTesting() {
        return forTesting;
    }

    @Override
    public long getFolderId(String name) {
        // Names with no entry give -1.
        if (folderIds.containsKey(name)) {
            return folderIds.get(name);
        }
        return -1;
    }

    @Override
    public List<Endpoint> getImapEndpoints() {
        // Returns the internal mutable list itself, not a copy.
        return imapEndpoints;
    }

    @Override
    public List<Endpoint> getSmtpEndpoints() {
        return smtpEndpoints;
    }

    private Endpoint createEndpoint(ServerSettings serverSettings) {
        // SSL wins when both flags are set; with neither flag set, the endpoint uses NONE.
        Endpoint.Auth authentication = Endpoint.Auth.NONE;

        if (serverSettings.isSsl()) {
            authentication = Endpoint.Auth.SSL;
        } else if (serverSettings.isStartTls()) {
            authentication = Endpoint.Auth.TLS;
        }

        Endpoint endpoint = new Endpoint(serverSettings.getHost(), serverSettings.getPort(), authentication);

        Endpoint.AuthMechanism authMechanism = parseAuthMechanism(serverSettings.getPath());
        if (authMechanism != null) {
            endpoint.setMechanism(authMechanism);
        }

        return endpoint;
    }

    /**
     * The path carries the mechanism name, which must match an AuthMechanism constant exactly. An
     * empty path gives null without logging; an unknown name is logged and also gives null. In
     * both cases createEndpoint leaves the endpoint's own default in place.
     */
    private Endpoint.AuthMechanism parseAuthMechanism(String path) {
        Endpoint.AuthMechanism result = null;

        if(!TextUtils.isEmpty(path)){
            try {
                result = Endpoint.AuthMechanism.valueOf(path);
            } catch (IllegalArgumentException e) {
                 log.e(e.getMessage(), e);
            }
        }

        return result;
    }

    private void putFolderId(long timestamp, String name) {
        folderIds.put(name, timestamp);
    }
}
