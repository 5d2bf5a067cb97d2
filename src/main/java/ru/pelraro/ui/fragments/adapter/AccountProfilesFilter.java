/*
 * Narrows the account chooser's profiles to those whose login equals the name of one of the given
 * Android accounts. The parent is built with the ALL visibility mode and a null third argument.
 * filterAccounts is where the narrowing happens.
 */
package ru.pelraro.ui.fragments.adapter;

import android.accounts.Account;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.settings.ChooseAccountActivity;

public class AccountProfilesFilter extends AccountChooserAdapter {

    private ArrayList<Account> accounts2 = new ArrayList<Account>();

    public AccountProfilesFilter(Context context, ArrayList<Account> accounts2) {
        super(context, ChooseAccountActivity.VisibilityController.ALL, null);
        this.accounts2 = accounts2;
    }

    @Override
    protected List<MailboxProfile> filterAccounts(List<MailboxProfile> profiles) {
        // Profiles are indexed by login so each account needs one lookup; if two profiles share a
        // login, the later one in the list wins.
        final Map<CharSequence, MailboxProfile> accountByProfile = new HashMap<CharSequence, MailboxProfile>();
        for (MailboxProfile profile : profiles) {
            accountByProfile.put(profile.getLogin(), profile);
        }

        // The result follows the order of accounts2, not of profiles. An account with no matching
        // profile is skipped, and two accounts with the same name add the same profile twice.
        ArrayList<MailboxProfile> filtered = new ArrayList<MailboxProfile>(accounts2.size());
        for (Account account : accounts2) {
            MailboxProfile profile = accountByProfile.get(account.name);
            if (profile != null) {
                filtered.add(profile);
            }
        }

        return filtered;
    }
}
