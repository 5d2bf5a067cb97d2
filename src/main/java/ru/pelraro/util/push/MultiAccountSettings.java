/*
 * Immutable value object filled by one constructor call and read through getters. It keeps the
 * passed accounts list and filter accessor as the same references, without copying them. Besides
 * the token and the enabled flag, it carries a login and a Timestamp named serverApi.
 */
package ru.pelraro.util.push;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.serverapi.Timestamp;

/**
 * The push settings of all the device's accounts, sent to the push server in one request: the
 * device's push token, whether pushes are on, the accounts and their push filters.
 */
public class MultiAccountSettings {

    private final boolean enabled;
    private final String token;
    private final List<MailboxProfile> accounts;
    private final FilterAccessor filters;
    private final String login;
    private final Timestamp serverApi;

    /**
     * Arguments are stored just as given and none of them is checked, so a null token or accounts
     * list is passed on unchanged.
     */
    public MultiAccountSettings(boolean enabled, String token, List<MailboxProfile> accounts, FilterAccessor filters,
                                String login, Timestamp serverApi) {
        this.enabled = enabled;
        this.token = token;
        this.accounts = accounts;
        this.filters = filters;
        this.login = login;
        this.serverApi = serverApi;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }

    public List<MailboxProfile> getAccounts() {
        return accounts;
    }

    public FilterAccessor getFilters() {
        return filters;
    }

    public String getLogin() {
        return login;
    }

    public Timestamp getServerApi() {
        return serverApi;
    }
}
