/*
 * Login activity that layers a suggestions panel over the base login screens and picks the first
 * login screen. On a fresh start it adds MailboxLoginSuggestFragment at the bottom. When the
 * service chooser comes first, it runs LoginExperiment over it. startSimpleSignIn and
 * startDefaultSignIn swap in the two-step screen or the login form. It also serves the suggestion
 * fragment through SuggestHost: the current account from the intent, avatar images, and no default
 * domain.
 */
package ru.pelraro.ui.auth;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.auth.LoginActivity;
import ru.pelraro.auth.LoginSuggestFragment;
import ru.pelraro.auth.MoveToRegistrationListener;
import ru.pelraro.imageloader.AvatarUrlSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.experiment.LoginExperiment;
import ru.pelraro.ui.fragments.mailbox.MailboxLoginSuggestFragment;
import ru.pelraro.utils.Locator;

/**
 * The login activity of the own service whose first screen the simple sign-in experiment picks:
 * the two-step login, or the login form, over the chooser of the services. Below the screen it
 * suggests accounts to log in with (Smart Lock's saved one, then the accounts of the device).
 */
public class MailRuLoginActivity extends LoginActivity implements LoginSuggestFragment.SuggestHost,
        MoveToRegistrationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The suggestions have a container of their own, so the login screens can replace each other.
        FrameLayout suggest = new FrameLayout(this);
        // The id lets the fragment manager find this container again when it restores the
        // suggestion fragment.
        suggest.setId(R.id.login_suggest_container);
        // addContentView puts the container on top of the content set by the base class, pinned to
        // the bottom and as tall as its content.
        addContentView(suggest, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // After a recreation the fragment manager brings the suggestion fragment back by itself;
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_suggest_container, new MailboxLoginSuggestFragment())
                    .commit();
        }
    }

    /**
     * The chooser of the services first, and over it the own service's login screen that the experiment
     * picks: back, or the two-step screen's add-account button, leads to the other services. A login screen
     * that the intent names a service for stands alone.
     */
    @Override
    protected void showLoginScreen() {
        super.showLoginScreen();
        // The experiment runs only when the chooser is the first screen, so a login screen opened
        // for a named service is left as the base class showed it.
        if (isServiceChooserFirst()) {
            new LoginExperiment().execute(this);
        }
    }

    /**
     * The two-step login, login first and then the password or the code.
     */
    public void startSimpleSignIn() {
        // The screen is created from its class name through createLoginScreen.
        showFragment(createLoginScreen("ru.pelraro.ui.auth.universal.UniversalLoginScreenFragment"), true);
    }

    /**
     * The login form.
     */
    public void startDefaultSignIn() {
        showFragment(createLoginScreen("ru.pelraro.ui.auth.MailLoginScreenFragment"), true);
    }

    /**
     * The account picker gave an account that the suggestions cannot log in by themselves: the
     * login form goes on with it.
     */
    @Override
    public void moveToRegistration(Intent data) {
        // The picker's result extras become the form's arguments, so the form starts with what the
        // picker returned.
        showFragment(Fragment.instantiate(this, "ru.pelraro.ui.auth.MailLoginScreenFragment", data.getExtras()), true);
    }

    @Override
    public String getCurrentAccount() {
        // Null when the intent carries no account name extra.
        return getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    }

    @Override
    public void setAvatarImage(ImageView avatarImage, int size) {
        avatarImage.setImageResource(R.drawable.avatar_placeholder);
    }

    @Override
    public void loadAvatarImage(ImageView avatarImage, String dummyEmail, int dimensionPixelSize) {
        // The same string is passed as both arguments to buildAvatarUrl and to display.
        String url = Locator.from(this).locate(AvatarUrlSource.class).buildAvatarUrl(dummyEmail, dummyEmail, dimensionPixelSize);
        // The default loader: no account of the app is logged in to hold this one's cache.
        Locator.from(this).locate(ImageLoaderRepository.class).getDefaultLoader()
                .display(avatarImage, dummyEmail, dummyEmail, this, url);
    }

    /**
     * The domain given to a login without one; none, as the suggested logins are whole addresses.
     */
    @Override
    public String getDomain() {
        return null;
    }
}
