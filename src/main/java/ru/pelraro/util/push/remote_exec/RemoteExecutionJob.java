/*
 * Wraps an incoming intent as a schedulable job. The intent is held in a serializable form, so the
 * job can travel inside serialized JobParams. Each run builds a RemoteExecutionCommand that
 * dispatches the intent by its action through RemoteExecution. Equality and hash come from the
 * wrapped intent, so the job's unique id follows the intent as well.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.util.scheduling.Job;
import ru.pelraro.utils.serialization.SerializableIntent;

public class RemoteExecutionJob extends Job{

    @NonNull
    private final SerializableIntent mIntent;


    public RemoteExecutionJob(@NonNull Intent intent) {
        super("RemoteExecutionJob");
        mIntent = new SerializableIntent(intent);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new RemoteExecutionCommand(context, mIntent.value());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must be exactly the same, so a subclass instance never equals a
        // RemoteExecutionJob, even with the same intent.
        if (!(o != null && getClass() == o.getClass())) return false;

        RemoteExecutionJob job = (RemoteExecutionJob) o;

        return mIntent.equals(job.mIntent);
    }

    @Override
    public int hashCode() {
        return mIntent.hashCode();
    }

    public static class RemoteExecutionCommand extends Command<Intent, CommandStatus<?>>{

        private final Context mContext;

        public RemoteExecutionCommand(Context context, Intent params) {
            super(params);
            mContext = context;
        }

        @Override
        @NonNull
        protected CodeExecutor selectCodeExecutor(CommandContext cc) {
            return cc.getExecutor("COMPUTATION");
        }

        @Nullable
        @Override
        protected CommandStatus<?> onExecute(CommandContext cc) {
            RemoteExecution remoteExecution = RemoteExecution.getExecutionByAction(getParams().getAction());
            if(remoteExecution != null){
                remoteExecution.executeCommand(mContext, getParams());
            }
            // OK is returned whether or not an action matched, so an unmatched action still ends
            // as success for any JobCallback.
            return new CommandStatus.OK<>(new MailCommandResult());
        }
    }
}
