/*
 * Base for list adapters that show a person's name for a login: buildDisplayName reads the first
 * and last name saved as user data on the matching account in the system AccountManager and joins
 * the parts present.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class UserNameAdapter extends BaseAdapter {
    private final AccountManager accountManager;

    public UserNameAdapter(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    protected String buildDisplayName(String loginName) {
        // Only an account of this fixed type with this login name is read.
        Account account = new Account(loginName, "com.my.mail");
        String first = accountManager.getUserData(account, "account_key_first_name");
        String last = accountManager.getUserData(account, "account_key_last_name");
        // Missing or empty parts are skipped, so there is no stray space: a last name alone gives
        // just that name, and neither part gives an empty result.
        List<String> names = new ArrayList<>();
        if (!TextUtils.isEmpty(first)) {
            names.add(first);
        }
        if (!TextUtils.isEmpty(last)) {
            names.add(last);
        }
        return TextUtils.join(" ", names);
    }
}
