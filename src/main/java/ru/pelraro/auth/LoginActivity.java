package ru.pelraro.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import ru.pelraro.ui.auth.MailLoginScreenFragment;
import ru.pelraro.util.log.Log;

/**
 * The login screen that the Authenticator opens: it shows the login form of the chosen mail
 * service and hands the result back to the account manager request that opened it.
 */
public class LoginActivity extends AppCompatActivity {

    private static final Log LOG = Log.getLog(LoginActivity.class);

    public static final String EXTRA_EMAIL_SERVICE_TYPE = "EMAIL_SERVICE_TYPE";

    private AccountAuthenticatorResponse mResponse;
    private Bundle mResult;

    public static Intent createLoginIntent(String mailService, String packageName) {
        return Authenticator.getLoginIntent(packageName).putExtra(EXTRA_EMAIL_SERVICE_TYPE, mailService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mResponse != null) {
            mResponse.onRequestContinued();
        }
        if (savedInstanceState == null) {
            MailLoginScreenFragment fragment = new MailLoginScreenFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            showFragment(fragment, false);
        }
    }

    /**
     * Puts the fragment in place of the current one, on the back stack when asked.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        LOG.d("showFragment " + fragment.getClass().getSimpleName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The result handed to the account manager when the screen closes.
     */
    public void setAccountAuthenticatorResult(Bundle result) {
        mResult = result;
    }

    @Override
    public void finish() {
        if (mResponse != null) {
            if (mResult != null) {
                mResponse.onResult(mResult);
            } else {
                mResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mResponse = null;
        }
        super.finish();
    }
}
