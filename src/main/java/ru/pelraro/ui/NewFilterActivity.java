/*
 * Hosts a filter editor: on first creation it picks the account login, from a non-empty
 * account_name extra or else the current profile, and adds either an edit fragment for the
 * filter_id extra or a new-filter fragment seeded with from_emails, chosen by comparing the intent
 * action with two string resources.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.EditFilterFragment;
import ru.pelraro.ui.fragments.mailbox.NewFilterFragment;

public class NewFilterActivity extends BaseMailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        // Skipped on recreation, when the fragment manager restores the fragment that was added
        // before.
        if (savedInstanceState == null) {
            String login = getCommonDataManager().getMailboxContext().getProfile().getLogin();
            if (getIntent() != null) {
                final String account = getIntent().getStringExtra("account_name");
                if (!TextUtils.isEmpty(account)) {
                    login = account;
                }
                // An action matching neither resource adds no fragment, leaving the container
                // empty.
                if (getIntent().getAction().equals(getString(R.string.action_edit_filter))) {
                    addFragment(R.id.fragment_container, EditFilterFragment.newInstance(getIntent().getStringExtra("filter_id"), login));
                } else if (getIntent().getAction().equals(getString(R.string.action_add_filter))) {
                    addFragment(R.id.fragment_container, NewFilterFragment.newInstance(login, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }
}
