/*
 * Scheduled job that stores a service intent in serializable form and, when run, starts that
 * service through BackgroundServiceStarter. It then blocks the job's command for up to thirty
 * seconds until the start reports completion. Jobs compare equal when their wrapped intents
 * compare equal, which lets the dispatcher recognise repeated schedules of the same start.
 */
package ru.pelraro.util.background;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.DeviceRotationUtils;
import ru.pelraro.utils.serialization.SerializableIntent;

@LogConfig(logLevel = Level.D, logTag = "StartServiceJob")
public class StartServiceJob extends Job {

    @NonNull
    private SerializableIntent mIntent;

    public StartServiceJob(@NonNull Intent intent) {
        // The job name includes the target component, so starts of different services carry
        // different names.
        super("StartServiceJob_" + intent.getComponent());
        mIntent = new SerializableIntent(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StartServiceJob that = (StartServiceJob) o;

        // Equality and hashCode both rest only on the wrapped intent, keeping the two consistent.
        return mIntent.equals(that.mIntent);
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // The intent is rebuilt from its serialized form each time a command is created.
        return new ServiceStartCommand(context, mIntent.value());
    }

    private static class ServiceStartCommand extends Command<Intent, CommandStatus<?>> {

        private final CountDownLatch latch;
        private final Context context;

        public ServiceStartCommand(Context context, Intent params) {
            super(params);
            this.context = context;
            latch = new CountDownLatch(1);
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
            // The command runs on the executor registered as "IPC", so its blocking wait stays off
            // other executors.
            return commandContext.getExecutor("IPC");
        }

        @Nullable
        @Override
        protected CommandStatus<?> onExecute(CommandContext commandContext) {
            return executeCommand(commandContext);
        }

        @Nullable
        protected CommandStatus<?> executeCommand(CommandContext commandContext) {
            // Direct start is used where DeviceRotationUtils allows it; otherwise the starter
            // binds, and it falls back to scheduling again if binding is refused.
            new BackgroundServiceStarter(DeviceRotationUtils.canStartServiceDirectly())
                    .startWithCallback(context, getParams(), new CompletionCallback() {
                        @Override
                        public void run() {
                            // Counting down releases awaitLatch; on the direct route this happens
                            // immediately after startService.
                            latch.countDown();
                        }
                    });
            awaitLatch();
            // OK is returned whether the latch was released, timed out or was interrupted.
            return new CommandStatus.OK<>();
        }

        // Blocks until the started service reports completion, at most 30 seconds
        private void awaitLatch() {
            try {
                // The boolean from await is ignored, so a timeout after thirty seconds simply
                // returns.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOG.e("Background service works long time", e);
            }
        }

    }

    private static final Log LOG = Log.getLog(BackgroundServiceStarter.class);

}
