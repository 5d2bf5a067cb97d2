/*
 * Waits, with a time limit, for a configuration load that was already started elsewhere, and turns
 * its outcome into a plain OK or ERROR status. The caller passes in the load's future with a
 * timeout and a unit. The timeout and unit are packed into ActualConfigurationParams so that the
 * command's params carry them, and loadActualConfiguration reads them back. The wait runs on the
 * default executor and is timed by the config-loading timeout trace, which is stopped whatever the
 * outcome.
 */
package ru.pelraro.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandResultFuture;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "CheckLoadActualConfigurationCommand")
public class CheckLoadActualConfigurationCommand extends Command<CheckLoadActualConfigurationCommand.ActualConfigurationParams, CommandStatus> {
    private static final Log LOG = Log.getLog(CheckLoadActualConfigurationCommand.class);

    private final PerformanceMonitor progress;
    /**
     * Future of the load being waited on; this command only reads it and never starts the load
     * itself.
     */
    private final CommandResultFuture<CommandStatus<Configuration>> actualConfigCallback;

    public CheckLoadActualConfigurationCommand(Context context, CommandResultFuture<CommandStatus<Configuration>> actualConfigCallback, long timeout, TimeUnit unit) {
        super(new ActualConfigurationParams(timeout, unit));
        this.progress = PerformanceMonitor.from(context);
        this.actualConfigCallback = actualConfigCallback;
    }

    /**
     * The default executor is used, so the blocking get in loadActualConfiguration holds one of
     * its threads for up to the timeout.
     */
    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getDefaultExecutor();
    }

    @Nullable
    @Override
    protected CommandStatus onExecute(CommandContext context) {
        return loadActualConfiguration(context);
    }

    @Nullable
    protected CommandStatus loadActualConfiguration(CommandContext context) {
        long timeout = getParams().getTimeout();
        TimeUnit unit = getParams().getUnit();

        CommandStatus<Configuration> status;
        try {
            // The trace starts right before the wait, and the finally block stops it on success
            // and on every caught exception, so it measures only the waiting time.
            progress.getConfigLoadingTimeoutTrace().start();
            // Blocks for at most timeout in unit; with the 3000 ms default delay that
            // InitConfigurationRepoManager passes, a load slower than three seconds ends here with
            // a TimeoutException.
            status = actualConfigCallback.get(timeout, unit);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            LOG.e("Unable to load actual configuration in : " + timeout + " " + unit.toString());
            return new CommandStatus.ERROR<Void>();
        } finally {
            progress.getConfigLoadingTimeoutTrace().stop();
        }
        // A status that arrived in time can still be a failure; only one that
        // NetworkCommand.statusOK accepts becomes OK, and the configuration itself is only logged,
        // not returned.
        if (NetworkCommand.statusOK(status)) {
            LOG.d("Actual configuration is " + status);
            return new CommandStatus.OK();
        } else {
            LOG.d("Failed to load configuration");
            return new CommandStatus.ERROR<Void>();
        }
    }

    public static class ActualConfigurationParams {
        private final long timeout;
        private final TimeUnit unit;

        public ActualConfigurationParams(Long timeout, TimeUnit unit) {
            this.timeout = timeout;
            this.unit = unit;
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getUnit() {
            return unit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ActualConfigurationParams that = (ActualConfigurationParams) o;

            if (timeout != that.timeout) return false;
            return unit == that.unit;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit timeout into an int as Long.hashCode does; for 3000 the high half
            // is zero, so the start value is 3000, then 31 * 3000 plus the unit's hash.
            int result = (int) (timeout ^ (timeout >>> 32));
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            return result;
        }
    }
}
