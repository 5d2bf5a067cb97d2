/*
 * Command that flushes cached analytics events into an AnalyticsLogger on the "COMPUTATION"
 * executor. sendLogs reads two maps from the EventCache. Entries from the analytics cache go
 * through logEvent and entries from the radar cache go through logEventDetails. It then clears the
 * cache and reports OK. SendLogsParams carries the logger and the cache, and compares by both.
 */
package ru.pelraro.data.cmd;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Objects;

import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.analytics.logger.EventCache;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SendLogsFromEventLoggerCacheCommand")
public class SendLogsCommand extends Command {

    private static final Log log = Log.getLog(SendLogsCommand.class);

    public SendLogsCommand(AnalyticsLogger analytics, EventCache logger) {
        super(new SendLogsParams(analytics, logger));
    }


    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        return sendLogs(context);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("COMPUTATION");
    }

    @Nullable
    protected CommandStatus sendLogs(CommandContext context) {
        // The cast relies on getParams returning the SendLogsParams that the constructor built.
        SendLogsParams params = (SendLogsParams) getParams();
        // Each key is passed to logEvent as its first argument and its value map as the second. An
        // empty map sends nothing.
        Map<String, Map<String, String>> logEvents = params.getLogger().getAnalyticsCache();
        log.d("Log events : " + logEvents.toString() + ". Log events size : " + logEvents.size());
        for (Map.Entry<String, Map<String, String>> entry : logEvents.entrySet()) {
            params.getAnalytics().logEvent(entry.getKey(), entry.getValue());
        }

        Map<String, Map<String, String>> logRadarEvents = params.getLogger().getRadarCache();
        log.d("Log radar events : " + logRadarEvents.toString() + ". Log radar events size : " + logRadarEvents.size());
        for (Map.Entry<String, Map<String, String>> entry : logRadarEvents.entrySet()) {
            params.getAnalytics().logEventDetails(entry.getKey(), entry.getValue());
        }

        // Clearing happens only after both loops finish. If any logger call throws, this line is
        // never reached and the cached events stay.
        params.getLogger().clearCache();
        return new CommandStatus.OK<>();
    }

    public static class SendLogsParams {
        private final AnalyticsLogger analytics;
        private final EventCache logger;

        public SendLogsParams(AnalyticsLogger analytics, EventCache logger) {
            this.analytics = analytics;
            this.logger = logger;
        }

        public EventCache getLogger() {
            return logger;
        }

        public AnalyticsLogger getAnalytics() {
            return analytics;
        }

        /**
         * Two params objects holding equal logger and cache references compare equal, and hashCode
         * agrees with that.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SendLogsParams that = (SendLogsParams) o;
            return Objects.equals(analytics, that.analytics) &&
                    Objects.equals(logger, that.logger);
        }

        @Override
        public int hashCode() {
            return Objects.hash(analytics, logger);
        }
    }
}
