/*
 * Hosts RegistrationMailRuFragment as its whole content and hands it the launch intent's extras as
 * arguments.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;

import ru.pelraro.auth.BaseToolbarActivity;

/**
 * The registration of a new mailbox (the ru.pelraro.auth.REGISTRATION action): the form, then the
 * confirmation; it returns the new account to the login screens.
 */
public class RegistrationActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself; replacing it again
        // would discard that state.
        if (savedInstanceState == null) {
            RegistrationMailRuFragment fragment = new RegistrationMailRuFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
