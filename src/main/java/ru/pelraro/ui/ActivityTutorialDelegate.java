/*
 * Drives the edit-mode tutorial overlay for a slide-stack activity: it shows, updates and removes
 * an EditModeTutorialFragment tagged "EDIT_MODE_TUTORIAL" in the container, in response to
 * tutorial callbacks. Every lookup goes through that tag, so whether the tutorial is shown is read
 * from the fragment manager rather than stored here. Dismissal clears the shared TutorialManager
 * showing flag before removing the fragment.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.fragments.tutorial.AvatarParams;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeListener;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialFragment;

public class ActivityTutorialDelegate implements EditModeListener, TutorialCallbacks {
    private final SlideStackActivity activity;

    public ActivityTutorialDelegate(SlideStackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showAvatar(AvatarParams avatarParams) {
        // Closes the drawer first so the overlay does not appear under an open slide stack;
        // replace swaps out whatever currently occupies the container.
        closeSlideStackIfNeeded();
        EditModeTutorialFragment editModeTutorialFragment = new EditModeTutorialFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("avatar_params", avatarParams);
        editModeTutorialFragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, editModeTutorialFragment, "EDIT_MODE_TUTORIAL")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void hideAvatar(AvatarParams avatarParams) {
        // If the overlay already exists, its avatar parameters are updated in place; otherwise
        // this falls back to showing a new overlay with the given parameters.
        Fragment tutorialFragment = findEditTutorialFragment();
        if (tutorialFragment != null) {
            ((EditModeTutorialFragment) tutorialFragment).updateAvatarParams(avatarParams);
        } else {
            showAvatar(avatarParams);
        }
    }

    @Override
    public void onStartTutorial() {
        // Starting the tutorial only removes the overlay; unlike dismissTutorial, it leaves the
        // TutorialManager showing flag untouched.
        removeEditTutorial();
    }

    @Override
    public void onFinishTutorial() {
        dismissTutorial();
    }

    @Override
    public void onNextStep() {
        dismissTutorial();
        trackTutorialAction("Close");
    }

    @Override
    public void onSkipStep() {
        // Skip dismisses only when the configuration allows closing on a click anywhere in the
        // slide; otherwise the tap is ignored.
        if (!ConfigurationProvider.getProvider(activity.getApplicationContext()).getConfiguration()
                .getEditModeTutorial().getFlags().isCloseOnClickEverywhereInEditModeTutorialSlide()) {
            return;
        }
        dismissTutorial();
    }

    @Override
    public boolean isListTutorialShown() {
        return findEditTutorialFragment() != null;
    }

    @Nullable
    private Fragment findEditTutorialFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("EDIT_MODE_TUTORIAL");
    }

    private void closeSlideStackIfNeeded() {
        // The drawer is closed only while the activity is resumed, so a call made in the
        // background leaves the drawer as it is.
        if (activity.isActivityResumed() && activity.isDrawerOpen()) {
            activity.closeDrawer();
        }
    }

    private void removeEditTutorial() {
        Fragment tutorialFragment = findEditTutorialFragment();
        // Does nothing when no tagged fragment exists, so repeated dismissals do not fail.
        if (tutorialFragment != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .remove(tutorialFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commit();
        }
    }

    private void dismissTutorial() {
        TutorialManager.getInstance(activity.getApplicationContext()).setShowing(false);
        removeEditTutorial();
    }

    @Analytics
    private void trackTutorialAction(String action) {
        final Context context = getContext();
        Map<String, String> data = new LinkedHashMap<String, String>();
        // The action is logged under the "Action" key; for example, onNextStep records
        // Action=Close.
        data.put("Action", String.valueOf(action));

        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context).logEvent("MultiSelectTutorial_Action", data);
        }
    }

    @Keep
    private Context getContext() {
        return activity.getApplicationContext();
    }
}
