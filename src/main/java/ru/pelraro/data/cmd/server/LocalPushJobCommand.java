/*
 * Schedules local push work on the IPC executor. It obtains a job from the provider registered
 * under the local-pushes name and records that job's id in the command's job holder. The command
 * returns OK, or ERROR wrapping an IllegalArgumentException thrown during that lookup.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class LocalPushJobCommand extends ServerCommand<Object, CommandStatus<?>, LocalPushJobCommand.LocalPushesKey> {

    /**
     * Every LocalPushesKey equals every other and hashes to the same value, so all instances of
     * this command share one key.
     */
    public static class LocalPushesKey {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return "com.my.mail.local_pushes".hashCode();
        }
    }

    public LocalPushJobCommand(Context context) {
        super(new LocalPushesKey(), context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("IPC");
    }

    @Override
    protected Object onExecute(CommandContext commandContext) {
        return executeLocalPushes(commandContext);
    }

    protected CommandStatus<?> executeLocalPushes(CommandContext commandContext) {
        try {
            Job job = ContentProvider.obtainProvider("com.my.mail.local_pushes").getJob(new Bundle());
            getJobHolder().setJobId(job.getUniqueId());
            return new CommandStatus.OK<>();
        } catch (IllegalArgumentException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

}
