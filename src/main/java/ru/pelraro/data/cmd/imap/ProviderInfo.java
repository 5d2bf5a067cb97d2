/*
 * Read-only view of one mail provider: two flags, folder ids by name, and IMAP and SMTP endpoints.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;

public interface ProviderInfo {
    public boolean isForceLogout();

    public boolean isForTesting();

    public long getFolderId(String name);

    public List<Endpoint> getImapEndpoints();

    public List<Endpoint> getSmtpEndpoints();
}
