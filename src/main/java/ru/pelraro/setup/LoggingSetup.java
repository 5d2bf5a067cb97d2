/*
 * Chooses the application's log handlers from AppConfig flags, installs them in Log, sets the
 * constraint mode and logs a first message. Handlers are added in a fixed order: adb, then file,
 * then the in-memory buffer. A LogBuffer is always registered in the Locator, either the buffer
 * handler itself or one returning no entries.
 */
package ru.pelraro.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.AppConfig;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.LogBuffer;
import ru.pelraro.util.MemoryLogHandler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.log.LogHandler;
import ru.pelraro.util.log.LogHandlers;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logCategory = "APP", logTag = "SetUpApplicationLogging")
class LoggingSetup implements SetUpStep {

    @Override
    public void setUp(MailApplication application) {
        // The capacity of 2 is only an initial size; up to three handlers can be added.
        List<LogHandler> handlers = new ArrayList<>(2);
        if (AppConfig.isAnalyticsDisabled) {
            handlers.add(createAdbLogHandler());
        }
        if (AppConfig.isNotificationsEnabled) {
            addFileHandler(handlers, application);
        }
        // Checked before the buffer handler is added, so the warning concerns only the adb and
        // file handlers.
        warnIfNoHandlers(handlers);
        if (AppConfig.isUpdateCheckEnabled) {
            handlers.add(createBufferHandler(application));
        } else {
            registerEmptyLogSource(application);
        }
        Log.setHandlers(handlers);
        configureConstraintMode();
        // Logged after setHandlers and the constraint mode, so the message goes to the handlers
        // just installed.
        Log.getLog(LoggingSetup.class).i("Logging initiated");
    }

    private void configureConstraintMode() {
        if (AppConfig.isTrackingDisabled) {
            Log.setConstraintMode(Log.ConstraintsMode.FATAL);
        } else {
            Log.setConstraintMode(Log.ConstraintsMode.NON_MODIFY);
        }
    }

    private void addFileHandler(List<LogHandler> handlers, MailApplication application) {
        try {
            // The stored error is cleared before each attempt. Passing null to putString removes
            // the key, so after a success no message remains.
            saveLoggerError(application.getApplicationContext(), null);
            handlers.add(createFileLogHandler(application));
        } catch (IOException e) {
            saveLoggerError(application.getApplicationContext(), e.getMessage());
            // Reported through android.util.Log because the app's own Log has no handlers set yet
            // at this point.
            android.util.Log.e("ApplicationLogging", "Cannot create file log handler", e);
        }
    }

    private void saveLoggerError(Context context, String exception) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("exception_message_about_creating_logger", exception).apply();
    }

    /**
     * Sanity check, do warn if no handlers are set
     * */
    private void warnIfNoHandlers(List<LogHandler> handlers) {
        if (handlers.isEmpty()) {
            android.util.Log.w("ApplicationLogging", "No log handlers are set. App will proceed in silent mode except crash reporting.");
        }
    }

    private LogHandler createBufferHandler(MailApplication application) {
        // 400 * 1024 = 409600 is passed as the buffer size.
        final MemoryLogHandler handler = new MemoryLogHandler(400 * 1024);
        Locator.from(application).register(LogBuffer.class, handler);
        return handler;
    }

    private void registerEmptyLogSource(MailApplication application) {
        // Registered when the buffer is off, so LogBuffer lookups still succeed and get an empty
        // list.
        LogBuffer empty = new LogBuffer() {
            @Override
            public List<String> getEntries() {
                return Collections.emptyList();
            }
        };
        Locator.from(application).register(LogBuffer.class, empty);
    }

    private LogHandler createFileLogHandler(MailApplication application) throws IOException {
        // Needs an AppFileStore in the Locator. The log directory is created if absent, and any
        // IOException from this method is caught by addFileHandler.
        final String path = FileUtils.getOrCreateDir(Locator.from(application).locate(AppFileStore.class).getLogDir()).getAbsolutePath();
        return LogHandlers.newFileLogHandler(Level.ALL, path, 1024 * 1024, 4);
    }

    private LogHandler createAdbLogHandler() {
        return LogHandlers.newAdbLogHandler(Level.ALL);
    }
}
