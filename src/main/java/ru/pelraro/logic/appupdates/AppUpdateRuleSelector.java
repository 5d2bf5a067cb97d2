/*
 * Picks the update rule that applies to an app version and install time.
 */
package ru.pelraro.logic.appupdates;

import android.support.annotation.Nullable;

public interface AppUpdateRuleSelector {

    @Nullable
    AppUpdateRule selectRule(int appVersion, long appVersionInstallTime);
}
