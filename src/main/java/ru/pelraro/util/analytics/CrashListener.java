/*
 * Supplies HockeyApp's crash manager with the extra fields of a crash report: user id, contact and
 * description. The context is held weakly, so each getter checks it first and returns a fixed
 * string once it has been collected. The configuration provider and the log buffer are looked up
 * once, when the listener is built.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import net.hockeyapp.android.CrashManagerListener;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.deviceinfo.DeviceInfoCollector;
import ru.pelraro.util.LogBuffer;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "CrashListener")
public final class CrashListener extends CrashManagerListener {

    private final static Log log = Log.getLog(CrashListener.class);

    private final WeakReference<Context> contextRef;
    private final ConfigurationProvider config;
    private final LogBuffer logBuffer;

    public CrashListener(Context context) {
        Locator locator = Locator.from(context);
        config = locator.locate(ConfigurationProvider.class);
        logBuffer = locator.locate(LogBuffer.class);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        // Returning true lets crash reports upload without prompting the user.
        return true;
    }

    @Override
    public String getUserID() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored login is returned as the user id, or "Unknown" when none is stored.
            String email = prefs.getString("cur_account_login", "Unknown");
            int runsCount = prefs.getInt("runs_count_after_update_imm", 0);
            // Besides returning the id, each call lowers this stored counter by one, counting from
            // 0 when it is absent.
            prefs.edit().putInt("runs_count_after_update_imm", runsCount - 1).apply();
            return email;
        } else {
            return "Leaked crashListener";
        }
    }

    @Override
    public String getContact() {
        Context context = contextRef.get();
        if (context != null) {
            DeviceInfoCollector collector = new DeviceInfoCollector();
            // The contact field carries the collected device info.
            return collector.collect(context);
        } else {
            return "Context not found";
        }
    }

    @Override
    public String getDescription() {
        Context context = contextRef.get();
        // Buffered log lines are included only when the configuration enables them and the context
        // is still alive; otherwise the base description is used.
        if (context != null && config.getConfiguration().isLogsInCrashReportEnabled()) {
            List<String> logs = logBuffer.getEntries();
            // Entries are joined one per line, so three entries give a description with two
            // newlines.
            String description = TextUtils.join("\n", logs);
            log.i(logs.size() + " log entries added to crash description");
            return description;
        } else {
            return super.getDescription();
        }
    }
}
