/*
 * Hosts ConfirmationQuestionFragment and owns the AccountData it works on. The form comes from the
 * Intent on first start and from saved state after a restart. onAccountRegistered(result) hands
 * that form to the base class, with the default account type and the secret-question flow.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.registration.RegFlowAnalytics;

/**
 * The confirmation step of a registration (the mail confirmation action): it shows the captcha
 * question, puts the new mailbox into the account manager and returns it to the registration screen.
 */
public class ConfirmationActivity extends BaseRegistrationConfirmActivity {

    /**
     * Where the captcha question was opened from, for the analytics.
     */
    public enum CaptchaQuestionAnalyticsFlow {
        REGISTRATION,
        PHONE_REGISTRATION
    }

    private AccountData mAccountData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountData = (AccountData) (savedInstanceState != null
                ? savedInstanceState.getSerializable("account_data")
                : getIntent().getSerializableExtra("account_data"));
        // With no extra, the screen still starts, with an empty form.
        if (mAccountData == null) {
            mAccountData = new AccountData();
        }
        // The fragment is added only on first start; after a restart the fragment manager restores
        // it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ConfirmationQuestionFragment())
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the extra, so onCreate reads it back either way.
        outState.putSerializable("account_data", mAccountData);
    }

    public AccountData getAccountData() {
        return mAccountData;
    }

    /**
     * The mailbox is made: it goes into the account manager, logged in, and back to the caller.
     */
    public void onAccountRegistered(SignupConfirmDelegate.RegistrationResult result) {
        onAccountRegistered(result, mAccountData, Authenticator.Type.DEFAULT.toString(), RegFlowAnalytics.SECRET_QUESTION);
    }
}
