/*
 * Wraps one command in an AuthorizedCommandImpl that treats that command's result as its own, and
 * runs the group directly inside this command's execution. Cancelling this command cancels the
 * group as well.
 */
package ru.pelraro.serverapi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Runs one request of an account the way an authorized group does (a refused session is renewed
 * and the request sent again); its result is the request's.
 */
public class EmailServerCommandTask extends Command<Void, Object> {

    private final AuthorizedCommandImpl group;

    public EmailServerCommandTask(Context context, Command<?, ?> command, String login, Timestamp timestamp) {
        // Takes no params of its own; the login and handle are held by the group.
        super(null);
        group = new AuthorizedCommandImpl(context, command, login, timestamp);
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext context) {
        // Calls the group's onExecute in place rather than submitting the group separately, so the
        // group runs on the executor chosen below and uses this command's context.
        return group.onExecute(context);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getDefaultExecutor();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Passes the cancellation on, so the group does not keep running its queue after this
        // command is cancelled.
        group.cancel();
    }
}
