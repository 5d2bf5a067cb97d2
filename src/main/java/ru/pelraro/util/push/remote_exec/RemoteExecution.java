/*
 * Maps intent action strings to the commands that carry them out. RemoteExecutionJob finds the
 * constant from the intent's action with getExecutionByAction, then calls executeCommand, which
 * hands the same intent to the paired RemoteCommand.
 */
package ru.pelraro.util.push.remote_exec;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.Serializable;

public enum RemoteExecution {
    CHANGE_TRANSPORT("ru.pelraro.mailapp.ACTION_SET_TRANSPORT", new ChangeTransportRemoteCommand());

    private final String mAction;
    private final RemoteCommand mRemoteCommand;

    RemoteExecution(String action, RemoteCommand remoteCommand) {
        mAction = action;
        mRemoteCommand = remoteCommand;
    }

    public String getAction() {
        return mAction;
    }

    public void executeCommand(Context context, Intent params){
        mRemoteCommand.execute(context, params);
    }

    @Nullable
    public static RemoteExecution getExecutionByAction(String action){
        RemoteExecution[] executions = RemoteExecution.values();
        for (RemoteExecution execution : executions) {

            // A null action matches nothing, because equals is called on the stored action.
            // Unknown or missing actions therefore give null.
            if(execution.getAction().equals(action)){
                return execution;
            }
        }
        return null;
    }

    public interface RemoteCommand extends Serializable{
        void execute(Context context, Intent params);
    }
}
