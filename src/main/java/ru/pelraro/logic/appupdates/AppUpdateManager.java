/*
 * Operations to check for, download, install and prompt for app updates.
 */
package ru.pelraro.logic.appupdates;

import android.app.Activity;
import android.support.annotation.Nullable;

public interface AppUpdateManager {
    void checkForUpdates();

    void onUpdateDownloaded();

    void installUpdate();

    void showUpdateDialog(Activity activity);

    void setFlowListener(@Nullable AppUpdateFlowListener listener);
}
