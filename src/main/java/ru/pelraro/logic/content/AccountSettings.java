/*
 * Holds the configuration of one mail account: its name, the server endpoints, stored credentials
 * and email domains, plus two capability flags fixed at construction. The collections are filled
 * through the add methods and read back through getters that return the internal lists themselves,
 * so changes made through a getter alter this object. hasImap and hasSmtp scan the servers for a
 * protocol string. equals and hashCode cover every field, so two settings built with the same data
 * in the same order compare equal.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Collection;

public class AccountSettings {

    /**
     * Protocol names are matched with equals, so a server counts only when it carries exactly this
     * lowercase string.
     */
    public static final String PROTOCOL_IMAP = "imap";
    public static final String PROTOCOL_SMTP = "smtp";

    /**
     * ArrayLists keep insertion order and accept duplicates, and equals compares them in order, so
     * the same servers added in a different order make two settings unequal.
     */
    private final Collection<ServerSettings> servers = new ArrayList<>();
    private final Collection<NameTimestampPair> credentials = new ArrayList<>();
    private final Collection<EmailDomain> domains = new ArrayList<>();
    private String accountName;
    private final boolean supportsLogin;
    private final boolean supportsSync;

    public AccountSettings(boolean loginSupported, boolean syncSupported) {
        supportsLogin = loginSupported;
        supportsSync = syncSupported;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void addServer(ServerSettings settings) {
        servers.add(settings);
    }

    public void addCredential(NameTimestampPair credential) {
        credentials.add(credential);
    }

    public void addDomain(EmailDomain domain) {
        domains.add(domain);
    }

    public Collection<ServerSettings> getServers() {
        return servers;
    }

    public Collection<NameTimestampPair> getCredentials() {
        return credentials;
    }

    public Collection<EmailDomain> getDomains() {
        return domains;
    }

    public boolean isLoginSupported() {
        return supportsLogin;
    }

    public boolean isSyncSupported() {
        return supportsSync;
    }

    /**
     * Returns true on the first server whose protocol equals PROTOCOL_IMAP. Servers with a null
     * protocol are skipped, and an empty server list gives false.
     */
    public boolean hasImap() {
        for (ServerSettings settings : servers) {
            if (settings.getProtocol() != null && settings.getProtocol().equals(PROTOCOL_IMAP)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSmtp() {
        for (ServerSettings settings : servers) {
            if (settings.getProtocol() != null && settings.getProtocol().equals(PROTOCOL_SMTP)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountSettings that = (AccountSettings) o;

        if (accountName != null ? !accountName.equals(that.accountName) : that.accountName != null) {
            return false;
        }
        if (supportsLogin != that.supportsLogin) {
            return false;
        }
        if (supportsSync != that.supportsSync) {
            return false;
        }
        if (!servers.equals(that.servers)){
            return false;
        }
        if (!credentials.equals(that.credentials)) {
            return false;
        }
        return domains.equals(that.domains);

    }

    @Override
    public int hashCode() {
        // accountName can change after construction and feeds this hash, so renaming an instance
        // that is held in a hash-based set or map leaves it filed under its old hash.
        int result = accountName != null ? accountName.hashCode() : 0;
        result = 31 * result + (supportsLogin ? 1 : 0);
        result = 31 * result + (supportsSync ? 1 : 0);
        result = 31 * result + servers.hashCode();
        result = 31 * result + credentials.hashCode();
        result = 31 * result + domains.hashCode();
        return result;
    }
}
