/*
 * Takes a snapshot of the login suggestion flags and lists from a Configuration when it is built,
 * and serves them through the LoginSuggestSettings getters. Later changes to the configuration are
 * not seen. The getters hand out the internal lists themselves, so a caller that changes a
 * returned list changes these settings.
 */
package ru.pelraro.ui.auth;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.config.Configuration;

/**
 * The login suggestion settings of the configuration: Smart Lock, the account manager's accounts,
 * and which domains and account types are suggested. The values are copied, so the settings can be
 * kept in a bundle.
 */
public class LoginSuggestSettingsImpl implements LoginSuggestFragment.LoginSuggestSettings {

    private final boolean mSmartLockEnabled;
    private final boolean mAccountManagerEnabled;
    /**
     * ArrayList rather than List, so the fields hold a concrete serializable type.
     */
    private final ArrayList<String> mDomains;
    private final ArrayList<String> mAccountTypes;

    public LoginSuggestSettingsImpl(Configuration configuration) {
        mSmartLockEnabled = configuration.isSmartlockEnabled();
        mAccountManagerEnabled = configuration.isAmEnabledFlag();
        mDomains = copy(configuration.getAccountManagerDomains());
        mAccountTypes = copy(configuration.getAccountTypesForSuggests());
    }

    /**
     * A null list from the configuration becomes an empty list, so the getters never return null.
     */
    private static ArrayList<String> copy(List<String> values) {
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }

    @Override
    public boolean isSmartLockEnabled() {
        return mSmartLockEnabled;
    }

    @Override
    public boolean isAccountManagerEnabled() {
        return mAccountManagerEnabled;
    }

    @Override
    public List<String> getDomainsForSignInSuggests() {
        return mDomains;
    }

    @Override
    public List<String> getAccountManagerTypesForSignInSuggests() {
        return mAccountTypes;
    }
}
