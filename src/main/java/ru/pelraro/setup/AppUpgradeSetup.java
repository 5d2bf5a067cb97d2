/*
 * On a background thread, detects whether the app was upgraded. If it was, it resets per-version
 * UI state, counters and the OAuth try count, handles the update result, refreshes the push
 * transport, and records a fixed version value with the current time in default preferences.
 * runSetup stores the application and the checker in fields that the private helpers read.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.OAuthTransitionTries;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.ui.dialogs.UpgradeDialogs;
import ru.pelraro.ui.fragments.PlateCounterFactory;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;
import ru.pelraro.util.UpgradeChecker;
import ru.pelraro.util.VersionUpgradeChecker;

class AppUpgradeSetup extends AsyncSetupStep {
    private MailApplication application;
    private UpgradeChecker upgradeChecker;

    @Override
    public void runSetup(MailApplication application) {
        this.application = application;
        upgradeChecker = new VersionUpgradeChecker();
        // The finally block clears the upgraded flag even when a task throws, so the flag reads
        // true only while the upgrade tasks run.
        try {
            upgradeIfNeeded();
        } finally {
            clearUpgradeFlag();
        }
    }

    private void upgradeIfNeeded() {
        if (upgradeChecker.isUpgraded(application.getApplicationContext())) {
            application.setAppUpgraded(true);

            runUpgradeTasks();

            // This is written after the tasks, so a task that throws skips the write; apply()
            // saves asynchronously.
            PreferenceManager.getDefaultSharedPreferences(application).edit()
                    .putLong("app_version", 26855L)
                    .putLong("time_new_app_version", System.currentTimeMillis())
                    .apply();
        }
    }

    private void runUpgradeTasks() {
        UpgradeDialogs.resetShownDialogs(application);

        ReadActivity.resetTutorialCount(application);
        BaseSettingsActivity.setNewFeaturesShown(application, false);
        BaseSettingsActivity.resetUpgradeState(application);
        BaseSettingsActivity.setHintShown(application, false);
        PlateCounterFactory.resetAll(application);
        new OAuthTransitionTries(application).resetTryCount();
        BaseAppUpdateManager.handleUpdateResult(application);
        application.updatePushTransport();
    }

    private void clearUpgradeFlag() {
        application.setAppUpgraded(false);
    }
}
