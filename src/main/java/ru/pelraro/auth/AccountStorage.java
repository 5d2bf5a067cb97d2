/*
 * Caches each account's key/value pairs in nested hash maps in front of a StorageHelper. The first
 * read of a key goes to the helper; later reads come from the map, and writes update both.
 */
package ru.pelraro.auth;

import android.accounts.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Account user data held in memory in front of the platform store: reads are answered from memory
 * once loaded, writes go to both. clear() only forgets the memory copy.
 */
public class AccountStorage {

    private final StorageHelper mHelper;
    private final Map<Account, Map<String, String>> mValues = new HashMap<>();

    public AccountStorage(StorageHelper helper) {
        mHelper = helper;
    }

    public String getUserData(Account account, String key) {
        Map<String, String> values = valuesOf(account);
        // The test is containsKey rather than a null check, so a null from the helper is cached
        // too and the helper is not asked again until clear() runs.
        if (!values.containsKey(key)) {
            values.put(key, mHelper.read(account, key));
        }
        return values.get(key);
    }

    public void setUserData(Account account, String key, String value) {
        // The helper is written first, so if write throws, the memory copy keeps the old value.
        mHelper.write(account, key, value);
        valuesOf(account).put(key, value);
    }

    public void clear() {
        mValues.clear();
    }

    private Map<String, String> valuesOf(Account account) {
        Map<String, String> values = mValues.get(account);
        if (values == null) {
            values = new HashMap<>();
            mValues.put(account, values);
        }
        return values;
    }
}
