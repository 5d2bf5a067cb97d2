/*
 * Places a WelcomeFragment over the whole content view and exposes the launching intent's account
 * key.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import ru.pelraro.ui.fragments.mailbox.WelcomeFragment;

/**
 * Greets a newly added account ("account_key" extra) and offers to add another one.
 */
public class WelcomeActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation: after recreation the fragment manager restores the
        // fragment, and adding it again would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new WelcomeFragment(), "welcome_fragment")
                    .commit();
        }
    }

    public String getAccountKey() {
        // Read from the intent on every call; null when the extra is absent.
        return getIntent().getStringExtra("account_key");
    }
}
