/*
 * Uploads stored radar analytics events. Each run creates a RadarLogsCommand, which starts a
 * RadarUploadCommand over the RadarFileEventStore instance on the IPC executor and blocks until it
 * finishes. Any two instances of the job are equal and hash by the fixed name.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Future;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.analytics.logger.radar.RadarFileEventStore;
import ru.pelraro.util.analytics.logger.radar.RadarUploadCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;

@LogConfig(logLevel = Level.D, logTag = "SendRadarLogsJob")
public class SendRadarLogsJob extends Job {

    private static final Log log = Log.getLog(SendRadarLogsJob.class);

    public SendRadarLogsJob() {
        super("SendRadarLogsJob");
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new RadarLogsCommand(context);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SendRadarLogsJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    private static class RadarLogsCommand extends Command {

        private final Context context;

        public RadarLogsCommand(Context context) {
            // Built with null params; nothing in this command reads them.
            super(null);
            this.context = context;
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
            return commandContext.getCodeExecutor("IPC");
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            return runRadarLogs(context);
        }

        @Nullable
        protected CommandStatus<?> runRadarLogs(CommandContext context) {
            try {
                RadarUploadCommand radarUploadCommand = new RadarUploadCommand(this.context, RadarFileEventStore.getInstance(
                        this.context));
                Future<?> commandFuture = radarUploadCommand.execute(context);
                commandFuture.get();
            } catch (Throwable t) {
                log.e("Unexpected error", t);
            }

            return new CommandStatus.OK<>();
        }
    }
}
