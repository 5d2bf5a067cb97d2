/*
 * Shared base for update managers. It keeps counters for the update dialog and the flow that
 * started an update in default shared preferences, and it logs analytics for each step of the
 * dialog. Each dialog event records the current rule name (or "unknown" when no rule is set) and
 * how many times the dialog has been shown. The static handleUpdateResult runs without an
 * instance. It resets the counters and, if an update flow was saved earlier, logs success once and
 * clears it. Subclasses in the package assign rule and call the package-private trackers and
 * incrementUpdateDialogCount.
 */
package ru.pelraro.logic.appupdates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;

public abstract class BaseAppUpdateManager implements AppUpdateManager {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * May be null. getRuleName, saveStartUpdateFlow and dismissUpdateDialog each handle the null
     * case.
     */
    @Nullable
    AppUpdateRule rule;

    BaseAppUpdateManager(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void handleUpdateResult(Context context) {
        // The counters are reset on every call, even when no update flow had been started.
        resetUpdateDialogCounters(context);
        String startFlow = peekStartUpdateFlow(context);
        // Success is logged only when a start flow was saved, and the flow is cleared right after.
        // A second call therefore logs nothing.
        if (!TextUtils.isEmpty(startFlow)) {
            trackUpdateSuccess(context);
            clearStartUpdateFlow(context);
        }
    }

    @Keep
    public Context getContext() {
        return context;
    }

    public long getShowUpdateDialogCount() {
        return preferences.getLong("show_update_dialog_count", 0);
    }

    public long getLastShowUpdateDialogTime() {
        return preferences.getLong("last_show_update_dialog_time", 0);
    }

    public String getStartUpdateFlow() {
        return preferences.getString("start_update_app_flow", "");
    }

    public void saveStartUpdateFlow() {
        // Stores the flow name of the current rule so that handleUpdateResult can detect the
        // update later. With no rule set, it stores an empty string, which handleUpdateResult
        // treats as no flow.
        preferences.edit()
                .putString("start_update_app_flow", rule != null ? rule.getFlowType().name() : "")
                .apply();
    }

    public static String peekStartUpdateFlow(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("start_update_app_flow", "");
    }

    private static void clearStartUpdateFlow(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("start_update_app_flow", "")
                .apply();
    }

    void incrementUpdateDialogCount() {
        // Reads the current count and writes the count plus one, together with the current time,
        // in one apply. For example, a count of 2 becomes 3.
        preferences.edit()
                .putLong("show_update_dialog_count", getShowUpdateDialogCount() + 1)
                .putLong("last_show_update_dialog_time", System.currentTimeMillis())
                .apply();
    }

    private static void resetUpdateDialogCounters(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("show_update_dialog_count", 0)
                .putLong("last_show_update_dialog_time", 0)
                .apply();
    }

    long getTimeNewAppVersion() {
        // Returns 0 when the value has never been stored.
        return preferences.getLong("time_new_app_version", 0);
    }

    int getBuildNumber() {
        return 26855;
    }

    public void dismissUpdateDialog() {
        // Only an IMMEDIATE rule counts a dismissal as a cancel. Any other flow, and a null rule,
        // log a "not now" click.
        if (rule == null || rule.getFlowType() != AppUpdateFlowType.IMMEDIATE) {
            trackNotNowClick();
        } else {
            trackDialogCancel();
        }
    }

    @Analytics
    void trackDialogShown() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        // Every tracker below follows the same pattern and logs only when the context is not an
        // AnalyticsContext.
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_Dialog_shown_View", analyticsData);
        }
    }

    @Analytics
    public void trackUpdateButtonClick() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_click_update_btn_Action", analyticsData);
        }
    }

    @Analytics
    void trackUpdateDownloaded() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_downloaded_Event", analyticsData);
        }
    }

    @Analytics
    void trackReloadClick() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_click_reload_app_Action", analyticsData);
        }
    }

    @Analytics
    void trackInstallFailure() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_install_failure_Error", analyticsData);
        }
    }

    @Analytics
    private void trackNotNowClick() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_not_now_Action", analyticsData);
        }
    }

    @Analytics
    private void trackDialogCancel() {
        Context context = getContext();
        Map<String, String> analyticsData = new LinkedHashMap<>();
        analyticsData.put("RuleName", String.valueOf(getRuleName()));
        analyticsData.put("ShowUpdateDialogCounter", String.valueOf(getShowUpdateDialogCount()));
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_Dialog_cancel_Action", analyticsData);
        }
    }

    @Analytics
    private static void trackUpdateSuccess(Context context) {
        // Logged with an empty map, because the static path has no rule or counter to attach.
        Map<String, String> analyticsData = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsContext)) {
            AnalyticsLoggers.getLogger(context)
                    .logEvent("InAppUpdate_Success_Event", analyticsData);
        }
    }

    @Keep
    private String getRuleName() {
        return rule != null ? rule.getRuleName() : "unknown";
    }
}
