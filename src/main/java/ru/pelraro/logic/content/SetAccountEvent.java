/*
 * Switches the data manager to a given mailbox profile, with the authorized-access check turned
 * off for that action. When auth access is denied, it asks the activity to show a sign-in dialog.
 * The dialog's buttons call back here to either re-request credentials through the account manager
 * or log the profile out. A completed logout opens the splash screen for that login and finishes
 * the activity. The profile is fixed at construction and shared by all of these paths.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.os.Bundle;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.ContentActionBuilder;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.BaseMailActivity;

public abstract class SetAccountEvent<T extends BaseMailActivity> extends AuthAccessEvent<T> implements MailContentApi.LogoutCallback {

    private static final long serialVersionUID = 2760691669111855038L;
    private MailboxProfile mProfile;

    public SetAccountEvent(T activity, MailboxProfile profile) {
        super(activity);
        mProfile = profile;
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        final CommonDataManager dataManager = getDataManager();
        new ContentActionBuilder<>(getActivity(), dataManager)
                .withoutAuthorizedAccessCheck()
                .doAction(new AccessChecks.ThrowingRunnable() {
                    @Override
                    public void run() throws AccessibilityException {
                        dataManager.setProfile(mProfile);
                    }
                });
    }

    protected CommonDataManager getDataManager() {
        return CommonDataManager.getInstance(getActivity());
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack errorCallBack, MailboxProfile profile) {
        getActivity().showSignInDialog(profile);
    }

    /**
     * Cancelling the sign-in dialog takes no action here.
     */
    public void onCancelButtonClick() {
    }

    /**
     * Asks the account manager for the profile's credentials again, as after terminated sessions.
     */
    public void onSignInButtonClick() {
        // The activity is passed to updateCredentials, so nothing is attempted once it is gone.
        T activity = getActivity();
        if (activity == null) {
            return;
        }
        // Android matches accounts by name and type, so this rebuilt Account must carry the same
        // login and type under which the account was registered.
        Account account = new Account(mProfile.getLogin(), "com.my.mail");
        Bundle options = new Bundle();
        // The configured pattern is written into the options bundle that updateCredentials
        // receives.
        new Authenticator.PatternBundleWriter(options).writePattern(
                ConfigurationProvider.getProvider(activity).getConfiguration().getExistingLoginSuppressedOauthPattern());
        ((MailApplication) activity.getApplicationContext()).getAccountManagerWrapper()
                .updateCredentials(account, "ru.pelraro", options, activity, null, null);
    }

    public void onDisconnectButtonClick() {
        // Passing this as the LogoutCallback makes onLogout run when the logout completes.
        getDataManager().logout(mProfile, this);
    }

    @Override
    public void onLogout(MailboxProfile mailboxProfile) {
        String login = mailboxProfile.getLogin();
        openSplashScreen(login);
    }

    private void openSplashScreen(String login) {
        T activity = getActivity();
        // If the activity is already gone, neither the splash screen nor finish() happens.
        if (activity != null) {
            SplashScreenActivity.startLogoutActivity(activity, login);
            activity.finish();
        }
    }

    protected String getLogin() {
        return mProfile.getLogin();
    }
}
