/*
 * Base for settings screens that show preferences for each mailbox account. onCreate loads the
 * account_preference screen, sets the subclass title, builds the list through reloadAccounts and
 * registers getObserver() with the data manager; onDestroy unregisters the same observer.
 * reloadAccounts clears the screen, asks the subclass to add each profile along with its index,
 * then calls the onAccountsLoaded hook. By default the observer rebuilds the list whenever account
 * content changes or is invalidated.
 */
package ru.pelraro.ui.fragments.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;

public abstract class BaseAccountPreferenceActivity extends BaseSettingsActivity {
    private final ResourceObserver accountObserver = new ResourceObserver("vnd.android.cursor.item/vnd.com.my.mailbox.content.accounts",
            "vnd.android.cursor.dir/vnd.com.my.mailbox.content.accounts") {
        @Override
        public void onChanged() {
            reloadAccounts();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled like a change: the whole list is rebuilt.
            onChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_preference);
        setTitle(getScreenTitle());
        reloadAccounts();
        getCommonDataManager().registerObserverSafely(getObserver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getCommonDataManager().unregisterObserverSafely(getObserver());
    }

    protected abstract String getScreenTitle();

    protected ResourceObserver getObserver() {
        return accountObserver;
    }

    protected void reloadAccounts() {
        PreferenceScreen screen = (PreferenceScreen) findPreference("account_preference_screen");
        // Cleared first, so repeated reloads do not add duplicate entries.
        screen.removeAll();
        final List<MailboxProfile> profiles = CommonDataManager.getInstance(getApplicationContext()).getProfileList();
        for(int i = 0; i < profiles.size(); i++) {
            addAccountPreference(screen, profiles.get(i), i);
        }
        onAccountsLoaded(profiles);
    }

    /**
     * Does nothing by default. It is called after every rebuild with the same profile list that
     * was just added to the screen.
     */
    protected void onAccountsLoaded(List<MailboxProfile> profiles) {

    }

    protected CommonDataManager getCommonDataManager() {
        return ((MailApplication) getApplicationContext()).getDataManager();
    }

    protected abstract void addAccountPreference(PreferenceScreen screen, MailboxProfile profile, int position);

}
